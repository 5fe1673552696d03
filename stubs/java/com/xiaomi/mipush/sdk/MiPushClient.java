// Stand-in for the Xiaomi push SDK (not served by any registry): only the members this app calls.
// No Xiaomi server is contacted: the reg id is derived from the package name and topics are kept in memory.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    private static final Set<String> topics = new LinkedHashSet<>();

    private MiPushClient() {
    }

    /** This device's reg id for the app; stable per package. */
    public static String getRegId(Context context) {
        // Never null here, unlike the real SDK, which gives null until registration with the
        // Xiaomi server has finished.
        String seed = "mipush:" + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public static void subscribe(Context context, String topic, String category) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        synchronized (topics) {
            topics.add(topic);
        }
    }

    public static void unsubscribe(Context context, String topic, String category) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        synchronized (topics) {
            topics.remove(topic);
        }
    }
}
