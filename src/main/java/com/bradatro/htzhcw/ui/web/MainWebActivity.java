/*
 * Builds its WebView once in onCreate and registers the two JavaScript objects before the first
 * load. It then loads the address worked out by urlOf, and onNewIntent loads a new one in the same
 * WebView. Results of screens the bridge starts come back to onActivityResult, keyed by the
 * request codes below, and are passed to FunctionImpl. EventBus events about speech go to
 * FunctionImpl too. The resumed flag lets the voice assistant open only while this screen is in
 * front. onDestroy unregisters from EventBus before the WebView is destroyed, so no event reaches
 * a dead page.
 */
package com.bradatro.htzhcw.ui.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bradatro.htzhcw.base.BaseWebAty;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.even.CloeseMainWebEvent;
import com.bradatro.htzhcw.even.SpeechEndEvent;
import com.bradatro.htzhcw.even.VoiceEvenet;
import com.bradatro.htzhcw.lml.FaceImpl;
import com.bradatro.htzhcw.lml.FunctionImpl;
import com.bradatro.htzhcw.utils.RequestCode;
import com.bradatro.htzhcw.utils.Utils;
import com.bradatro.htzhcw.utils.fun.LocalUtils;
import com.bradatro.htzhcw.utils.fun.SweetAlert;
import com.bradatro.htzhcw.view.SmartRefreshWebLayout;
import com.dtr.zxing.activity.CaptureActivity;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.lorvatix.mobile.ulanview.SigActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a web module. The address comes from the "url" extra, from the "bundle" extra (its "url",
 * or its "msgId" for a pushed message) or, for a PDF opened from another app, the "filepath" extra;
 * without any of them the start page {@link BaseWebAty#baseUrl} is shown. The page reaches native
 * code through {@link FunctionImpl} (JavaScript name "android") and SweetAlert dialogs (name
 * "sweetAlert"); the results of the screens the bridge opens come back here and go to the bridge.
 */
public class MainWebActivity extends BaseWebAty {

    /** The JavaScript names the page calls: window.android.xxx(), window.sweetAlert.callSweetalert(). */
    public static final String JS_NAME = "android";
    public static final String JS_SWEET_ALERT = "sweetAlert";

    /** Request codes of the screens the bridge starts (see lml/ and utils/fun/LocalUtils). */
    public static final int REQUEST_SIGNATURE = 0;     // BluetoothImpl: SigActivity
    public static final int REQUEST_TAKE_PIC = 1;      // LocalUtils.takePic: CropActivity
    public static final int REQUEST_SCAN = 6;          // LocalUtils.scanQrcode: CaptureActivity
    public static final int REQUEST_ALBUM = 23;        // LocalUtils.openCarmera: Matisse
    public static final int REQUEST_AUTO_CUT = 24;     // FunctionImpl.photoAutoCut: Matisse
    public static final int REQUEST_ID_CARD = 901;     // LocalUtils.toSfzCamera: CameraActivity
    public static final int REQUEST_BANK_CARD = 902;   // CarmaraImpl.toYhkCamera: CameraActivity
    public static final int REQUEST_FILE = 1000;       // LocalUtils.filePickerByActivity: LFilePicker
    public static final int REQUEST_FACE = 1002;       // FaceImpl.getPhoto: FaceDetectExpActivity
    public static final int REQUEST_SET_PIN = 1005;    // CFCAImpl: InputPasswordAty
    public static final int REQUEST_CHECK_PIN = 1006;  // CFCAImpl: CheckPasswordAty
    public static final int REQUEST_UPDATE_PIN = 1007; // CFCAImpl: UpdatePINAty

    /** Bluetooth key action that signs (BluetoothImpl.ACTION_SIGNATURE). */
    private static final int ACTION_SIGNATURE = 1;

    /**
     * The root view of the web layout, whose pull-to-refresh is ended each time a page finishes
     * loading.
     */
    private SmartRefreshLayout mRefreshLayout;
    private WebView mWebView;
    /**
     * Created in onCreate before any result or event can arrive; every result below goes through
     * it.
     */
    private FunctionImpl functionImpl;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartRefreshWebLayout webLayout = new SmartRefreshWebLayout(this);
        setContentView(webLayout.getLayout());
        // The layout's root is the refresh layout itself, so the same view is both content and
        // refresher.
        mRefreshLayout = (SmartRefreshLayout) webLayout.getLayout();
        mWebView = webLayout.getWebView();
        // Settings are applied before any address is loaded, so the first page already gets them.
        initWebSettings(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the address itself; true means another app
                // was asked to open it.
                return openOutside(request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the pull-to-refresh started by reload(), and does nothing when none is
                // running.
                mRefreshLayout.finishRefresh();
            }
        });
        // Only pull-down reload is used; loading more is off.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mWebView.reload());

        functionImpl = new FunctionImpl(this, mWebView);
        // Both objects are added before the first loadUrl, so the first page can already call
        // them.
        mWebView.addJavascriptInterface(functionImpl, JS_NAME);
        mWebView.addJavascriptInterface(new SweetAlertJs(new SweetAlert(this, mWebView)), JS_SWEET_ALERT);

        // Registered before loading, so events the page causes early are not missed.
        EventBus.getDefault().register(this);
        mWebView.loadUrl(urlOf(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent() calls see the new extras, not the ones the activity started
        // with.
        setIntent(intent);
        // The same WebView and bridge are reused; only the address changes.
        mWebView.loadUrl(urlOf(intent));
    }

    /** The address an Intent asks for (see the class comment). */
    static String urlOf(Intent intent) {
        String filePath = intent.getStringExtra("filepath");
        // A file path beats every other extra and always opens in the PDF viewer.
        if (!TextUtils.isEmpty(filePath)) {
            return pdfViewerUrl(Uri.fromFile(new File(filePath)).toString());
        }
        String url = intent.getStringExtra("url");
        Bundle bundle = intent.getBundleExtra("bundle");
        // The bundle is read only when there is no "url" extra.
        if (TextUtils.isEmpty(url) && bundle != null) {
            url = bundle.getString("url");
            String msgId = bundle.getString("msgId");
            if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(msgId)) {
                // The id is kept in UserInfo as well as passed to the start page in its address,
                // e.g. "index.html" with msgId "42" becomes "index.html?msgId=42".
                UserInfo.getInstance().setMsgId(msgId);
                url = withParam(baseUrl, "msgId", msgId);
            }
        }
        if (TextUtils.isEmpty(url)) {
            return baseUrl;
        }
        // A relative path such as "/app/x" is resolved against the backend's base address by
        // RequestCode.url.
        if (url.startsWith("/")) {
            return RequestCode.url(url);
        }
        return url;
    }

    /** The app's PDF viewer (assets/pdfjs/web/viewer.html) showing the given file address. */
    public static String pdfViewerUrl(String fileUrl) {
        return "file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(fileUrl);
    }

    private static String withParam(String url, String name, String value) {
        // "?" starts the query when the address has none; otherwise "&" adds to it.
        return url + (url.contains("?") ? "&" : "?") + name + "=" + Uri.encode(value);
    }

    /** Schemes a WebView cannot show (alipays:, weixin:, tel: ...) go to the app that handles them. */
    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        // No scheme, or one the WebView loads itself, stays in the page.
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                || "javascript".equals(scheme) || "about".equals(scheme) || "data".equals(scheme)) {
            return false;
        }
        try {
            // Any other scheme is opened by whichever app claims it.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("未找到可以打开此链接的应用");
        }
        // Handled even when no app was found, so the WebView never tries to load the scheme
        // itself.
        return true;
    }

    public FunctionImpl getFunctionImpl() {
        return functionImpl;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // With this flag set, back always leaves through the bridge and ignores the WebView's
        // history.
        if ("true".equals(UserInfo.getInstance().getIsbackhome())) {
            functionImpl.popViewController();
            return;
        }
        String current = mWebView.getUrl();
        // A null address cannot be filtered, so history is used whenever there is some; an address
        // that canBackfilter accepts skips history.
        if (mWebView.canGoBack() && (current == null || !LocalUtils.getInstance().canBackfilter(current))) {
            mWebView.goBack();
        } else {
            // No history, or a filtered page, leaves through the bridge instead of finishing the
            // activity directly.
            functionImpl.popViewController();
        }
    }

    // ------------------------------------------------ results of the screens the bridge opens

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("onActivityResult " + requestCode + " " + resultCode);
        // The codes must stay distinct from each other, since this switch is the only thing that
        // tells the results apart.
        switch (requestCode) {
            case REQUEST_SIGNATURE:
                signatureResult(resultCode, data);
                break;
            case REQUEST_TAKE_PIC:
                // A cancelled crop or one without a path sends nothing to the page.
                if (resultCode == RESULT_OK && data != null && data.getStringExtra("IMAGE_PATH") != null) {
                    functionImpl.takePicResult(single(data.getStringExtra("IMAGE_PATH")));
                }
                break;
            case REQUEST_SCAN:
                if (resultCode == RESULT_OK && data != null) {
                    functionImpl.doReg(data.getStringExtra(CaptureActivity.RESULT_TEXT));
                }
                break;
            case REQUEST_ALBUM:
            case REQUEST_AUTO_CUT:
                if (resultCode == RESULT_OK) {
                    // The album result and the auto-cut result share one handler; the second
                    // argument below tells them apart.
                    List<String> paths = Matisse.obtainPathResult(data);
                    if (!paths.isEmpty()) {
                        // 1 for auto-cut, 0 for a plain album pick.
                        functionImpl.openPhotoAlbumResult(paths, requestCode == REQUEST_AUTO_CUT ? 1 : 0);
                    }
                }
                break;
            case REQUEST_ID_CARD:
                // The photo of the identity card, in the file the app named for the camera, goes to the page
                // like a taken picture.
                if (resultCode == RESULT_OK) {
                    // The camera writes to the file Utils.getSaveFile names, so the path comes
                    // from there, not from data.
                    functionImpl.takePicResult(single(Utils.getSaveFile(getApplication()).getAbsolutePath()));
                }
                break;
            case REQUEST_BANK_CARD:
                if (resultCode == RESULT_OK) {
                    // The same saved photo is handed to OCR; the page hears only once recognition
                    // finishes.
                    recognizeBankCard(Utils.getSaveFile(getApplication()).getAbsolutePath());
                }
                break;
            case REQUEST_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra(LFilePickerActivity.RESULT_PATHS);
                    if (paths != null && !paths.isEmpty()) {
                        // Null means no picked file could be read, and then the page is not
                        // called.
                        String files = filesToJson(paths);
                        if (files != null) {
                            functionImpl.openDocumentResult(files);
                        }
                    }
                }
                break;
            case REQUEST_FACE:
                // The static flag is cleared before use, so a later face result is not handled as
                // a deletion.
                if (FaceImpl.isDelFace) {
                    FaceImpl.isDelFace = false;
                    functionImpl.deletePhoto();
                } else {
                    // No face taken: the page is told to take it again.
                    functionImpl.getMotoHeadPhoto(resultCode == RESULT_OK ? "success" : "fail");
                }
                break;
            case REQUEST_SET_PIN:
            case REQUEST_CHECK_PIN:
            case REQUEST_UPDATE_PIN:
                // A PIN counts only when the result is OK and its password is non-empty.
                if (resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("password"))) {
                    String random = data.getStringExtra("random");
                    // A missing random value is sent as "", so setSignMethod never gets null
                    // there.
                    functionImpl.setSignMethod(data.getStringExtra("password"), random == null ? "" : random);
                } else {
                    // No PIN given: the page stops waiting.
                    functionImpl.getPassword();
                }
                break;
            default:
                break;
        }
    }

    private static List<String> single(String path) {
        List<String> list = new ArrayList<>();
        list.add(path);
        return list;
    }

    /** The Bluetooth key's signature, certificate or envelope becomes what getSign(), getDn() or getEncryptRes() returns. */
    private void signatureResult(int resultCode, Intent data) {
        // A cancelled or empty result leaves the stored values untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // -1 matches none of the actions below, so a result without an action stores nothing.
        int action = data.getIntExtra(SigActivity.SIGNATURE_ACTION, -1);
        boolean success = data.getBooleanExtra(SigActivity.SIGNATURE_SUCCESS, false);
        String result = data.getStringExtra(SigActivity.SIGNATURE_RESULT);
        // A failure shows SigActivity's own text when it gave one.
        if (!success) {
            ToastUtils.showShort(result == null ? "签名失败" : result);
            return;
        }
        // Each action fills its own field, so a certificate fetch does not overwrite a stored
        // signature.
        if (action == ACTION_SIGNATURE && result != null) {
            functionImpl.strjssignres = result;
        } else if (action == SigActivity.ACTION_FETCH_CERT && result != null) {
            functionImpl.bluetoothImpl.strjsdnres = result;
        } else if (action == SigActivity.ACTION_ENCRYPT_ENVELOPE && result != null) {
            functionImpl.bluetoothImpl.strjsdatares = result;
        }
    }

    private void recognizeBankCard(String imagePath) {
        BankCardParams params = new BankCardParams();
        params.setImageFile(new File(imagePath));
        // Recognition runs asynchronously; one of the two callbacks below runs later with the
        // outcome.
        OCR.getInstance(this).recognizeBankCard(params, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                // The whole OCR result goes to the bridge, which decides what the page receives.
                functionImpl.openCameraToBankCardResult(result);
            }

            @Override
            public void onError(OCRError error) {
                // On error the page is not called; only the user sees the reason.
                ToastUtils.showShort("银行卡识别失败：" + error.getMessage());
            }
        });
    }

    /** The picked files for the page: [{"name":..., "type":..., "base64":...}], null when none is readable. */
    static String filesToJson(List<String> paths) {
        JSONArray files = new JSONArray();
        for (String path : paths) {
            File file = new File(path);
            try {
                // Each file is read whole into memory and encoded; one that cannot be read is
                // skipped with a toast, and the rest still go to the page.
                byte[] bytes = Files.readAllBytes(file.toPath());
                JSONObject item = new JSONObject();
                item.put("name", file.getName());
                // The MIME type comes from the file name's extension; an unknown extension gets
                // "application/octet-stream".
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
                item.put("type", type == null ? "application/octet-stream" : type);
                // NO_WRAP keeps the Base64 text on a single line, without the line breaks the
                // default flag adds.
                item.put("base64", Base64.encodeToString(bytes, Base64.NO_WRAP));
                files.add(item);
            } catch (IOException e) {
                LogUtils.e("cannot read " + path + ": " + e);
                ToastUtils.showShort("文件读取失败：" + file.getName());
            }
        }
        // With two paths of which one cannot be read, the array holds one entry; with none
        // readable the result is null.
        return files.isEmpty() ? null : JSON.toJSONString(files);
    }

    // ------------------------------------------------ events of the bridge

    /** The page's speech() had the permissions: open the voice assistant. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CloeseMainWebEvent event) {
        // Removed so a later registration does not receive this request again.
        EventBus.getDefault().removeStickyEvent(event);
        // The voice assistant opens only while this screen is in front.
        if (resumed) {
            functionImpl.jumpToVoice();
        }
    }

    /** Words recognised from speech go to the page too. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(VoiceEvenet event) {
        // An event without text sends nothing to the page.
        if (event.getMsg() != null) {
            functionImpl.setYysbResult(event.getMsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SpeechEndEvent event) {
        // Tells the page that speech input ended.
        functionImpl.speechCallBack();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event handler touches the WebView while it is being destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mWebView != null) {
            // Both JavaScript names are removed before the WebView is stopped and destroyed.
            mWebView.removeJavascriptInterface(JS_NAME);
            mWebView.removeJavascriptInterface(JS_SWEET_ALERT);
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /** SweetAlert dialogs for the page; JavaScript calls arrive off the main thread. */
    public class SweetAlertJs {
        private final SweetAlert sweetAlert;

        SweetAlertJs(SweetAlert sweetAlert) {
            this.sweetAlert = sweetAlert;
        }

        @JavascriptInterface
        public void callSweetalert(String param) {
            // Dialogs must be built on the main thread, so the call is handed over there.
            runOnUiThread(() -> sweetAlert.callSweetalert(param));
        }
    }
}
