/*
 * Runs one cloud speech-to-text session with the iFlytek SDK and reports the outcome over the
 * default EventBus. startSpeech creates a recognizer, clears text from earlier sessions, applies
 * setParam and starts listening, after which the SDK drives mRecognizerListener. In JSON mode each
 * fragment goes to printResult, which stores it by its "sn" field and, on the session's last
 * fragment, posts the joined text as a sticky VoiceEvenet. End of speech and errors post a sticky
 * SpeechEndEvent instead. stopmIatCancel cancels and destroys the current recognizer.
 */
package com.bradatro.htzhcw.utils.fun;

import android.app.Activity;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.bradatro.htzhcw.even.SpeechEndEvent;
import com.bradatro.htzhcw.even.VoiceEvenet;
import com.bradatro.htzhcw.utils.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechUtils {


    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    // 语音听写对象
    private SpeechRecognizer mIat;

    // 引擎类型
    private String mEngineType = "cloud";

    /**
     * Only logged in setParam; the language sent to the SDK is always the literal "zh_cn".
     */
    private String language = "zh_cn";

    private int selectedNum = 0;

    /**
     * Decides in onResult whether fragments go through printResult ("json") or are appended raw to
     * buffer ("plain"); setParam also passes it to the SDK as result_type.
     */
    private String resultType = "json";

    private Activity mActivity;

    public SpeechUtils(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 语音转化
     */
    public void startSpeech(Activity activity) {
        // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(activity, mInitListener);

        // Both accumulators are reset so text from a previous session is not joined onto this one.
        buffer.setLength(0);
        mIatResults.clear();
        // 设置参数
        setParam(activity);

        // 不显示听写对话框
        ret = mIat.startListening(mRecognizerListener);
        // A non-success code means listening never started, so no recognizer callbacks follow; the
        // toast carries the code.
        if (ret != ErrorCode.SUCCESS) {
            ToastUtils.showShort("\u542c\u5199\u5931\u8d25,\u9519\u8bef\u7801\uff1a"
                    + ret + ",\u8bf7\u70b9\u51fb\u7f51\u5740https://www.xfyun.cn/document/error-code\u67e5\u8be2\u89e3\u51b3\u65b9\u6848");

        } else {

            ToastUtils.showShort("\u8bf7\u5f00\u59cb\u8bf4\u8bdd\u2026");
        }
    }

    /**
     * Holds the return code of the latest startListening call.
     */
    int ret = 0;

    /**
     * 参数设置
     */
    public void setParam(Activity activity) {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", resultType);

        LogUtils.e("language = " + language);
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");

        // Reads back what the recognizer actually holds, which can differ from the logged field
        // above.
        LogUtils.e("last language:" + mIat.getParameter("language"));

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "5000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter("vad_eos", "1800");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");

        // 设置音频格式及保存路径
        mIat.setParameter("audio_format", "wav");

        // The session audio is written as a wav file under the app-specific external directory
        // "msc".
        mIat.setParameter("asr_audio_path", activity.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }


    /**
     * Filled only in "plain" mode and emptied at each startSpeech.
     */
    private StringBuffer buffer = new StringBuffer();

    // 听写监听器
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            ToastUtils.showShort("\u5f00\u59cb\u8bf4\u8bdd");
        }

        @Override
        public void onError(SpeechError error) {
            LogUtils.d("onError " + error.getPlainDescription(true));
            // After showing the error, the same sticky end event as onEndOfSpeech is posted, so
            // subscribers see an end whether recognition stopped normally or failed.
            ToastUtils.showShort(error.getPlainDescription(true));

            SpeechEndEvent speechEndEvent = new SpeechEndEvent();
            EventBus.getDefault().postSticky(speechEndEvent);
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            ToastUtils.showShort("\u7ed3\u675f\u8bf4\u8bdd");
            SpeechEndEvent speechEndEvent = new SpeechEndEvent();
            // A sticky post stays on the bus, so a subscriber that registers later still receives
            // the latest end event.
            EventBus.getDefault().postSticky(speechEndEvent);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            LogUtils.e(results.getResultString());
            // isLast is only logged here; the final text is posted from printResult.
            if (isLast) {
                LogUtils.d("onResult \u7ed3\u675f");
            }
            if (resultType.equals("json")) {
                printResult(results, isLast);
            } else if (resultType.equals("plain")) {
                buffer.append(results.getResultString());
            }


        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }
    };

    /**
     * 初始化监听器
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            LogUtils.e("SpeechRecognizer init() code = " + code);
            // A failed init only shows a toast; startSpeech still goes on to call startListening.
            if (code != ErrorCode.SUCCESS) {
                ToastUtils.showShort("\u521d\u59cb\u5316\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + code + ",\u8bf7\u70b9\u51fb\u7f51\u5740https://www.xfyun.cn/document/error-code\u67e5\u8be2\u89e3\u51b3\u65b9\u6848");
            }
        }
    };

    /**
     * Routes results into the same printResult path as the no-dialog listener; errors only produce
     * a toast.
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            ToastUtils.showShort(error.getPlainDescription(true));
        }
    };


    private void printResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives "" when "sn" is missing; if parsing throws, sn stays null, and both
            // are valid map keys, so such fragments overwrite one another.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: sn "1" gives "hello " and sn "2" gives "world", so the joined text is "hello
        // world".
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        LogUtils.e("-------" + resultBuffer);

        // the whole text goes out once, with the session's last result
        if (isLast) {
            VoiceEvenet voiceEvenet = new VoiceEvenet();
            voiceEvenet.setMsg(resultBuffer + "");
            EventBus.getDefault().postSticky(voiceEvenet);
        }
    }


    /**
     * The null check covers a call made before any session was started.
     */
    public void stopmIatCancel() {
        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }
}
