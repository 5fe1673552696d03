/*
 * Gathers the app's device-side helpers: barcode scanning, file and image picking, ID-card and
 * cropped photo capture, PDF viewing, a QQ mini-program launch, device id, back-navigation
 * filtering and a text edit dialog. Most helpers follow one pattern: check runtime permissions
 * and, if granted, start a library activity with startActivityForResult and a request code, often
 * one from MainWebActivity, so the result comes back to the calling activity or fragment. When
 * permissions are missing they ask for them instead, through a confirm dialog, AndPermission or
 * the platform call, and none of them starts the action afterwards on its own. Instances hold no
 * fields; the only shared state is the static Tencent client that launchMiniApp sets.
 */
package com.bradatro.htzhcw.utils.fun;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dtr.zxing.activity.CaptureActivity;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.ui.activity.WebViewAty;
import com.bradatro.htzhcw.ui.presenter.RequestPresenter;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.Glide4Engine;
import com.bradatro.htzhcw.utils.Utils;
import com.tencent.tauth.Tencent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

import me.zhouzhuo810.cameracardcrop.CropActivity;

public class LocalUtils {
    /**
     * App id passed to Tencent.createInstance in launchMiniApp.
     */
    public static String mAppid = "YOUR_QQ_APP_ID";
    /**
     * Static, so it is shared by all callers; each launchMiniApp call replaces it with a new
     * client.
     */
    public static Tencent mTencent;
    /**
     * Passed to startMiniApp; if it is empty or not digits, the call reports -1 or -4, and
     * launchMiniApp shows the matching message.
     */
    private static final String OPEN_CONNECT_DEMO_MINI_APP_ID = "YOUR_MINI_APP_ID"; //开放平台迷你程序ID
    private static final String OPEN_CONNECT_DEMO_MINI_APP_PATH = "pages/index/index"; //迷你程序唤起的页面

    /**
     * 获取当前class对象
     *
     * @return
     */
    public static LocalUtils getInstance() {
        // Each call builds a new object; since there are no instance fields, callers may use it
        // once and drop it.
        return new LocalUtils();
    }

    /**
     * 扫码
     */
    public void scanQrcode(final Activity activity) {
        // Both CAMERA and READ_EXTERNAL_STORAGE must be granted; if either one is missing, the
        // scan is not started from here.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            //具有权限
            scanQrcodeChild(activity);
        } else {
            //不具有获取权限，需要进行权限申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The dialog only asks for consent. Choosing "是" sends the request with request
                // code 1, but this method does not start the scan when it is granted, so the
                // caller has to act on the permission result or call again.
                new AlertDialog.Builder(activity)
                        .setTitle("示例应用提示您")
                        .setMessage("拍照上传图片或者文件,会调用相机、文件读取权限，是否继续？")
                        .setPositiveButton("是", (dialog, which) -> {
                            // requestPermissions on Activity exists only from API 23, which the
                            // SDK_INT check above guarantees; VIBRATE is asked for as well even
                            // though it is not checked above.
                            activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE}, 1);
                        })
                        .setNegativeButton("否", (dialog, which) -> {
                        })
                        .show();
            } else {
                // Below API 23 permissions are granted at install time, so the scanner can be
                // opened directly.
                scanQrcodeChild(activity);
            }
        }
    }

    private void scanQrcodeChild(Activity activity) {
        Intent intent = new Intent(activity, CaptureActivity.class); // 条码扫描
        intent.putExtra("key_input_mode", 0);
        // The scan result comes back to the activity's onActivityResult under
        // MainWebActivity.REQUEST_SCAN.
        ActivityUtils.startActivityForResult(activity, intent, MainWebActivity.REQUEST_SCAN);
    }

    /**
     * 阅读PDF
     */
    public static void readPdf(String pdfUrl, String pid, Context context) {
        // Any URL containing "https" anywhere gets ssl=1 added. For example, pid "7" gives the
        // query "ssl=1&i=7&furl=" followed by pdfUrl, encoded.
        String url = pdfUrl.contains("https") ? "http://ow365.cn/?ssl=1&i=" + pid + "&furl=" + Uri.encode(pdfUrl) : "http://ow365.cn/?i=" + pid + "&furl=" + Uri.encode(pdfUrl);
        // The context is only used to build the intent; ActivityUtils performs the actual start.
        Intent intent = new Intent(context, WebViewAty.class);
        intent.putExtra("url", url);
        ActivityUtils.startActivity(intent);
    }

    /**
     * 获取权限使用AndPermission
     *
     * @param perm 打开的权限
     */
    public void getPermission(Activity activity, String... perm) {
        // Runs a runtime permission request with a rationale dialog. The outcome is only logged
        // and is not returned to the caller, so the action that needed the permission has to be
        // triggered again.
        AndPermission.with(activity)
                .runtime()
                .permission(perm)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        LogUtils.i("权限申请成功");

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        LogUtils.i("权限申请失败");
                        // Its boolean result is not used, so this branch only logs the denial.
                        AndPermission.hasAlwaysDeniedPermission(activity, permissions);
                    }
                })
                .start();
    }

    /**
     * 文件选择器
     * 在activity中使用
     */
    public void filePickerByActivity(AppCompatActivity activity) {
        // Without WRITE_EXTERNAL_STORAGE the picker is not opened; the permission is requested,
        // and the user must open the picker again after granting it.
        if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Allows at most one file, starts in the public Download folder, and delivers the pick
            // to onActivityResult under MainWebActivity.REQUEST_FILE.
            new LFilePicker()
                    .withActivity(activity)
                    .withRequestCode(MainWebActivity.REQUEST_FILE)
                    .withTitle("文件选择")
                    .withIconStyle(1)
                    .withBackIcon(0)
                    .withMaxNum(1)
                    .withStartPath("/storage/emulated/0/Download")//指定初始显示路径
                    .start();
        } else {
            getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 文件选择器
     * 在fragment中使用
     */
    public void filePickerByFragment(Fragment mFragment, AppCompatActivity activity) {
        if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The result goes to the fragment with the literal request code 1003, not a
            // MainWebActivity constant, so the fragment's onActivityResult must check for 1003.
            new LFilePicker()
                    .withSupportFragment(mFragment)
                    .withRequestCode(1003)
                    .withTitleStyle(R.style.TextStyle)
                    .withTitle("Open From Fragment")
                    .start();
        } else {
            // The activity is only needed for this permission request; the picker itself is tied
            // to the fragment.
            getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 打开照相
     *
     * @param activity
     * @param REQUEST_CODE 请求码
     * @param maxSelect    最大上传数量
     */
    public void openCarmera(AppCompatActivity activity, int REQUEST_CODE, int maxSelect) {
        // All three storage and camera permissions must be granted, because Matisse both browses
        // images and can take a new photo.
        if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            Matisse.from(activity)

                    .choose(MimeType.ofImage())//图片类型
                    .countable(true)
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(false, "com.bradatro.htzhcw.fileprovider"))
                    .maxSelectable(maxSelect) //最大选择数量
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)//缩略图比例
                    .theme(R.style.Matisse_Zhihu) //主题
                    .imageEngine(new Glide4Engine())//图片加载方式
                    .forResult(REQUEST_CODE); //请求码
        } else {
            // Same consent dialog as scanQrcode, but on approval it goes through AndPermission;
            // the picker still is not opened once the permissions are granted.
            new AlertDialog.Builder(activity)
                    .setTitle("示例应用提示您")
                    .setMessage("拍照上传图片或者文件,会调用相机、文件读取权限，是否继续？")
                    .setPositiveButton("是", (dialog, which) -> {
                        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                        getPermission(activity, permission);
                    })
                    .setNegativeButton("否", (dialog, which) -> {
                    })
                    .show();
        }
    }

    /**
     * 证件照相
     *
     * @param activity
     * @param frontState 裁剪框类型 0~4，其他值不限定比例
     */
    public void takePic(AppCompatActivity activity, int frontState) {
        // Both ratios stay 0 for any frontState outside 0 to 4, and CropActivity then gets a 0:0
        // ratio.
        int ratio_width = 0;
        int ratio_height = 0;
        switch (frontState) {
            case 0:
                ratio_width = 80;
                ratio_height = 130;
                break;
            case 1:
                ratio_width = 90;
                ratio_height = 145;
                break;
            case 2:
                ratio_width = 80;
                ratio_height = 128;
                break;
            // For example, frontState 3 gives a crop box of 95 wide by 210 high, a tall, narrow
            // frame.
            case 3:
                ratio_width = 95;
                ratio_height = 210;
                break;
            case 4:
                ratio_width = 95;
                ratio_height = 310;
                break;
        }
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("ratio_width", ratio_width); // 裁剪区域的宽度。
        intent.putExtra("ratio_height", ratio_height); // 裁剪区域的高度。
        intent.putExtra("need_write_storage_permission", false); // 是否由裁剪页申请存储权限。
        intent.putExtra("percent_large", 0.7f); // 相机区域的最大尺寸，0.5表示最大尺寸为屏幕的一半。
        intent.putExtra("mask_color", 0x2F000000); // 背景阴影区域的填充颜色。
        intent.putExtra("top_offset", 0); // 相机区域距离屏幕上方的偏移比例。
        intent.putExtra("rect_corner_color", 0xff00ff00); // 裁剪区域的边角颜色。
        intent.putExtra("text_color", 0xffffffff); // 底部说明文字的颜色。
        intent.putExtra("hint_text", activity.getResources().getString(R.string.warn_takepic)); // 底部说明文字。
        // Using the current millisecond time as the file name gives each capture its own file
        // under the external Pictures folder.
        intent.putExtra("IMAGE_PATH", Environment.getExternalStorageDirectory() + "/Pictures/" + System.currentTimeMillis() + ".jpg");
        // The cropped photo result comes back under MainWebActivity.REQUEST_TAKE_PIC.
        activity.startActivityForResult(intent, MainWebActivity.REQUEST_TAKE_PIC);
    }

    /**
     * 是否是鸿蒙系统
     *
     * @return
     */
    public boolean isHarmonyOs() {
        boolean isHarmonyOs = false;
        try {
            // The class is looked up by reflection, so the code compiles and runs on devices that
            // do not have it.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is called as a static method; reflection ignores the receiver argument in
            // that case.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            // Compared without regard to case, so "harmony" and "HARMONY" also match.
            isHarmonyOs = "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        // Any Throwable above, such as a missing class, a missing method or a null brand, leaves
        // the result false.
        return isHarmonyOs;
    }

    /**
     * 启动身份证照相
     *
     * @param requestType
     * shootSfzA 拍摄身份证人像面
     * shootSfzB 拍摄身份证国徽面
     * scanSfzA  扫描身份证人像面
     * scanSfzB 扫描身份证国徽面
     */
    public void toSfzCamera(String requestType, Activity mActivity) {
        // 初始化本地质量控制模型
        // 调用身份证扫描时需传入 nativeEnableManual 为 true，关闭自动初始化和释放本地模型
        CameraNativeHelper.init(mActivity, OCR.getInstance(mActivity).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    // All init errors are ignored, so the camera below still opens even if the
                    // local model failed to load.
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        // 初始化错误不做处理
                        switch (errorCode) {
                            case 10:
                            case 11:
                            case 12:
                                break;
                            default:
                                String.valueOf(errorCode);
                                break;
                        }
                    }
                });
        // The four request types differ in only two ways: contentType picks the front or back
        // side, and the two scan types also turn on native quality control with manual model
        // handling. An unknown type starts nothing, although the init above still runs.
        if ("shootSfzA".equals(requestType)) {
            // 普通拍摄识别身份证的人像面
            Intent intent = new Intent(mActivity, CameraActivity.class);
            intent.putExtra("outputFilePath",
                    Utils.getSaveFile(mActivity.getApplication()).getAbsolutePath());
            //拍摄身份证正面
            intent.putExtra("contentType",
                    "IDCardFront");
            // All four branches report back to the same MainWebActivity.REQUEST_ID_CARD, so the
            // receiver has to tell front and back apart by its own means.
            mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_ID_CARD);
        } else if ("shootSfzB".equals(requestType)) {
            // 普通拍摄识别身份证的国徽面
            Intent intent = new Intent(mActivity, CameraActivity.class);
            intent.putExtra("outputFilePath",
                    Utils.getSaveFile(mActivity.getApplication()).getAbsolutePath());
            //拍摄身份证背面
            intent.putExtra("contentType",
                    "IDCardBack");
            mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_ID_CARD);
        } else if ("scanSfzA".equals(requestType)) {
            // 自动拍摄识别身份证的人像面
            Intent intent = new Intent(mActivity, CameraActivity.class);
            intent.putExtra("outputFilePath",
                    Utils.getSaveFile(mActivity.getApplication()).getAbsolutePath());
            // 开启本地质量控制
            intent.putExtra("nativeEnable",
                    true);
            // 手动初始化和释放本地模型
            intent.putExtra("nativeEnableManual",
                    true);
            //拍摄身份证正面
            intent.putExtra("contentType",
                    "IDCardFront");
            mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_ID_CARD);
        } else if ("scanSfzB".equals(requestType)) {
            // 自动拍摄识别身份证的国徽面
            Intent intent = new Intent(mActivity, CameraActivity.class);
            intent.putExtra("outputFilePath",
                    Utils.getSaveFile(mActivity.getApplication()).getAbsolutePath());
            // 开启本地质量控制
            intent.putExtra("nativeEnable",
                    true);
            // 手动初始化和释放本地模型
            intent.putExtra("nativeEnableManual",
                    true);
            //拍摄身份证背面
            intent.putExtra("contentType",
                    "IDCardBack");
            mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_ID_CARD);
        }
    }

    /**
     * 打开开发平台
     */
    public void launchMiniApp(Activity activity) {
        // A new client is created and stored in the static field on every call.
        mTencent = Tencent.createInstance(mAppid, activity);
        if (!mTencent.isQQInstalled(activity)) {
            ToastUtils.showShort("您当前设备未安装QQ，请先去应用市场下载");
        } else {
            // Marks the SDK's permission flag as granted before the mini-program call is made.
            Tencent.setIsPermissionGranted(true);
            // A return value of 0 means the launch was accepted; any other value is shown to the
            // user.
            int result = mTencent.startMiniApp(activity, OPEN_CONNECT_DEMO_MINI_APP_ID, OPEN_CONNECT_DEMO_MINI_APP_PATH, "release");
            if (result != 0) {
                // For example, a result of -4 produces "start miniapp failed. error:-4 " followed
                // by the text of the qqconnect_mini_app_id_not_digit string; any other nonzero
                // code shows only the prefix and number.
                String tips = "start miniapp failed. error:" + result + " ";
                if (result == -1) {
                    tips += activity.getString(R.string.qqconnect_mini_app_id_empty);
                } else if (result == -4) {
                    tips += activity.getString(R.string.qqconnect_mini_app_id_not_digit);
                }
                ToastUtils.showShort(tips);
            }
        }
    }

    /**
     * 获取本地设备唯一id(IMEI)
     *
     * @param mContext
     * @return
     */
    public String getLocaldeviceId(Context mContext) {
        TelephonyManager mTelephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId returns null on devices without telephony.
        String imei = mTelephonyManager.getDeviceId();
        // A null or blank id falls back to the current time in milliseconds, so in that case the
        // value changes on every call and cannot identify the device.
        if (imei == null || imei.trim().length() == 0) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return imei;
        }
    }

    /**
     * 判断当前地址是否在返回过滤列表中
     *
     * @param currentUrl
     * @return
     */
    public boolean canBackfilter(String currentUrl) {
        // The filter applies only for one school name; for every other school the method returns
        // false.
        if (UserInfo.getInstance().getSchoolName().equals("示例院校")) {
            // URLs must match exactly, so an added query, fragment or trailing slash makes the
            // check fail.
            if (currentUrl.equals("http://portal.school.example/#/temp")
                    || currentUrl.equals("http://wx.school.example/htwx/TeacherSalary")
                    || currentUrl.equals("http://wx.school.example/htwx/mainPageForApp?param=TeacherSalary")
                    || currentUrl.equals("http://wx.school.example/htwx/mainPageForApp?param=toFinanceSystem")
                    || currentUrl.equals("http://wx.school.example/htwx/toFinanceSystem")
                    || currentUrl.equals("http://wx.school.example/htwx/mainPageForApp?param=toOtherC")
                    || currentUrl.equals("http://wx.school.example/htwx/toOtherC")
                    || currentUrl.equals("http://wx.school.example/htwx/mainPageForApp?param=toBankCredit")
                    || currentUrl.equals("http://wx.school.example/htwx/toBankCredit")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 大写转小写
     *
     * @param originalStr
     * @return
     */
    public String toLowerCase(String originalStr) {
        // Uses the default locale; a null input throws NullPointerException.
        return originalStr.toLowerCase();
    }

    /**
     * 语音编辑框
     */
    public void showInputDialog(Activity activity, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //    通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        RelativeLayout layout = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_cardview, null);

        //    设置我们自己定义的布局文件作为弹出框的Content
        builder.setView(layout);
        final EditText et_search = layout.findViewById(R.id.textView1);
        // The content is pre-filled so the user can correct the text before sending it.
        et_search.setText(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                ToastUtils.showShort(et_search.getText().toString());
                // The edited text, not the original content, is what gets sent on to the speech
                // request.
                RequestPresenter.getInstance().SpeechRequest(et_search.getText().toString());

            }

        });

        // The cancel handler does nothing, so cancelling just closes the dialog and nothing is
        // sent.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        builder.show();
    }
}
