// Stand-in for the MixPush library (com.mixpush.core, not served by any registry): only the members this app calls.
package com.mixpush.core;

/** The push platform this device registered with and the id it was given. */
public class MixPushPlatform {

    private final String platformName;
    private final String regId;

    public MixPushPlatform(String platformName, String regId) {
        this.platformName = platformName;
        this.regId = regId;
    }

    public String getRegId() {
        return regId;
    }

    @Override
    public String toString() {
        return "MixPushPlatform{platformName='" + platformName + "', regId='" + regId + "'}";
    }
}
