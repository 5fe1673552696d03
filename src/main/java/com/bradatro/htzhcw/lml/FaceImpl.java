/*
 * Starts the face-capture activity for the WebView page once camera and storage permissions are
 * granted, after first writing detection thresholds into the face SDK's shared configuration. The
 * config is fetched from the SDK singleton, changed and stored back, so later detections use these
 * values until something replaces them. The capture result comes back to the activity under
 * REQUEST_FACE.
 */
package com.bradatro.htzhcw.lml;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.blankj.utilcode.util.PermissionUtils;
import com.bradatro.htzhcw.ui.activity.face.FaceDetectExpActivity;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.fun.LocalUtils;

public class FaceImpl {
    private Activity mActivity;
    private WebView mWebView;
    public static boolean isDelFace = false;
    public FaceImpl(Activity activity,WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Without all three permissions it only requests them and starts nothing, so the page has to
     * call again after granting.
     */
    public void getPhoto() {
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)
                && PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            setFaceDetecetConfig();
            Intent intent = new Intent(mActivity, FaceDetectExpActivity.class);
            mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_FACE);
        } else {
            LocalUtils.getInstance().getPermission(mActivity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Runs before every capture launch, so each launch uses these thresholds, pose limits of 10 on
     * all three axes, quality checking and sound prompts.
     */
    private void setFaceDetecetConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        /**
         * 模糊度阈值
         */
        float blur = 0.5f;
        config.setBlurnessValue(blur);

        /**
         * 光照阈值
         */
        float illum = 60;
        config.setBrightnessValue(illum);

        /**
         * 裁剪人脸大小
         */
        int cropSize = 600;
        config.setCropFaceValue(cropSize);

        /**
         * 人脸俯仰角阈值
         */
        int headc = 10;
        config.setHeadPitchValue(headc);

        /**
         * 人脸翻滚角阈值
         */
        int headr = 10;
        config.setHeadRollValue(headr);

        /**
         * 人脸偏航角阈值
         */
        int heady = 10;
        config.setHeadYawValue(heady);

        /**
         * 识别的最小人脸阈值
         */
        int minface = 200;
        config.setMinFaceSize(minface);

        /**
         * 人脸置信度
         */
        float notface = 0.6f;
        config.setNotFaceValue(notface);

        /**
         * 遮挡阈值
         */
        float brightness = 0.5f;
        config.setOcclusionValue(brightness);

        /**
         * 检测人脸质量
         */
        config.setCheckFaceQuality(true);

        /**
         * 活体线程的个数
         */
        config.setFaceDecodeNumberOfThreads(2);

        /**
         * 开启声音提示
         */
        config.setSound(true);


        // Storing the changed object back on the singleton is what makes the settings take effect.
        FaceSDKManager.getInstance().setFaceConfig(config);
    }
}
