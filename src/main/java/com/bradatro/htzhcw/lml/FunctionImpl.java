/*
 * Bridge object whose @JavascriptInterface methods the page's JavaScript can call. WebView runs
 * those calls on a background thread, not the UI thread, so every call that touches the WebView or
 * shows UI is posted with mWebView.post, runOnUiThread or mHandler. Camera, face, biometrics,
 * CFCA, bluetooth, print and WX work is handed to helper objects built in the constructor, all
 * sharing this activity and WebView. Results come back when activity code calls the unannotated
 * *Result methods. Those methods build "javascript:fn(args)" strings, quote values through
 * toJsString, and run them in the page.
 */
package com.bradatro.htzhcw.lml;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.just.agentweb.AgentWebConfig;
import com.bradatro.htzhcw.base.BaseWebAty;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.even.CloeseMainWebEvent;
import com.bradatro.htzhcw.ui.activity.MainActivity;
import com.bradatro.htzhcw.ui.activity.PhotoViewActivity;
import com.bradatro.htzhcw.ui.activity.VoiceAssistantAty;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.GlideEngine;
import com.bradatro.htzhcw.utils.RequestCode;
import com.bradatro.htzhcw.utils.SpeakUtils;
import com.bradatro.htzhcw.utils.fun.LocalUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     desc   : 功能类
 * </pre>
 */

public class FunctionImpl {

    /**
     * The host activity. It is used to start screens, show dialogs and request permissions.
     */
    private AppCompatActivity mActivity;
    /**
     * Bound to the main looper, so runnables posted from asyncExec's worker thread run on the UI
     * thread.
     */
    private Handler mHandler;
    private WebView mWebView;
    private CarmaraImpl carmaraImpl;
    private FaceImpl faceImpl;
    private BiometricsImpl biometricsImpl;
    private CFCAImpl cfcaImpl;
    public BluetoothImpl bluetoothImpl;
    private PrintImpl printImpl;
    private WXImpl wxImpl;
    /**
     * callsign clears this field, other code fills it, and getSign copies it into bluetoothImpl
     * before returning.
     */
    public String strjssignres = "";//返回给h5的签名结果
    /**
     * Written on the bridge thread before the UI-thread post in signMessageWithBusinessMessage, so
     * it always holds the text of the most recent sign request.
     */
    public String cfcaJson;//签名的原文(cfca)
    /**
     * Shared by openDocumentResult, openCameraToBankCardResult and setYysbResult. Their posted
     * lambdas read this field when they run, not when they are posted.
     */
    private String url;

    /**
     * One instance serves one WebView. All helpers are created at once with the same activity and
     * WebView, so each helper can call back into the page directly.
     */
    public FunctionImpl(AppCompatActivity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
        mHandler = new Handler(Looper.getMainLooper());
        carmaraImpl = new CarmaraImpl(activity, webView);
        faceImpl = new FaceImpl(activity, webView);
        biometricsImpl = new BiometricsImpl(activity, webView);
        cfcaImpl = new CFCAImpl(activity, webView);
        bluetoothImpl = new BluetoothImpl(activity, webView);
        printImpl = new PrintImpl(activity, webView);
        wxImpl = new WXImpl(activity, webView);
    }


    @JavascriptInterface
    public String getPhoneMoudle() {
        // The checks run in order and the first match wins. A device matching one of the four
        // named families reports that family even when isHarmonyOs() would also be true. Devices
        // matching none report "other".
        if (RomUtils.isHuawei()) {
            return "huawei";
        }
        if (RomUtils.isXiaomi()) {
            return "xiaomi";
        }
        if (RomUtils.isOppo()) {
            return "oppo";
        }
        if (RomUtils.isVivo()) {
            return "vivo";
        }
        if (LocalUtils.getInstance().isHarmonyOs()) {
            return "harmony";
        }
        return "other";
    }

    @JavascriptInterface
    public void isBackHome(boolean flag){
        // The flag is stored in UserInfo as the text "true" or "false", not as a boolean.
        LogUtils.e("flag========" + flag);
        if (flag) {
            UserInfo.getInstance().setIsbackhome("true");
        }else{
            UserInfo.getInstance().setIsbackhome("false");
        }
    }

    @JavascriptInterface
    public String saveData(String key, String value) {
        LogUtils.i("保存用户数据 key:" + key + ",value:" + value);
        // Stored as a string in the on-disk cache. Saving the same key again replaces the value.
        // The method always returns "success" because no failure is reported.
        CacheDiskStaticUtils.put(key, value);
        return "success";
    }

    @JavascriptInterface
    public void getData(String key) {
        // The cache is read up to three times for one key. A missing key (null) is sent to the
        // page as an empty string. For example, with key "a" absent the script is
        // javascript:setData("a",""), so the page cannot tell a missing value from an empty one.
        LogUtils.i("获取用户信息:" + CacheDiskStaticUtils.getString(key));
        String url;
        if (CacheDiskStaticUtils.getString(key) == null) {
            url = "javascript:setData(" + toJsString(key) + "," + toJsString("") + ")";
        } else {
            url = "javascript:setData(" + toJsString(key) + "," + toJsString(CacheDiskStaticUtils.getString(key)) + ")";
        }
        // WebView methods must run on its UI thread, hence the post. evaluateJavascript, available
        // from API 19, runs the script without a navigation. loadUrl with a javascript: address is
        // the older route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //在4.4以上版本，可以使用evaluateJavaScript
            mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
            }));
        } else {
            //4.4以下版本，使用loadUrl
            mWebView.post(() -> mWebView.loadUrl(url));
        }

    }

    //退出登录
    @JavascriptInterface
    public String delUserinfo() {
        // With no user name stored, the call shows a toast and returns "" without clearing
        // anything.
        if (StringUtils.isTrimEmpty(UserInfo.getInstance().getUserName())) {
            showToast("您当前尚未登陆，无法退出登录", 1);
            return "";
        } else {
            // The unit values are read before clear(), which would otherwise erase them. They are
            // written back after the clear.
            String sid = UserInfo.getInstance().getSchoolid();
            String sname = UserInfo.getInstance().getSchoolName();
            String by1 = UserInfo.getInstance().getBy1();
            String mkdz = UserInfo.getInstance().getMkdz();
            UserInfo.getInstance().clear();
            // A non-empty firstopen makes APP.onCreate start the push services on the next launch
            // without asking for consent again.
            UserInfo.getInstance().setFirstopen("no");
            UserInfo.getInstance().setSchoolName(sname);
            UserInfo.getInstance().setSchoolid(sid);
            UserInfo.getInstance().setBy1(by1);
            UserInfo.getInstance().setMkdz(mkdz);
            // This also erases every value saved through saveData.
            CacheDiskStaticUtils.clear();
            AgentWebConfig.clearDiskCache(mActivity);
            // This is the bridge's own finish(), not Activity.finish. It only posts loading
            // baseUrl into this WebView, and the activity stays open.
            finish();
            mActivity.startActivity(new Intent(mActivity, MainWebActivity.class));
            // Reset to the start page from the app's setting after the posts above are queued.
            BaseWebAty.baseUrl = RequestCode.webUrl();
            return "success";
        }

    }

    //清除缓存
    @JavascriptInterface
    public void clearCache() {
        // Clears only the WebView's disk cache. Values saved through saveData are kept.
        AgentWebConfig.clearDiskCache(mActivity);
    }


    //退出浏览器
    @JavascriptInterface
    public void popViewController() {
        LogUtils.e("--------Back");
        // The check is a substring test on the list's text form. A class name such as
        // MainWebActivity does not contain "MainActivity", so it does not count. MainActivity is
        // started beneath before the host activity is finished.
        if (!ActivityUtils.getActivityList().toString().contains("MainActivity")) {
            ActivityUtils.startActivity(new Intent(mActivity, MainActivity.class));
        }
        ActivityUtils.finishActivity(mActivity);
    }

    //预览图片
    @JavascriptInterface
    public void PreviewPhoto(String url) {
        Intent intent = new Intent(mActivity, PhotoViewActivity.class);
        // PhotoViewActivity reads the address from the "url" extra.
        intent.putExtra("url", url);
        ActivityUtils.startActivity(intent);
    }

    @JavascriptInterface
    public void readPdf(String url) {
        LogUtils.i(url);
        mWebView.post(() -> mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(url)));
    }

    @JavascriptInterface
    public void appDidBecomeActive(){
        // Calls the page function of the same name with the fixed text ' Ok ', spaces included.
        mWebView.post(() -> mWebView.loadUrl("javascript:appDidBecomeActive(' Ok ')"));
    }

    @JavascriptInterface
    public void readPdf(String url, String id) {
        // WebView's bridge matches methods by name and argument count, so the page reaches this
        // overload by passing two arguments.
        LogUtils.i(url);
        String newUrl;
        // The test is a substring match anywhere in the address. A match adds ssl=1, and both
        // branches pass id as i and the encoded address as furl.
        if (url.contains("https")) {
            newUrl = "http://ow365.cn/?ssl=1&i=" + id + "&furl=" + Uri.encode(url);
        } else {
            newUrl = "http://ow365.cn/?i=" + id + "&furl=" + Uri.encode(url);
        }
        mWebView.post(() -> mWebView.loadUrl(newUrl));
    }

    @JavascriptInterface
    public void showToast(String msg, int duration) {
        // Only 1 gives a short toast. Any other value, 0 included, gives a long one.
        if (duration == 1) {
            ToastUtils.showShort(msg);
        } else {
            ToastUtils.showLong(msg);
        }
    }

    @JavascriptInterface
    public void asyncExec(final String msg, final String callbackId) {

        // Starts a new thread on every call. After the 5-second sleep, the result is posted to the
        // main handler because the WebView may only be used on the UI thread.
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(5 * 1000);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 返回 H5 值
                        String url = "javascript:" + callbackId + "(" + toJsString(msg + " from android ") + ")";
                        mWebView.loadUrl(url);

                    }
                });
            }
        }.start();
    }

    @JavascriptInterface
    public String syncExec() {
        // Returns its value as the JavaScript call's result, while the page waits for the call to
        // finish.
        return "hello android";
    }

    @JavascriptInterface
    public void finish() {
        // Does not close the activity. It reloads baseUrl only when the host is a BaseWebAty;
        // otherwise the post does nothing.
        mWebView.post(() -> {
            if(mActivity instanceof BaseWebAty){
                mWebView.loadUrl(BaseWebAty.baseUrl);
            }
        });
    }

    @JavascriptInterface
    public void getAppName() {
        //尝试拼接 js策略
        String appName = AppUtils.getAppName();
        // The app label is quoted by toJsString, so any quote character in it cannot end the
        // string early.
        String url = "javascript:setAppName(" + toJsString(appName) + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //在4.4以上版本，可以使用evaluateJavascript
            mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
            }));
        } else {
            //4.4以下版本，使用loadUrl
            mWebView.post(() -> mWebView.loadUrl(url));
        }
    }

    //获取app信息
    @JavascriptInterface
    public void getAppType() {
        // The page's appType always receives the fixed string '4'.
        LogUtils.e("apptype++++++++++");
        //尝试拼接 js策略
        String url = "javascript:appType(" + "'4'" + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //在4.4以上版本，可以使用evaluateJavascript
            mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
            }));
        } else {
            //4.4以下版本，使用loadUrl
            mWebView.post(() -> mWebView.loadUrl(url));
        }
    }


    @JavascriptInterface
    public void vxApplet(String infos) {
        // Reads userName, path and miniProgramType from one JSON object. A missing key passes null
        // to WXLaunchMiniProgram.
        JSONObject jsonObject = JSON.parseObject(infos);
        String userName = jsonObject.getString("userName");
        String partns = jsonObject.getString("path");
        String version = jsonObject.getString("miniProgramType");
        wxImpl.WXLaunchMiniProgram(userName, partns, version, mActivity);
    }

    /**
     * 参数 （拉起的小程序的username,拉起小程序页面的路径,拉起小程序的类型）
     */
    @JavascriptInterface
    public void vxApplet(String userName, String partns, String version) {
        // Same launch as the JSON form, with the three values passed separately and no parsing.
        wxImpl.WXLaunchMiniProgram(userName, partns, version, mActivity);
    }

    @JavascriptInterface
    public String getUserinfo() {
        // Returns the stored token as the call's value, despite the method name.
        return UserInfo.getInstance().getToken();
    }

    @JavascriptInterface
    public void getUserinfoSync() {
        // Pushes the same token through setUserInfo instead. toJsString turns a null token into
        // "".
        String url = "javascript:setUserInfo(" + toJsString(UserInfo.getInstance().getToken()) + ")";
        mWebView.post(() -> mWebView.loadUrl(url));
    }


    //------------------------------------------- 扫码相关

    public void otherTxtMethord() {
        // Not annotated, so only native code can call this. It forwards to the camera helper.
        carmaraImpl.otherTxtMethord();
    }

    @JavascriptInterface
    public void qqApplet() {
        // Delegates to LocalUtils with the host activity.
        LocalUtils.getInstance().launchMiniApp(mActivity);
    }

    @JavascriptInterface
    public void openCameraQRcode() {
        // The scan result reaches the page through carmaraImpl, not through this method.
        carmaraImpl.scanQrcode();
    }

    @JavascriptInterface
    public void sfzCamera(String type) {
        // type is passed on unchanged and not checked here.
        carmaraImpl.sfzCamera(type);
    }

    @JavascriptInterface
    public void getBaiduToken() {
        // Delegates to the camera helper.
        carmaraImpl.getBaiduToken();
    }

    @JavascriptInterface
    public void openUploadMenu(String data) {
        // Posted to the UI thread because the bridge call arrives on a background thread and the
        // helper works with the activity's UI.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                carmaraImpl.openUploadMenu(data);
            }
        });
    }

    //拍照上传图片或者文件
    @JavascriptInterface
    public void photoAutoCut() {
        // Under isHarmonyOs(), the in-app picker opens only when all three permissions are
        // granted; otherwise a dialog asks to request them. Other systems go through LocalUtils
        // with REQUEST_AUTO_CUT and a count of 1, and the result returns to the activity.
        if (LocalUtils.getInstance().isHarmonyOs()) {
            //使用框架 调用相册
            if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
                // The file provider authority must match the one declared for the app. No setCount
                // is made here, so the picker uses its own default count.
                EasyPhotos.createAlbum(mActivity, true, false, GlideEngine.getInstance()).setFileProviderAuthority("com.bradatro.htzhcw.fileprovider")
                        .start(new SelectCallback() {
                            @Override
                            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                LogUtils.e("photos" + photos.size());
                                List<String> imgs = new ArrayList<>();
                                for (int i = 0; i < photos.size(); i++) {
                                    imgs.add(photos.get(i).path);
                                }
                                LogUtils.e("imgs" + imgs.size());
                                // The chosen paths go back through the camera helper with length
                                // 0.
                                openPhotoAlbumResult(imgs, 0);
                            }

                            // Cancelling sends nothing back to the page.
                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                new AlertDialog.Builder(mActivity)
                        .setTitle("天财智慧财务提示您")
                        .setMessage("拍照上传图片或者文件,会调用相机、文件读取权限，是否继续？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] permissionGroup = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA};
                                // This only requests the permissions and does not start the
                                // picker, so the page has to call again after they are granted.
                                LocalUtils.getInstance().getPermission(mActivity, permissionGroup);
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        } else {
            // Requests one item under REQUEST_AUTO_CUT.
            LocalUtils.getInstance().openCarmera(mActivity, MainWebActivity.REQUEST_AUTO_CUT, 1);
        }
    }


    @JavascriptInterface
    public void openPhotoAlbum() {
        // Same flow as photoAutoCut. The differences are a count of 22 in the picker, a toast on
        // cancel, and, on other systems, REQUEST_ALBUM with a count of 9.
        if (LocalUtils.getInstance().isHarmonyOs()) {
            //使用框架 调用相册
            if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
                EasyPhotos.createAlbum(mActivity, true, false, GlideEngine.getInstance()).setFileProviderAuthority("com.bradatro.htzhcw.fileprovider")
                        .setCount(22)
                        .start(new SelectCallback() {
                            @Override
                            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                LogUtils.e("photos" + photos.size());
                                List<String> imgs = new ArrayList<>();
                                for (int i = 0; i < photos.size(); i++) {
                                    imgs.add(photos.get(i).path);
                                }
                                LogUtils.e("imgs" + imgs.size());
                                openPhotoAlbumResult(imgs, 0);
                            }

                            @Override
                            public void onCancel() {
                                ToastUtils.showShort("已取消");
                            }
                        });
            } else {
                new AlertDialog.Builder(mActivity)
                        .setTitle("天财智慧财务提示您")
                        .setMessage("拍照上传图片或者文件,会调用相机、文件读取权限，是否继续？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] permissionGroup = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA};
                                // This only requests the permissions, and the page must call again
                                // after they are granted.
                                LocalUtils.getInstance().getPermission(mActivity, permissionGroup);
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        } else {
            // Up to 9 items under REQUEST_ALBUM.
            LocalUtils.getInstance().openCarmera(mActivity, MainWebActivity.REQUEST_ALBUM, 9);
        }
    }

    @JavascriptInterface
    public void takePic(int count) {
        // count comes from the page unchanged.
        LocalUtils.getInstance().takePic(mActivity, count);
    }

    public void takePicResult(List<String> list) {
        // Not annotated and called by native code with the taken paths. It reuses the album result
        // path with length 0.
        carmaraImpl.openPhotoAlbumResult(list, 0);
    }


    //银行卡识别
    @JavascriptInterface
    public void openCameraToBankCard() {
        // The recognised card returns through openCameraToBankCardResult.
        carmaraImpl.toYhkCamera();
    }


    @JavascriptInterface
    public void openDocument() {
        //文件选择
        LocalUtils.getInstance().filePickerByActivity(mActivity);
    }

    //头像上传
    @JavascriptInterface
    public void getPhoto() {
        // Delegates to the face helper.
        faceImpl.getPhoto();

    }

    public void openFile() {
        //文件选择
        LocalUtils.getInstance().filePickerByActivity(mActivity);
    }

    @JavascriptInterface
    public void getWxfp() {
        // The helper's result comes back through setWXResult.
        wxImpl.getWxfp();
    }

    @JavascriptInterface
    public void checkBiometrics() {
        // Delegates to the biometrics helper.
        biometricsImpl.checkBiometrics();
    }

    @JavascriptInterface
    public void doBiometrics(String params) {
        biometricsImpl.doBiometrics(params);
        // Read right after doBiometrics returns, so carmaraImpl receives whatever entity the
        // biometrics helper holds at that moment.
        carmaraImpl.setBiometricsEntity(biometricsImpl.getBiometricsEntity());
    }

    public void setDoBiometricsResult() {
        // Native-only entry into the biometrics helper.
        biometricsImpl.setDoBiometricsResult();
    }

    //签名CFCA
    @JavascriptInterface
    public void signMessageWithBusinessMessage(String json) {
        // Stored on the bridge thread before the post, so the text is in place when the UI-thread
        // work runs.
        cfcaJson = json;
        mActivity.runOnUiThread(() -> cfcaImpl.signMessageWithBusinessMessage(json));
    }


    //验证CFCA签名 / 修改PIN
    @JavascriptInterface
    public void verifyP7Sign(String json) {
        // Runs directly on the bridge thread. Unlike the other CFCA calls, it is not posted to the
        // UI thread.
        cfcaImpl.verifyP7Sign(json);
    }

    @JavascriptInterface
    public void changePassword(String json) {
        // Posted to the UI thread, like signing.
        mActivity.runOnUiThread(() -> cfcaImpl.changePassword(json));
    }

    @JavascriptInterface
    public void getCertPublicKey(String json) {
        // Posted to the UI thread, like signing.
        mActivity.runOnUiThread(() -> cfcaImpl.getCertPublicKey(json));
    }

    //蓝牙签名
    @JavascriptInterface
    public void callsign(String arg) {
        // Cleared before starting, so a getSign that runs before the new signature arrives does
        // not return the previous one.
        strjssignres = "";
        bluetoothImpl.callsign(arg);
    }

    @JavascriptInterface
    public String getSign() {
        // Copies the latest value of the public field into the helper before asking it for the
        // signature.
        bluetoothImpl.strjssignres = strjssignres;
        return bluetoothImpl.getSign();
    }

    //获取Cfca密码
    public void getPassword() {
        // Native-only, and forwarded to the CFCA helper.
        cfcaImpl.getPassword();
    }

    //设置Cfca签名方式
    public void setSignMethod(String signMethod, String json) {
        // Native-only. Both arguments go to the CFCA helper unchanged.
        cfcaImpl.setSignMethod(signMethod, json);
    }

    @JavascriptInterface
    public void getMotoHeadPhoto(String name) {
        // name is passed to the camera helper unchanged.
        carmaraImpl.getMotoHeadPhoto(name);
    }

    public void deletePhoto() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Calls the page's setMHP with the fixed values '3' and ''.
                mWebView.loadUrl("javascript:setMHP('3','')");
            }
        });
    }

    //摄像头返回调用
    public void doReg(String info) {
        // info is quoted by toJsString, so quotes inside it cannot end the string early.
        String url = "javascript:doRegReturn(" + toJsString(info) + ")";

        mWebView.post(() -> mWebView.loadUrl(url));
    }

    //相册返回调用
    public void openPhotoAlbumResult(List<String> results, int length) {
        // Forwards paths and length to the camera helper, which calls the page.
        carmaraImpl.openPhotoAlbumResult(results, length);
    }

    public void openDocumentResult(String results) {
        //尝试拼接 js策略
        url = "javascript:getPhotoAlbum(" + "'" + "attachments" + "'" + "," + toJsString(results) + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //在4.4以上版本，可以使用evaluateJavascript
            mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
            }));
        } else {
            //4.4以下版本，使用loadUrl
            mWebView.post(() -> mWebView.loadUrl(url));
        }
    }

    public void openCameraToBankCardResult(BankCardResult results) {
        //尝试拼接 js策略
        url = "javascript:setCameraToBankCardResult(" + toJsString(results.getBankName().trim()) + "," + toJsString(results.getBankCardNumber().trim()) + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //在4.4以上版本，可以使用evaluateJavascript
            mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
            }));
        } else {
            //4.4以下版本，使用loadUrl
            mWebView.post(() -> mWebView.loadUrl(url));
        }
    }

    //----以下都是语音转文字相关
    public void setYysbResult(String voiceText) {
        // JavaScript allows the space between the name and '(' so the text still runs as a call.
        url = "javascript:setYysbResult " + "(" + toJsString(voiceText) + ")";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //在4.4以上版本，可以使用evaluateJavascript
            mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
            }));
        } else {
            //4.4以下版本，使用loadUrl
            mWebView.post(() -> mWebView.loadUrl(url));
        }
    }

    public void speechCallBack() {
    }

    @JavascriptInterface
    public void readText(String comment) {
        // The text is read aloud through SpeakUtils with this activity.
        SpeakUtils.getInstance().TTS(mActivity, comment);
    }

    //创建微信的回调
    public void setWXResult(String info) {
        LogUtils.i("javascriptInterfaceImpl", info);
        // This one always uses loadUrl; it has no evaluateJavascript branch.
        String url = "javascript:setWxfpResult(" + toJsString(info) + ")";
        mWebView.post(() -> mWebView.loadUrl(url));
    }

    @JavascriptInterface
    public void createWebPrintJob() {
        // Posted to the UI thread because printing works with the WebView.
        mActivity.runOnUiThread(() -> printImpl.createWebPrintJob());
    }


    @JavascriptInterface
    public void downloadData(String json) {
        // Needs a "url" key. When the key is missing or empty, only a toast is shown.
        JSONObject jsonObject = JSON.parseObject(json);
        final String url = jsonObject.getString("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort("未发现下载文档", 1);
            return;
        } else {
            mActivity.runOnUiThread(() -> printImpl.downFile(url));
        }

    }

    @JavascriptInterface
    public void speech() {
        // With all three permissions granted, a sticky CloeseMainWebEvent is posted, so a
        // subscriber that registers later still receives it. Otherwise the permissions are
        // requested and the page has to call again.
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)
                && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            CloeseMainWebEvent event = new CloeseMainWebEvent();
            EventBus.getDefault().postSticky(event);
        } else {
            String[] permission = {Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            LocalUtils.getInstance().getPermission(mActivity, permission);
        }

    }

    @JavascriptInterface
    public void alipayURL(String url) {
        // Opens any address with ACTION_VIEW. If no app handles it, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mActivity.startActivity(intent);
        LogUtils.e("alipayURL", url);
    }

    public void jumpToVoice() {
        // Native-only. It opens VoiceAssistantAty on top of the host.
        Intent intent = new Intent(mActivity, VoiceAssistantAty.class);
        mActivity.startActivity(intent);
    }

    private static String toJsString(String value) {
        // Turns a value into a double-quoted JSON string literal that JavaScript reads as a
        // string; null becomes "". For example, ab"c becomes "ab\"c", so the quote inside cannot
        // end the string early.
        return JSON.toJSONString(value == null ? "" : value);
    }

}
