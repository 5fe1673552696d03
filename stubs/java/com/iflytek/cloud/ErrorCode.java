// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): only the members this app calls.
package com.iflytek.cloud;

/** Result codes used by this stand-in. Apart from 10118 (nothing heard), the values are its own. */
public final class ErrorCode {

    public static final int SUCCESS = 0;
    /** Nothing was heard: no audio source, or audio without recognisable words. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** SpeechUtility.createUtility was not called (or had no appid). */
    public static final int ERROR_NOT_INITIALIZED = 21001;
    /** The audio file is missing, unreadable or not a WAV file. */
    public static final int ERROR_AUDIO_FILE = 21002;
    /** An empty text or other bad argument. */
    public static final int ERROR_INVALID_PARAM = 21003;

    private ErrorCode() {
    }
}
