// Stand-in for the MixPush library (com.mixpush.core, not served by any registry): only the members this app calls.
package com.mixpush.core;

/** A notification or pass-through message; the payload is the app's own (JSON) data. */
public class MixPushMessage {

    private final String platform;
    private final String title;
    private final String content;
    private final String payload;

    public MixPushMessage(String platform, String title, String content, String payload) {
        this.platform = platform;
        this.title = title;
        this.content = content;
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "MixPushMessage{platform='" + platform + "', title='" + title + "', content='" + content
                + "', payload='" + payload + "'}";
    }
}
