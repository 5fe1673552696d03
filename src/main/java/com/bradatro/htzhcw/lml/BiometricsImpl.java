/*
 * Links a WebView page to the device fingerprint reader. checkBiometrics tells the page whether
 * the OS level can support fingerprints. doBiometrics parses the page's JSON request and checks
 * hardware, lock screen and enrolled fingerprints; it then creates an AES key bound to user
 * authentication and an encrypt-mode cipher, and hands both the cipher and the parsed entity to a
 * fingerprint dialog fragment. Replies reach the page as javascript: URLs posted to the WebView,
 * built in the shared url field that each posted lambda reads when it runs.
 */
package com.bradatro.htzhcw.lml;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.bradatro.htzhcw.bean.BiometricsEntity;
import com.bradatro.htzhcw.ui.fragment.FingerprintDialogFragment;
import com.bradatro.htzhcw.utils.PhoneInfoCheck;
import com.bradatro.htzhcw.utils.fun.LocalUtils;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class BiometricsImpl {
    /**
     * Alias that initKey stores the key under and initCipher reads it back by; the two must match.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";

    private String url;
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Parsed from the JSON given to doBiometrics, null until that parse succeeds, and forwarded to
     * the dialog fragment.
     */
    private BiometricsEntity biometricsEntity;

    public BiometricsImpl(Activity activity,WebView webView){
        mActivity = activity;
        mWebView = webView;
    }
    @JavascriptInterface
    public void checkBiometrics() {
        int res;
        // -1 tells the page the OS is below API 23, where the fingerprint and keystore APIs used
        // below do not exist; any newer level gives 1, whatever the hardware.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            res = -1;
        } else {
            res = 1;
        }
        url = "javascript:setCheckBiometricsResult('" + res + "')";

        // evaluateJavascript exists from API 19, so older systems run the script by loading it as
        // a URL; posting moves the call onto the WebView's UI thread, since JavascriptInterface
        // methods run on a background thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
            }));
        } else {
            mWebView.post(() -> mWebView.loadUrl(url));
        }
    }

    /**
     * Every exception, including a JSON parse failure and the RuntimeException wrapped by initKey
     * or initCipher, is caught and only printed, so the page gets no error reply from this method.
     */
    public void doBiometrics(String data) {
        try {
            Gson gs = new Gson();
            biometricsEntity = gs.fromJson(data, BiometricsEntity.class);
            // Below API 23 only a toast is shown; both later branches do the same steps, and
            // initKey must come before initCipher because it fills the keyStore field.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ToastUtils.showShort("您的系统版本过低，不支持指纹功能", 1);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if(isZhiwen()) {
                    initKey();
                    initCipher();
                }
            } else {
                if(isZhiwen()) {
                    initKey();
                    initCipher();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public BiometricsEntity getBiometricsEntity() { return biometricsEntity; }

    /**
     * Loaded by initKey and null before it, which is why initCipher must only follow it.
     */
    KeyStore keyStore;

    /**
     * Checks in order: hardware present, lock screen secured, at least one fingerprint enrolled;
     * the first failure shows a toast or a dialog and returns false, and true means all three
     * held.
     */
    public boolean isZhiwen() {
        KeyguardManager keyguardManager = mActivity.getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = mActivity.getSystemService(FingerprintManager.class);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            ToastUtils.showShort("您的手机不支持指纹功能", 1);
        } else if (!keyguardManager.isKeyguardSecure()) {
            dialog("您还未设置锁屏，请先设置锁屏并添加一个指纹");
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            dialog("您至少需要在系统设置中添加一个指纹");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Confirming opens the fingerprint setup chosen by PhoneInfoCheck from Build.BRAND; cancelling
     * just closes the dialog.
     */
    public void dialog(String msg) {
        new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("指纹录入")
                .setContentText(msg)
                .setCancelText("取消")
                .setConfirmText("好的，我去录入指纹")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        PhoneInfoCheck checkFun = PhoneInfoCheck.getInstance(mActivity, Build.BRAND);
                        checkFun.startFingerprint();
                    }
                })
                .show();
    }

    private void initKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // AES/CBC/PKCS7 for both encryption and decryption, with user authentication required,
            // so the key is only usable after the user authenticates.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    private void initCipher() {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            // The transformation must match the block mode and padding the key was built with, or
            // init fails and is rethrown as a RuntimeException.
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    private void showFingerPrintDialog(Cipher cipher) {
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();
        fragment.setCipher(cipher);
        fragment.setBiometricsEntity(biometricsEntity);
        fragment.show(mActivity.getFragmentManager(), "fingerprint");
    }

    /**
     * Replies with the unique device ID only when READ_PHONE_STATE is already granted; otherwise
     * it just requests the permission and sends nothing, so the page has to call again.
     */
    public void setDoBiometricsResult(){
        if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            url = "javascript:setDoBiometricsResult('" + DeviceUtils.getUniqueDeviceId() + "')";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
                }));
            } else {
                mWebView.post(() -> mWebView.loadUrl(url));
            }
        } else {
            LocalUtils.getInstance().getPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
        }
    }
}
