// Stand-in for the MixPush library (com.mixpush.core, not served by any registry): only the members this app calls.
package com.mixpush.core;

public interface GetRegisterIdCallback {

    /** Gets the registered platform, or null when registration is not possible. */
    void callback(MixPushPlatform platform);
}
