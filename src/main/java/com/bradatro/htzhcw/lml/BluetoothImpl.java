/*
 * Drives an external signing activity over BLE. calldn, callsign and callencrypt each clear their
 * own result string, then start that activity for a result with a connection type, an RSA-2048
 * certificate type, an action code and a key ID. The three public result strings are read by
 * getters that answer "0" while a result is empty. The class also sets the activity's orientation
 * from a page flag and reports the screen size.
 */
package com.bradatro.htzhcw.lml;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.lorvatix.mobile.ulantoolkit.common.CertType;
import com.lorvatix.mobile.ulantoolkit.common.ConnectType;
import com.lorvatix.mobile.ulantoolkit.common.SignFormat;
import com.lorvatix.mobile.ulantoolkit.common.SignHash;
import com.lorvatix.mobile.ulanview.SigActivity;

public class BluetoothImpl {
    private Activity mActivity;
    private WebView mWebView;
    public SharedPreferences sp;
    // 数字签名标识
    private static final int ACTION_SIGNATURE = 1;
    // 获取证书主题
    private static final int ACTION_GET_CERTDN = 3;
    /**
     * This class only ever sets these three to empty; the getters read them and report "0" while
     * one is empty.
     */
    public String strjsdatares = "";
    public String strjsdnres = "";
    public String strjssignres = "";
    /**
     * Every request uses a BLE connection and the same assigned key ID.
     */
    private ConnectType connectType = ConnectType.BLE;
    private String assignKeyId = "";

    public BluetoothImpl(Activity activity, WebView webView){
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Clears the subject-name result and asks for the certificate subject with action 3; the reply
     * comes back through the activity's onActivityResult under REQUEST_SIGNATURE.
     */
    public void calldn() {
        strjsdnres = "";
        Intent intent = new Intent();
        intent.setClass(mActivity,
                SigActivity.class);
        intent.putExtra("UlanSignature.SigActivity.ConnectType", connectType.getValue());
        intent.putExtra("UlanSignature.SigActivity.CertType", CertType.RSA2048.getValue());
        intent.putExtra("UlanSignature.SigActivity.Action", ACTION_GET_CERTDN);
        intent.putExtra("UlanSignature.SigActivity.SignatureKeyID", assignKeyId);
        mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_SIGNATURE);
    }

    //横竖转换
    public int isLandScape = 0;// 1为横，0為竪

    /**
     * Any value other than "1", null included, means portrait; the orientation is only requested
     * when the current request differs from it.
     */
    public void SetLandScape(String data) {
        isLandScape = "1".equals(data) ? 1 : 0;
        if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && isLandScape == 1)
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && isLandScape == 0)
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sends the default-charset bytes of arg for signing with SHA-1 hashing and format P1; all
     * three requests share REQUEST_SIGNATURE as their request code.
     */
    public void callsign(String arg) {
        strjssignres = "";
        byte[] bytes = arg.getBytes();

        Intent intent = new Intent();
        intent.setClass(mActivity, SigActivity.class);
        intent.putExtra("UlanSignature.SigActivity.ConnectType", connectType.getValue());
        intent.putExtra("UlanSignature.SigActivity.Action", ACTION_SIGNATURE);
        intent.putExtra("UlanSignature.SigActivity.CertType", CertType.RSA2048.getValue());
        intent.putExtra("UlanSignature.SigActivity.HashAlgorithm",
                SignHash.SHA1.getValue());
        intent.putExtra("UlanSignature.SigActivity.SignatureData", bytes);
        intent.putExtra("UlanSignature.SigActivity.SignatureKeyID", assignKeyId);
        intent.putExtra("UlanSignature.SigActivity.SignatureFormat", SignFormat.P1.getValue());
        mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_SIGNATURE);
    }

    /**
     * Uses the envelope-encryption action with aynAlgName 1 and sends the text as default-charset
     * bytes.
     */
    public void callencrypt(String arg) {
        strjsdatares = "";
        Intent intent = new Intent();
        intent.setClass(mActivity, SigActivity.class);
        intent.putExtra("UlanSignature.SigActivity.ConnectType", connectType.getValue());
        intent.putExtra("UlanSignature.SigActivity.CertType", CertType.RSA2048.getValue());
        intent.putExtra("UlanSignature.SigActivity.aynAlgName", 1);
        intent.putExtra("UlanSignature.SigActivity.SignatureData", arg.getBytes());
        intent.putExtra("UlanSignature.SigActivity.Action", SigActivity.ACTION_ENCRYPT_ENVELOPE);
        intent.putExtra("UlanSignature.SigActivity.SignatureKeyID", assignKeyId);
        mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_SIGNATURE);
    }

    /**
     * Returns the subject name, or "0" while it is still empty.
     */
    public String getDn() {
        if (strjsdnres.length() > 0) {
            return strjsdnres;
        } else {
            return "0";
        }
    }

    /**
     * Joins width and height in pixels with "+", for example "1080+2340" on a 1080 by 2340
     * portrait display; the metrics follow the current rotation, so landscape swaps the two.
     */
    public String getWH() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        String pp = String.valueOf(screenWidth) + "+" +String.valueOf(screenHeight);
        return pp;
    }

    public String getSign() {
        if (strjssignres.length() > 0) {
            return strjssignres;
        } else {
            return "0";
        }
    }

    public String getEncryptRes() {
        if (strjsdatares.length() > 0) {
            return strjsdatares;
        } else {
            return "0";
        }
    }
}
