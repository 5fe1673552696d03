// Stand-in for the MixPush library (com.mixpush.core, not served by any registry): only the members this app calls.
package com.mixpush.core;

import android.content.Context;

/** Receives registration results and pass-through (data) messages. */
public interface MixPushPassThroughReceiver {

    void onRegisterSucceed(Context context, MixPushPlatform platform);

    void onReceiveMessage(Context context, MixPushMessage message);
}
