/*
 * Fetches a token and ticket from the app's server and uses them to open WeChat's invoice card
 * picker, and also starts Alipay's invoice authorization and WeChat mini-program launches for a
 * host activity. getWxfp posts an AES-wrapped request and stores the returned token and ticket. It
 * then builds a signed ChooseCardFromWXCardPackage request and sends it through the shared IWXAPI.
 * encryptToSHA and byte2hex make that signature. Results come back through Toasts: showToast for
 * server and install errors, and mAuthTaskCallback for the Alipay flow.
 */
package com.bradatro.htzhcw.lml;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.OpenAuthTask;
import com.blankj.utilcode.util.LogUtils;
import com.kongzue.baseokhttp.JsonRequest;
import com.kongzue.baseokhttp.listener.ResponseListener;
import com.bradatro.htzhcw.aes.AESHelper;
import com.bradatro.htzhcw.utils.RequestCode;
import com.bradatro.htzhcw.utils.SPUtils;
import com.bradatro.htzhcw.wxapi.WXUtils;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class WXImpl {
    private AppCompatActivity mActivity;
    protected AESHelper mAesHelper;
    private IWXAPI iwxapi;
    /**
     * Set only by the two-argument constructor and left null by the one-argument constructor.
     */
    private WebView mWebView;

    /**
     * ticket and accToken start empty and are overwritten by each successful getWxfp response,
     * which also stores them under the same keys in SPUtils.
     */
    private String ticket = "";
    private String accToken = "";

    public WXImpl(AppCompatActivity activity) {
        this.mActivity = activity;
        // Both constructors take the IWXAPI from the WXUtils instance for the activity, so the
        // install check and sendReq in getWxfp use that client.
        iwxapi = WXUtils.getInstance(activity).getIwxapi();
        mAesHelper = new AESHelper();
    }

    public WXImpl(AppCompatActivity activity, WebView mWebView) {
        this.mActivity = activity;
        this.mWebView = mWebView;
        iwxapi = WXUtils.getInstance(activity).getIwxapi();
        mAesHelper = new AESHelper();
    }

    protected void getWxfp() {
        // This one timestamp string goes out in clear beside the encrypted param and is also the
        // first argument to encryptString, so both must come from the same value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        JSONObject param = new JSONObject();
        param.put("method", "get");
        String params = mAesHelper.encryptString(timestamp, param.toJSONString());
        JSONObject jsObj = new JSONObject();
        jsObj.put("timestamp", timestamp);
        jsObj.put("param", params);
        String json = jsObj.toJSONString();
        LogUtils.e("json", json);
        // The body has the form {"timestamp":"<millis>","param":"<encrypted
        // {\"method\":\"get\"}>"}, and the callback is where all of the WeChat work happens.
        JsonRequest.POST(mActivity, RequestCode.url("/appWeixinToken/weixinToken2"), json, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                // the response carries the access token and ticket, so its body is not logged
                LogUtils.e("response", "received");
                // A transport error, a null parse result, a thrown exception and a flg other than
                // "success" all end in a Toast, and no WeChat request is sent.
                if (error == null) {
                    try {
                        JSONObject object = JSON.parseObject(response);
                        if (object == null) {
                            showToast("请求失败", 1);
                        } else {
                            // A missing flg reads as null, fails equals, and shows the "result"
                            // field instead.
                            if ("success".equals(object.get("flg"))) {
                                accToken = object.getString("token");
                                ticket = object.getString("ticket");
                                SPUtils.getInstance(mActivity).putString("accToken", accToken);
                                SPUtils.getInstance(mActivity).putString("ticket", ticket);

                                // The token and ticket are saved before this check, so they are
                                // kept even when WeChat is absent and no request follows.
                                if (!iwxapi.isWXAppInstalled()) {
                                    showToast("当前手机未安装微信", 1);
                                    return;
                                }

                                ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
                                // This is a fresh millisecond timestamp, separate from the one
                                // posted to the server; the same value must go both into the
                                // signature and into req.timeStamp.
                                String timeStamp = String.valueOf(System.currentTimeMillis());
                                String nonceStr = get_nonce_str();
                                // WeChat signs the values in dictionary order
                                String[] values = {ticket, RequestCode.WXAppKey, timeStamp, nonceStr, "INVOICE"};
                                // Arrays.sort orders by UTF-16 code units, so digits come before
                                // uppercase and uppercase before lowercase; for example
                                // {"b","A","1"} joins to "1Ab" with no separator.
                                Arrays.sort(values);
                                String sign = TextUtils.join("", values);

                                req.appId = RequestCode.WXAppKey;
                                req.cardType = "INVOICE";
                                // The joined string is hashed into 40 lowercase hex characters.
                                req.cardSign = encryptToSHA(sign);
                                req.nonceStr = nonceStr;
                                req.timeStamp = timeStamp;
                                req.signType = "SHA1";

                                // When checkArgs fails, nothing is sent and no message is shown.
                                if (req.checkArgs()) iwxapi.sendReq(req);
                            } else {
                                showToast(object.getString("result"), 1);
                            }
                        }
                    } catch (Exception exception) {
                        // A parse failure or any other exception inside the callback ends in the
                        // same failure Toast.
                        exception.printStackTrace();
                        showToast("请求失败", 1);
                    }

                } else {
                    showToast("请求失败", 1);
                }
            }
        });

    }

    /**
     * Returns 32 characters, each picked uniformly from the 62 letters and digits, used as the
     * signature nonce.
     */
    private String get_nonce_str() {
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        String characterSet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < 32; i++) {
            buffer.append(characterSet.charAt(random.nextInt(characterSet.length())));
        }
        return buffer.toString();
    }

    /**
     * 计算字符串的SHA1摘要，返回十六进制字符串
     *
     * @param str
     * @return String
     */
    public static String encryptToSHA(String str) {
        // The string is encoded with the platform default charset before hashing, and on success
        // the 20-byte SHA-1 digest becomes 40 hex characters.
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            digest.update(str.getBytes());
            return byte2hex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return byte2hex(digest.digest());
    }

    /**
     * 字节数组转十六进制字符串
     *
     * @param b
     * @return String
     */
    public static String byte2hex(byte[] b) {
        // Each byte is masked with 0xFF so negative bytes become 0..255, and single-digit results
        // get a leading zero; for example -1 becomes "ff" and 10 becomes "0a".
        String hs = "";
        String stmp = "";

        for (int i = 0; i < b.length; i++) {
            stmp = (Integer.toHexString(b[i] & 0XFF));

            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }

        return hs;
    }

    /**
     * 打开授权页面
     */
    public void openAuth() {
        // Starts Alipay's invoice authorization with a fixed page url as business parameters, and
        // the outcome arrives in mAuthTaskCallback.
        Map<String, String> extInfo = new HashMap<> ();
        extInfo.put("url", "/www/invoiceSelect.htm?scene=INVOICE_EXPENSE&einvMerchantId=YOUR_MERCHANT_ID&serverRedirectUrl=http://www.vendor.example/");//业务参数字符串

        new OpenAuthTask(mActivity).execute(
                "alipaysdk",
                OpenAuthTask.BizType.Invoice,
                extInfo,
                mAuthTaskCallback,
                true
        );
    }



    /**
     * This field initializer runs before either constructor body, so openAuth always receives a
     * non-null callback.
     */
    private OpenAuthTask.Callback mAuthTaskCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int endCode, String resultInfo, Bundle mResult) {
            // On code 9000 every Bundle entry is appended as key=value; giving, for example,
            // "endCode=9000;memo=m;result={a=1;}"; any other code shows only the code and the
            // memo.
            if (endCode == 9000) {
                StringBuffer resultBuffer = new StringBuffer();
                for (String key:mResult.keySet()) {
                    resultBuffer.append(String.format("%s=%s;", key, mResult.getString(key)));
                }

                String infoTemplate = "endCode=%d;memo=%s;result={%s}";
                String formatInfo = String.format(infoTemplate, endCode, resultInfo, resultBuffer.toString());
                Toast.makeText(mActivity, formatInfo, Toast.LENGTH_LONG).show();
            }
            else {
                String infoTemplate = "endCode=%d;memo=%s";
                String formatInfo = String.format(infoTemplate, endCode, resultInfo);
                Toast.makeText(mActivity, formatInfo, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * p equal to 1 selects a short Toast, and any other value a long one.
     */
    public void showToast(String msg, int p) {
        if (p == 1) Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        else Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }
    /**
     * The install check uses the shared iwxapi, but the request goes through a new IWXAPI created
     * for context with RequestCode.WXAppKey. A non-numeric miniProgramType makes Integer.parseInt
     * throw to the caller.
     */
    public void WXLaunchMiniProgram(String mOpenId, String path,String miniProgramType,Context context){
        IWXAPI api = WXAPIFactory.createWXAPI(context, RequestCode.WXAppKey);
        if (!iwxapi.isWXAppInstalled()) {
            showToast("当前手机未安装微信", 1);
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //要打开小程序的原始id
        req.userName = mOpenId;
        //拉起小程序页面的路径
        req.path = path;
        //拉起小程序的类型
        req.miniprogramType = Integer.parseInt(miniProgramType);
        api.sendReq(req);
    }
}
