/*
 * Handles the WebView page's camera and file requests: ID-card and bank-card capture through an
 * OCR camera, a bottom menu for camera, album or file picking, reading back a head photo, and
 * processing picked album images. The card cameras refuse to open until getBaiduToken's
 * asynchronous callback sets hasGotToken, so that call has to come first. Picked images are
 * compressed on a worker thread, turned into JPEG Base64 strings on the main thread, serialized as
 * a JSON array and passed to a page function. Like every reply here, the script text sits in the
 * shared url field and is posted to the WebView.
 */
package com.bradatro.htzhcw.lml;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.bradatro.htzhcw.bean.BiometricsEntity;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.FileUtil;
import com.bradatro.htzhcw.utils.PictureProcessor;
import com.bradatro.htzhcw.utils.Utils;
import com.bradatro.htzhcw.utils.fun.LocalUtils;
import com.bradatro.htzhcw.utils.fun.SweetAlert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarmaraImpl {
    private AppCompatActivity mActivity;
    private WebView mWebView;
    private BiometricsEntity biometricsEntity;
    /**
     * Set to true only in the OCR token callback and never reset here.
     */
    private boolean hasGotToken = false;
    private String url;
    private SweetAlertDialog loadDialog;
    private SweetAlert sweetAlert;
    private boolean isFirstOpenPhotoAlbum = true;


    public CarmaraImpl(AppCompatActivity Activity, WebView webView) {
        mActivity = Activity;
        mWebView = webView;
        sweetAlert = new SweetAlert(mActivity,mWebView);
    }

    public void scanQrcode() {
        LocalUtils.getInstance().scanQrcode(mActivity);
    }

    @JavascriptInterface
    public void sfzCamera(String data) {
        // Without an OCR token this only shows a toast and returns.
        if (!checkTokenStatus()) {
            return;
        }
        // All three permissions must already be granted; otherwise they are requested and no
        // camera opens, so the page has to call again after granting.
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)
                && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            LocalUtils.getInstance().toSfzCamera(data,mActivity);
        } else {
            LocalUtils.getInstance().getPermission(mActivity, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    public void toYhkCamera() {
        if (!checkTokenStatus()) {
            return;
        }
        // The capture is written to the file from Utils.getSaveFile, and the result comes back
        // under REQUEST_BANK_CARD.
        Intent intent = new Intent(mActivity, CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, Utils.getSaveFile(mActivity.getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_BANK_CARD);
        mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_BANK_CARD);
    }

    public void getBaiduToken() {
        // Token setup is asynchronous; on error the flag stays false, so the card cameras keep
        // refusing.
        OCR.getInstance(mActivity).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, mActivity.getApplicationContext());
    }

    public void openUploadMenu(String saveName){
        String[] list = {"拍照", "打开相册","文件选择"};
        new XPopup.Builder(mActivity)
                .isDarkTheme(true)
                .hasShadowBg(true)
                .popupAnimation(PopupAnimation.TranslateAlphaFromBottom)
                .asBottomList("请选择", list,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                LogUtils.i("openUploadMenu"+ position);
                                // Positions 0 and 1 both open the same picker with REQUEST_ALBUM
                                // and the same arguments; any other position opens the file
                                // picker.
                                if(position == 0 || position ==1){
                                    LocalUtils.getInstance().openCarmera(mActivity,MainWebActivity.REQUEST_ALBUM,9);
                                }else{
                                    LocalUtils.getInstance().filePickerByActivity(mActivity);
                                }
                            }
                        })
                .show();
    }

    /**
     * 检查百度token是否已经获取
     */
    private boolean checkTokenStatus() {
        // Shows the toast itself, so callers only need the returned flag.
        if (!hasGotToken) {
            Toast.makeText(mActivity.getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    @JavascriptInterface
    public void getMotoHeadPhoto(String arg) {
        // Any argument other than "success" shows a warning asking for a retake, sent to
        // SweetAlert as JSON with keys m and msg.
        if ("success".equals(arg)) {
            // The file's content is placed straight after a PNG Base64 data-URL prefix, so it has
            // to hold Base64 text.
            String path = mActivity.getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + File.separator + "image.dat";
            String UploadHeadPhoto;
            try {
                UploadHeadPhoto = Utils.fileRead(path);
            } catch (Exception e) {
                e.printStackTrace();
                // setMHP gets status 1 with an empty data URL when reading fails, and status 2
                // with the file content on success.
                final String url = "javascript:setMHP('" + 1 + "','" + "data:image/png;base64," + "" + "')";
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(url);
                    }
                });
                return;
            }
            final String url = "javascript:setMHP('" + 2 + "','" + "data:image/png;base64," + UploadHeadPhoto + "')";
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("m", "warning");
                json.put("msg", "\n照片拍摄失败！请再次拍摄\n");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sweetAlert.callSweetalert(json.toString());
        }

    }

    public void setBiometricsEntity(BiometricsEntity biometricsEntity) { this.biometricsEntity = biometricsEntity; }

    public void otherTxtMethord() {
        // Calls the page function named in the biometrics entity with no arguments;
        // setBiometricsEntity must run first or the entity is null.
        url = "javascript:" + biometricsEntity.getCallbackMethod() + "()";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
            }));
        } else {
            mWebView.post(() -> mWebView.loadUrl(url));
        }
    }

    public void openPhotoAlbumResult(List<String> mList,int isAutoCut){

        // The progress dialog stays up until onPostExecute dismisses it.
        loadDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
        loadDialog.setTitleText("");
        loadDialog.setContentText("请稍候...");
        loadDialog.show();
        resultNewTh(mList,isAutoCut);
    }


    /**
     * mList holds image file paths; each one is compressed into the app's DCIM directory with
     * PictureProcessor, passing 500.
     */
    public void resultNewTh(List<String> mList,int isAutoCut){
        List<String> baseList = new ArrayList<>();
        List<File> fileList = new ArrayList<>();
        // The two lists are filled on the worker thread and read only in onPostExecute, which runs
        // after doInBackground returns, so they need no locking.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                PictureProcessor mCompress = new PictureProcessor("");
                String path = mActivity.getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + File.separator;
                for (int i = 0; i < mList.size(); i++) {
                    File file = new File(mList.get(i));
                    File f = mCompress.compress(file, path, 500);
                    fileList.add(f);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                for (int i = 0; i < fileList.size(); i++) {
                    try {
                        // A failed conversion dismisses the dialog and shows a toast, but the loop
                        // keeps going, so three picks with one failure give a JSON array of two
                        // strings.
                        baseList.add(FileUtil.bitmapToJpegBase64(BitmapFactory.decodeFile(fileList.get(i).getPath()),100));
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadDialog.dismiss();
                        ToastUtils.showShort("图片加密失败！", 1);
                    }
                }
                // The JSON array is placed inside single quotes in the script text.
                String photoAlbumURL = new Gson().toJson(baseList);
                loadDialog.dismiss();
                // With isAutoCut 0 the array goes to getPhotoAlbum and any other value sends it to
                // SetPhotoAutoCut; the two-argument getPhotoAlbum form applies only when
                // isFirstOpenPhotoAlbum is false.
                if(isFirstOpenPhotoAlbum){
                    if(isAutoCut == 0){
                        url = "javascript:getPhotoAlbum('" + photoAlbumURL + "')";
                    }else{
                        url = "javascript:SetPhotoAutoCut('" + photoAlbumURL + "')";
                        LogUtils.e("smart---------------------");
                    }
                }else{
                    url = "javascript:getPhotoAlbum('photo','" + photoAlbumURL + "')";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.post(() -> mWebView.evaluateJavascript(url, value -> {
                    }));
                } else {
                    mWebView.post(() -> mWebView.loadUrl(url));
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

}
