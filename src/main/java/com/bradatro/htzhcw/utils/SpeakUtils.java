/*
 * Speaks text through one shared iFlytek SpeechSynthesizer. getInstance hands out a single lazily
 * made SpeakUtils, and TTS creates the SDK utility and synthesizer on its first call, resets and
 * sets the voice parameters, then starts speaking. The speaking flag is raised when speech begins
 * and lowered when it completes or when startSpeaking returns an error code. Empty or blank text
 * only shows a toast.
 */
package com.bradatro.htzhcw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

/**
 * Reads a text aloud with iFlytek's speech synthesizer.
 */
public class SpeakUtils {

    private static SpeakUtils speakUtils;
    private SpeechSynthesizer mTts;
    /** Whether the last text is being spoken. */
    private boolean speaking;

    public static synchronized SpeakUtils getInstance() {
        if (speakUtils == null) {
            speakUtils = new SpeakUtils();
        }
        return speakUtils;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void TTS(Context context, String text) {
        // Text such as three spaces passes isEmpty, so trim catches it as well.
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            ToastUtils.showShort("没有可朗读的内容");
            return;
        }
        // The synthesizer is made on the first call and then kept; an init failure code is only
        // logged.
        if (mTts == null) {
            SpeechUtility.createUtility(context.getApplicationContext(), "appid=" + "YOUR_APP_ID");
            mTts = SpeechSynthesizer.createSynthesizer(context.getApplicationContext(), code -> {
                if (code != ErrorCode.SUCCESS) {
                    LogUtils.e("SpeechSynthesizer init() code = " + code);
                }
            });
        }
        // Passing null for "params" clears earlier settings before the cloud engine, the voice and
        // the level 50 speed, pitch and volume are set again on every call.
        mTts.setParameter("params", null);
        mTts.setParameter("engine_type", "cloud");
        mTts.setParameter("voice_name", "xiaoyan");
        mTts.setParameter("speed", "50");
        mTts.setParameter("pitch", "50");
        mTts.setParameter("volume", "50");
        int code = mTts.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                speaking = true;
            }

            @Override
            public void onCompleted(SpeechError error) {
                speaking = false;
                if (error != null) {
                    ToastUtils.showShort(error.getPlainDescription(true));
                }
            }
        });
        // A non-success code means speaking did not start, so the flag is cleared and the code is
        // shown in a toast.
        if (code != ErrorCode.SUCCESS) {
            speaking = false;
            ToastUtils.showShort("语音合成失败,错误码：" + code);
        }
    }
}
