// Stand-in for Huawei Mobile Services (not served by any registry): only the members this app calls.
// Topic subscriptions are kept in memory; no Huawei server is contacted.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class HmsMessaging {

    public static final int ERROR_TOPIC_INVALID = 1002;  // this stand-in's own code

    private static final Pattern TOPIC = Pattern.compile("[\\p{L}\\p{N}_\\-.~%]{1,900}");
    private static final HmsMessaging INSTANCE = new HmsMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public Task<Void> subscribe(String topic) {
        if (!isValid(topic)) {
            return Task.failed(new ApiException(ERROR_TOPIC_INVALID, "invalid topic: " + topic));
        }
        synchronized (topics) {
            topics.add(topic);
        }
        return Task.succeeded(null);
    }

    public Task<Void> unsubscribe(String topic) {
        if (!isValid(topic)) {
            return Task.failed(new ApiException(ERROR_TOPIC_INVALID, "invalid topic: " + topic));
        }
        synchronized (topics) {
            topics.remove(topic);
        }
        return Task.succeeded(null);
    }

    private static boolean isValid(String topic) {
        return topic != null && TOPIC.matcher(topic).matches();
    }
}
