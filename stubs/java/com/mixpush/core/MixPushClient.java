// Stand-in for the MixPush library (com.mixpush.core, not served by any registry): only the members this app calls.
// No vendor push service is contacted: registration picks the platform from Build.MANUFACTURER, makes a reg id
// (the Xiaomi stand-in's, for Xiaomi push) and reports it to the registered receivers.
package com.mixpush.core;

import android.content.Context;
import android.os.Build;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class MixPushClient {

    private static final String PLATFORM_MI = "mi";
    private static final String PLATFORM_HUAWEI = "huawei";
    private static final String PLATFORM_OPPO = "oppo";
    private static final String PLATFORM_VIVO = "vivo";
    /** Devices of other makers use Xiaomi push, as the app's own fallback branch expects. */
    private static final String PLATFORM_DEFAULT = PLATFORM_MI;

    private static final MixPushClient INSTANCE = new MixPushClient();

    private MixPushReceiver pushReceiver;
    private MixPushPassThroughReceiver passThroughReceiver;
    private MixPushPlatform platform;

    private MixPushClient() {
    }

    public static MixPushClient getInstance() {
        return INSTANCE;
    }

    public void setPushReceiver(MixPushReceiver receiver) {
        this.pushReceiver = receiver;
    }

    public MixPushReceiver getPushReceiver() {
        return pushReceiver;
    }

    public void setPassThroughReceiver(MixPushPassThroughReceiver receiver) {
        this.passThroughReceiver = receiver;
    }

    public MixPushPassThroughReceiver getPassThroughReceiver() {
        return passThroughReceiver;
    }

    /** Registers this device and reports the platform to both receivers. */
    public void register(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = platformFor(Build.MANUFACTURER);
        String regId;
        if (PLATFORM_MI.equals(name)) {
            regId = MiPushClient.getRegId(app);
        } else {
            String seed = name + ":" + app.getPackageName();
            regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
        MixPushPlatform registered = new MixPushPlatform(name, regId);
        synchronized (this) {
            platform = registered;
        }
        // The receivers are called synchronously here, before register returns, whereas
        // registration with a real vendor push service completes over the network, so in the
        // library its result reaches the receivers later.
        if (pushReceiver != null) {
            pushReceiver.onRegisterSucceed(app, registered);
        }
        if (passThroughReceiver != null) {
            passThroughReceiver.onRegisterSucceed(app, registered);
        }
    }

    /** Hands the registered platform to the callback, registering first if that has not happened yet. */
    public void getRegisterId(Context context, GetRegisterIdCallback callback) {
        MixPushPlatform current;
        synchronized (this) {
            current = platform;
        }
        if (current == null) {
            register(context);
            synchronized (this) {
                current = platform;
            }
        }
        callback.callback(current);
    }

    private static String platformFor(String manufacturer) {
        String maker = manufacturer == null ? "" : manufacturer.trim().toLowerCase(Locale.ROOT);
        switch (maker) {
            case "xiaomi":
            case "mi":
                return PLATFORM_MI;
            case "huawei":
                return PLATFORM_HUAWEI;
            case "oppo":
                return PLATFORM_OPPO;
            case "vivo":
                return PLATFORM_VIVO;
            default:
                return PLATFORM_DEFAULT;
        }
    }
}
