// Stand-in for Baidu's push SDK (com.baidu.techain, not served by any registry): only the members this app calls.
// No push server is contacted: the push id, tags, alias and notification settings are kept in memory, and init
// tells the app's receiver about registration and connection through the SDK's broadcast.
package com.baidu.techain.ac;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TH {

    public static final String PUSH_ACTION = "com.baidu.techain.push.action.PUSH_EVENT";
    public static final int EVENT_REGISTRATION = 1;
    public static final int EVENT_CONNECTION = 2;

    public static final int RESULT_OK = 0;
    public static final int ERROR_NOT_INITIALIZED = 1001;
    public static final int ERROR_UNKNOWN_METHOD = 1002;
    public static final int ERROR_BAD_ARGUMENT = 1003;

    private static final String TAG = "TH";

    private static boolean agreedPolicy;
    private static Context appContext;
    private static String pushUid;
    private static boolean connected;
    private static final Set<Integer> plugins = new HashSet<>();
    private static final Set<String> tags = new LinkedHashSet<>();
    private static String alias;
    private static int maxNotificationCount = -1;
    private static int notificationLayoutId;
    private static int notificationDrawableId;
    private static int smallIconId;

    private TH() {
    }

    public static synchronized void setAgreePolicy(Context context, boolean agree) {
        agreedPolicy = agree;
    }

    /**
     * Registers the app with the given keys and plugins, then broadcasts the registration (with the push id)
     * and the connection state to the app's receiver.
     */
    public static void init(Context context, String appKey, String secKey, int... pluginIds) {
        Context app;
        String uid;
        synchronized (TH.class) {
            if (!agreedPolicy) {
                Log.w(TAG, "init ignored: privacy policy not agreed");
                return;
            }
            if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secKey)) {
                Log.w(TAG, "init ignored: missing context, appKey or secKey");
                return;
            }
            app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            appContext = app;
            for (int id : pluginIds) {
                plugins.add(id);
            }
            pushUid = hash(appKey + ":" + app.getPackageName()).substring(0, 32);
            connected = true;
            uid = pushUid;
        }
        Intent registration = event(app, EVENT_REGISTRATION);
        registration.putExtra("push_uid", uid);
        app.sendBroadcast(registration);
        Intent connection = event(app, EVENT_CONNECTION);
        connection.putExtra("conn_status", true);
        app.sendBroadcast(connection);
    }

    public static void tinvoke(int pluginId, String method, Class<?>[] paramTypes, Object... args) {
        Object[] result = invoke(pluginId, method, args);
        if ((Integer) result[0] != RESULT_OK) {
            Log.w(TAG, method + " failed, code " + result[0]);
        }
    }

    public static void tinvoke(int pluginId, String method, Callback callback) {
        tinvoke(pluginId, method, callback, new Class<?>[0]);
    }

    public static void tinvoke(int pluginId, String method, Callback callback, Class<?>[] paramTypes,
                               Object... args) {
        Object[] result = invoke(pluginId, method, args);
        if (callback == null) {
            return;
        }
        if ((Integer) result[0] == RESULT_OK) {
            callback.onEnd(Arrays.copyOfRange(result, 1, result.length));
        } else {
            callback.onError(result[0]);
        }
    }

    /** Only "isPushEnabled" is answered: an android.util.Pair of result code and push state. */
    public static Object tinvokeSync(int pluginId, String method) {
        synchronized (TH.class) {
            if (!"isPushEnabled".equals(method)) {
                return new android.util.Pair<>(ERROR_UNKNOWN_METHOD, null);
            }
            if (pushUid == null || !plugins.contains(pluginId)) {
                return new android.util.Pair<>(ERROR_NOT_INITIALIZED, false);
            }
            return new android.util.Pair<>(RESULT_OK, connected);
        }
    }

    /** Runs one call; returns {code, results...}. Calls without a value of their own end with the code. */
    private static synchronized Object[] invoke(int pluginId, String method, Object[] args) {
        if (args == null) {
            args = new Object[0];
        }
        try {
            switch (method) {
                // Local notification settings: kept even before init.
                case "sri":
                    notificationLayoutId = intArg(args, 0);
                    notificationDrawableId = intArg(args, 1);
                    return new Object[]{RESULT_OK};
                case "ssi":
                    smallIconId = intArg(args, 0);
                    return new Object[]{RESULT_OK};
                case "setMaxNotificationCount":
                    int count = intArg(args, 0);
                    if (count < 0) {
                        return new Object[]{ERROR_BAD_ARGUMENT};
                    }
                    maxNotificationCount = count;
                    return new Object[]{RESULT_OK};
                default:
                    break;
            }
            if (pushUid == null || !plugins.contains(pluginId)) {
                return new Object[]{ERROR_NOT_INITIALIZED};
            }
            switch (method) {
                case "getPushUid":
                    return new Object[]{RESULT_OK, pushUid};
                case "bindSignCode":
                    String signCode = hash("sign:" + pushUid).substring(0, 8).toUpperCase();
                    return new Object[]{RESULT_OK, new androidx.core.util.Pair<>(RESULT_OK, signCode)};
                case "setTags":
                    tags.addAll(tagsArg(args));
                    return new Object[]{RESULT_OK, RESULT_OK};
                case "deleteTags":
                    tags.removeAll(tagsArg(args));
                    return new Object[]{RESULT_OK, RESULT_OK};
                case "cleanTags":
                    tags.clear();
                    return new Object[]{RESULT_OK, RESULT_OK};
                case "setAlias":
                    String value = args.length > 0 && args[0] instanceof String ? (String) args[0] : null;
                    if (TextUtils.isEmpty(value)) {
                        return new Object[]{ERROR_BAD_ARGUMENT};
                    }
                    alias = value;
                    return new Object[]{RESULT_OK, RESULT_OK};
                case "deleteAlias":
                    alias = null;
                    return new Object[]{RESULT_OK, RESULT_OK};
                default:
                    return new Object[]{ERROR_UNKNOWN_METHOD};
            }
        } catch (IllegalArgumentException e) {
            return new Object[]{ERROR_BAD_ARGUMENT};
        }
    }

    private static int intArg(Object[] args, int index) {
        if (index >= args.length || !(args[index] instanceof Integer)) {
            throw new IllegalArgumentException("argument " + index + " must be an int");
        }
        return (Integer) args[index];
    }

    private static Set<String> tagsArg(Object[] args) {
        if (args.length == 0 || !(args[0] instanceof String[])) {
            throw new IllegalArgumentException("argument 0 must be a String[]");
        }
        Set<String> result = new LinkedHashSet<>();
        for (String tag : (String[]) args[0]) {
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException("empty tag");
            }
            result.add(tag);
        }
        return result;
    }

    private static Intent event(Context app, int type) {
        Intent intent = new Intent(PUSH_ACTION);
        intent.setPackage(app.getPackageName());
        intent.putExtra("event_type", type);
        return intent;
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
