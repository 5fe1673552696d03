/*
 * Sends content to the Android print framework in one of two ways: printing the page the WebView
 * currently shows, or downloading a file from a URL into the app's files directory and printing it
 * through MyPrintAdapter. Both paths get the PrintManager from the activity and start a job with a
 * named adapter and attributes. The download path shows a progress dialog first, and the download
 * callbacks dismiss it on the UI thread whether the download succeeds or fails.
 */
package com.bradatro.htzhcw.lml;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.ui.adapter.MyPrintAdapter;
import com.bradatro.htzhcw.utils.DownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 打印
 * </pre>
 */

public class PrintImpl {
    private AppCompatActivity mActivity;
    private WebView mWebView;
    /**
     * Collects only the jobs started by createWebPrintJob; jobs from downFile are never added.
     */
    private List<PrintJob> mPrintJobs;
    private SweetAlertDialog loadDialog;


    public PrintImpl(AppCompatActivity activity, WebView webView) {
        mActivity=activity;
        mWebView=webView;
        mPrintJobs=new ArrayList<>();
    }

    public void createWebPrintJob(){
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
        // Get a print adapter instance
        PrintDocumentAdapter printAdapter;
        // The adapter renders whatever page the WebView holds when this runs.
        printAdapter = mWebView.createPrintDocumentAdapter();
        // Create a print job with name and adapter instance
        String jobName = mActivity.getString(R.string.app_name) + " Document";
        // Attributes built with nothing set leave paper size and colour to the user in the system
        // print dialog.
        PrintJob printJob = printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
        // Save the job object for later status checking
        mPrintJobs.add(printJob);
    }


    public void downFile(String url) {
        String dirPath = mActivity.getFilesDir().getAbsolutePath() + File.separator + "/Download";
        // The type comes from the URL's extension alone, so a URL ending in ".pdf" gives
        // "application/pdf", and a URL without a known extension gives null, which is only logged.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        LogUtils.i("文件类型" + type);
        // Kept in a field so the download callbacks can dismiss it later.
        loadDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
        loadDialog.setTitleText("");
        loadDialog.setContentText("请稍候...").show();
        DownloadUtil.get().download(url, dirPath, new DownloadUtil.OnDownloadListener() {

            @Override
            public void onDownloadSuccess(final File file) {
                LogUtils.i("下載成功,文件已存入手机内部存储设备根目录下Download文件夾中");
                // The dialog and the print call run on the UI thread through runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDialog.dismiss();
                        PrintManager printManager = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
                        PrintAttributes.Builder builder = new PrintAttributes.Builder();
                        // Asks for colour, unlike the web job, which sets no attributes.
                        builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
                        MyPrintAdapter myPrintDocumentAdapter = new MyPrintAdapter(mActivity,file.getAbsolutePath());
                        String printJobName = "test pdf print";
                        printManager.print(printJobName, myPrintDocumentAdapter, builder.build());
                    }
                });
            }

            // Progress is ignored, so the dialog stays indeterminate until a result arrives.
            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                LogUtils.e(e.toString());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog is closed and a short toast is shown; no print job
                        // is started.
                        loadDialog.dismiss();
                        ToastUtils.showShort("文件下载失败");
                    }
                });
            }
        });
    }
}
