// Stand-in for the MixPush library (com.mixpush.core, not served by any registry): only the members this app calls.
package com.mixpush.core;

import android.content.Context;

/** Receives registration results and notification events. */
public abstract class MixPushReceiver {

    public abstract void onRegisterSucceed(Context context, MixPushPlatform platform);

    public void onNotificationMessageArrived(Context context, MixPushMessage message) {
    }

    public abstract void onNotificationMessageClicked(Context context, MixPushMessage message);
}
