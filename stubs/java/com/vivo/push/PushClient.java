// Stand-in for the vivo push SDK (not served by any registry): only the members this app calls.
// No vivo server is contacted: topics are kept in memory and the listener hears the result at once.
package com.vivo.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushClient {

    public static final int STATE_OK = 0;
    public static final int STATE_INVALID_TOPIC = 1001;  // this stand-in's own code

    private static final PushClient INSTANCE = new PushClient();

    private final Set<String> topics = new LinkedHashSet<>();

    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void setTopic(String topic, IPushActionListener listener) {
        int state = STATE_INVALID_TOPIC;
        if (!TextUtils.isEmpty(topic)) {
            synchronized (topics) {
                topics.add(topic);
            }
            state = STATE_OK;
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public void delTopic(String topic, IPushActionListener listener) {
        int state = STATE_INVALID_TOPIC;
        if (!TextUtils.isEmpty(topic)) {
            synchronized (topics) {
                topics.remove(topic);
            }
            state = STATE_OK;
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
}
