// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): only the members this app calls.
// There is no microphone or speech engine: what is "heard" comes from an audio source given by a test or the start
// command (setAudioSource, or the system property iflytek.audio.source). It is either the words heard (a String or a
// .txt file) or a WAV file, whose words are read from a sibling .txt transcript (same name) when there is one.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpeechRecognizer {

    public static final String AUDIO_SOURCE_PROPERTY = "iflytek.audio.source";

    private static volatile String audioSource;

    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initCode;
    private boolean destroyed;

    private SpeechRecognizer(int initCode) {
        this.initCode = initCode;
    }

    /**
     * Sets what the recogniser hears: the path of a .txt file (its text), the path of a WAV file, or otherwise
     * the words themselves. Null removes the source; the system property iflytek.audio.source is then used.
     */
    public static void setAudioSource(String source) {
        audioSource = source;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        // A recogniser is returned even when SpeechUtility was never created, and the failure only
        // shows as the code returned by startListening; the SDK's createRecognizer returns null in
        // that case.
        int code = SpeechUtility.isCreated() ? ErrorCode.SUCCESS : ErrorCode.ERROR_NOT_INITIALIZED;
        SpeechRecognizer recognizer = new SpeechRecognizer(code);
        if (listener != null) {
            listener.onInit(code);
        }
        return recognizer;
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

    public String getParameter(String key) {
        return params.get(key);
    }

    /**
     * Starts a dictation session on the audio source. Returns an error code at once if the engine is not ready;
     * otherwise returns {@link ErrorCode#SUCCESS} and reports on the main looper: onBeginOfSpeech, one onResult
     * with the words (isLast false), a closing onResult without words (isLast true) and onEndOfSpeech; or onError
     * when nothing can be heard.
     */
    public int startListening(RecognizerListener listener) {
        if (initCode != ErrorCode.SUCCESS) {
            return initCode;
        }
        if (destroyed || listener == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        handler.removeCallbacksAndMessages(null);
        String text;
        try {
            text = readWords();
        } catch (SpeechError error) {
            handler.post(() -> listener.onError(error));
            return ErrorCode.SUCCESS;
        }
        boolean punctuation = !"0".equals(params.get("asr_ptt"));
        List<String> words = splitWords(text, punctuation);
        if (words.isEmpty()) {
            SpeechError error = new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "No speech was heard");
            handler.post(() -> listener.onError(error));
            return ErrorCode.SUCCESS;
        }
        RecognizerResult result = new RecognizerResult(resultJson(1, false, words));
        RecognizerResult closing = new RecognizerResult(resultJson(2, true, new ArrayList<>()));
        // onVolumeChanged and onEvent are never called here, while the SDK reports the volume
        // again and again as it records.
        handler.post(listener::onBeginOfSpeech);
        handler.post(() -> listener.onResult(result, false));
        handler.post(() -> listener.onResult(closing, true));
        handler.post(listener::onEndOfSpeech);
        return ErrorCode.SUCCESS;
    }

    /** Drops the callbacks of the running session. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        cancel();
        destroyed = true;
    }

    /** The words of the audio source, or a SpeechError when there are none to be had. */
    private static String readWords() throws SpeechError {
        String source = audioSource != null ? audioSource : System.getProperty(AUDIO_SOURCE_PROPERTY);
        if (source == null) {
            throw new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "No audio: no audio source is set");
        }
        String lower = source.trim().toLowerCase(Locale.ROOT);
        File file = new File(source.trim());
        boolean namesFile = lower.endsWith(".txt") || lower.endsWith(".wav");
        if (!file.isFile()) {
            if (namesFile) {
                throw new SpeechError(ErrorCode.ERROR_AUDIO_FILE, "Audio file not found: " + source);
            }
            return source;
        }
        if (lower.endsWith(".txt")) {
            return readText(file);
        }
        if (!isWav(file)) {
            throw new SpeechError(ErrorCode.ERROR_AUDIO_FILE, "Not a WAV file: " + source);
        }
        String path = file.getPath();
        int dot = path.lastIndexOf('.');
        File transcript = new File((dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path)
                + ".txt");
        if (!transcript.isFile()) {
            throw new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "No speech was recognised in " + file.getName());
        }
        return readText(transcript);
    }

    private static String readText(File file) throws SpeechError {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SpeechError(ErrorCode.ERROR_AUDIO_FILE, "Cannot read " + file + ": " + e.getMessage());
        }
    }

    /** Checks the RIFF/WAVE header. */
    private static boolean isWav(File file) throws SpeechError {
        byte[] header = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < header.length) {
                int n = in.read(header, read, header.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (IOException e) {
            throw new SpeechError(ErrorCode.ERROR_AUDIO_FILE, "Cannot read " + file + ": " + e.getMessage());
        }
        return "RIFF".equals(new String(header, 0, 4, StandardCharsets.US_ASCII))
                && "WAVE".equals(new String(header, 8, 4, StandardCharsets.US_ASCII));
    }

    /**
     * Splits text into dictation words: each CJK character is a word, a run of other letters or digits is a word,
     * and each punctuation mark is a word of its own (dropped when punctuation is off). Whitespace separates.
     */
    private static List<String> splitWords(String text, boolean punctuation) {
        List<String> words = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            boolean cjk = Character.isIdeographic(cp);
            if (Character.isLetterOrDigit(cp) && !cjk) {
                run.appendCodePoint(cp);
                continue;
            }
            if (run.length() > 0) {
                words.add(run.toString());
                run.setLength(0);
            }
            if (cjk) {
                words.add(new String(Character.toChars(cp)));
            } else if (punctuation && !Character.isWhitespace(cp) && !Character.isISOControl(cp)) {
                words.add(new String(Character.toChars(cp)));
            }
        }
        if (run.length() > 0) {
            words.add(run.toString());
        }
        return words;
    }

    /** iFlytek's dictation result JSON: {"sn":..,"ls":..,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":..}]}]}. */
    private static String resultJson(int sn, boolean last, List<String> words) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : words) {
                JSONObject cw = new JSONObject().put("sc", 0).put("w", word);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
