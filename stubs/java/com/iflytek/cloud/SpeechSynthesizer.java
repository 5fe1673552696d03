// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): only the members this app calls.
// There is no speech engine here: startSpeaking reports the start and the end of speaking on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initCode;

    private SpeechSynthesizer(int initCode) {
        this.initCode = initCode;
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        // As with the recogniser, a synthesizer is returned even when SpeechUtility was never
        // created; the SDK returns null instead.
        int code = SpeechUtility.isCreated() ? ErrorCode.SUCCESS : ErrorCode.ERROR_NOT_INITIALIZED;
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(code);
        if (listener != null) {
            listener.onInit(code);
        }
        return synthesizer;
    }

    /** Sets a parameter; a null value removes it, and key "params" with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Returns {@link ErrorCode#SUCCESS} and reports onSpeakBegin then onCompleted(null), or an error code. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (initCode != ErrorCode.SUCCESS) {
            return initCode;
        }
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        // Only onSpeakBegin and onCompleted are posted and no sound is played; the SDK also
        // reports buffering and speaking progress in between.
        if (listener != null) {
            handler.post(listener::onSpeakBegin);
            handler.post(() -> listener.onCompleted(null));
        }
        return ErrorCode.SUCCESS;
    }
}
