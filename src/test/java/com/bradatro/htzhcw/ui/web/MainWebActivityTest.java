/*
 * Robolectric tests of MainWebActivity and the JavaScript bridge it registers on its WebView as
 * "android" (a FunctionImpl) and "sweetAlert". setUp starts the backend, clears the recorded print
 * jobs and opens the module URL. open() replaces aty, web and page, so later calls always reach
 * the newest screen. Bridge methods that answer the page post work to the main thread; loaded()
 * and evaluated() idle the main looper first, then read the last loadUrl or evaluateJavascript
 * text from ShadowWebView. Printing goes to the Printer shadow, which records each job, and every
 * screen built is destroyed in tearDown.
 */
package com.bradatro.htzhcw.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.base.BaseWebAty;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.lml.FunctionImpl;
import com.bradatro.htzhcw.ui.activity.MainActivity;
import com.bradatro.htzhcw.ui.activity.PhotoViewActivity;
import com.bradatro.htzhcw.ui.adapter.MyPrintAdapter;
import com.bradatro.htzhcw.utils.RequestCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The Config line installs the Printer shadow for every test in this class, so no real print
 * system is reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainWebActivityTest.Printer.class)
public class MainWebActivityTest {
    /**
     * Passed as the "url" extra, which is the page the activity loads first.
     */
    private static final String MODULE = "http://127.0.0.1:18090/htAppWeb2/module.html?m=gzcx";
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Backend backend;
    /**
     * Always the screen opened last; tileOpensItsModuleWithTheBridge replaces it with a second
     * screen.
     */
    private MainWebActivity aty;
    private FunctionImpl page;
    private ShadowWebView web;

    /** The system print service: keeps what the app hands it. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Static so the shadow and the tests share it; it outlives a single test, hence the clear
         * in setUp.
         */
        static final List<Object[]> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Each entry is [name, adapter]: index 0 is checked by printsThePage and index 1 by
            // downloadsAndPrintsAPdf.
            jobs.add(new Object[]{name, adapter});
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        Printer.jobs.clear();
        // Every test starts with the module screen already open.
        open(new Intent().putExtra("url", MODULE));
    }

    @After
    public void tearDown() {
        // ActivityUtils keeps the screens it saw: close them so the next test starts clean
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        backend.stop();
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private void open(Intent intent) {
        aty = build(MainWebActivity.class, intent);
        web = shadowOf(aty.getWebView());
        // The object registered under "android" is cast to FunctionImpl so tests can call its
        // methods as the page would.
        page = (FunctionImpl) web.getJavascriptInterface("android");
    }

    /** What the page is asked to run last (loadUrl or evaluateJavascript, after the posts ran). */
    private String loaded() {
        // Idling first runs the loadUrl the bridge posted, so the URL read is the newest one.
        ShadowLooper.idleMainLooper();
        return web.getLastLoadedUrl();
    }

    /** The screen started last, by the activity or (ActivityUtils) by the application. */
    private Intent started() {
        Intent i = shadowOf(aty).getNextStartedActivity();
        // Each getNextStartedActivity removes the intent it returns, so one call of started()
        // consumes one start.
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String evaluated() {
        // Same order as loaded(): posted work runs first, then the last evaluated script is read.
        ShadowLooper.idleMainLooper();
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void tileOpensItsModuleWithTheBridge() {
        assertEquals(MODULE, web.getLastLoadedUrl());
        // The bridge registered on the WebView is the same object the activity exposes.
        assertSame(aty.getFunctionImpl(), page);
        assertNotNull(web.getJavascriptInterface("sweetAlert"));
        // a push with a message id opens the start page (from the setting) for that message
        Bundle push = new Bundle();
        push.putString("msgId", "m7");
        // A bundle with msgId opens the start page with "?msgId=m7" appended and saves the id on
        // UserInfo.
        open(new Intent().putExtra("bundle", push));
        assertEquals(RequestCode.webUrl() + "?msgId=m7", web.getLastLoadedUrl());
        assertEquals("m7", UserInfo.getInstance().getMsgId());
    }

    @Test
    public void pageSavesAndReadsData() {
        // saveData answers "success" directly, without posting anything.
        assertEquals("success", page.saveData("bxdh", "BX-001"));
        page.getData("bxdh");
        // getData answers through a script, with key and value as quoted string arguments.
        assertEquals("javascript:setData(\"bxdh\",\"BX-001\")", evaluated());
        assertNull(TestBackend.toast()); // the value goes to the page only
        page.getData("nothing");
        // A key never saved comes back as an empty string.
        assertEquals("javascript:setData(\"nothing\",\"\")", evaluated());
    }

    @Test
    public void pageReadsUserAndAppAndRunsCallbacks() throws Exception {
        UserInfo.getInstance().setToken("tok-1");
        // getUserinfo returns the token directly; getUserinfoSync delivers it through loadUrl
        // instead.
        assertEquals("tok-1", page.getUserinfo());
        page.getUserinfoSync();
        assertEquals("javascript:setUserInfo(\"tok-1\")", loaded());
        page.getAppName();
        assertEquals("javascript:setAppName(\"" + aty.getString(R.string.app_name) + "\")", evaluated());
        page.getAppType();
        // appType passes '4' in single quotes, unlike the other callbacks.
        assertEquals("javascript:appType('4')", evaluated());
        // two calls before the main thread runs either: each keeps its own script
        TestBackend.bridge(page::getAppName);
        TestBackend.bridge(page::getAppType);
        // Runs only the first posted task; seeing the app-name script proves the first call was
        // not overwritten by the second call's script.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:setAppName(\"" + aty.getString(R.string.app_name) + "\")", web.getLastEvaluatedJavascript());
        assertEquals("other", page.getPhoneMoudle());
        assertEquals("hello android", page.syncExec());
        // asyncExec answers later by calling the named callback with the argument plus a fixed
        // suffix, so it is awaited.
        page.asyncExec("hi", "cb");
        TestBackend.await(() -> "javascript:cb(\"hi from android \")".equals(loaded()));
    }

    @Test
    public void toastsAndSweetAlertDialogs() {
        // showToast shows the given text as a toast.
        page.showToast("已保存", 1);
        assertEquals("已保存", TestBackend.toast());
        MainWebActivity.SweetAlertJs alert = (MainWebActivity.SweetAlertJs) web.getJavascriptInterface("sweetAlert");
        // The "m" field picks the action: "load" shows a progress dialog and "close" dismisses it.
        alert.callSweetalert("{\"m\":\"load\",\"msg\":\"加载中\"}");
        SweetAlertDialog loading = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        alert.callSweetalert("{\"m\":\"close\"}");
        assertFalse(loading.isShowing());
        // For "confirm", pressing the confirm button runs mcbconfirm as a javascript: URL.
        alert.callSweetalert("{\"m\":\"confirm\",\"msg\":\"提交?\",\"mcbconfirm\":\"submit()\"}");
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提交?", confirm.getContentText());
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("javascript:submit()", loaded());
        // an alert over the loading dialog closes it; the next load shows one again
        alert.callSweetalert("{\"m\":\"load\",\"msg\":\"加载中\"}");
        alert.callSweetalert("{\"m\":\"showText\",\"msg\":\"已保存\"}");
        SweetAlertDialog text = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        alert.callSweetalert("{\"m\":\"load\",\"msg\":\"加载中\"}");
        // A new load after the text alert shows a new dialog rather than reusing the old one.
        assertNotSame(text, ShadowDialog.getLatestDialog());
        // Closes the last loading dialog so none is left showing.
        alert.callSweetalert("{\"m\":\"close\"}");
    }

    @Test
    public void previewPhotoAndReadPdfOpenTheirScreens() throws Exception {
        page.PreviewPhoto("http://127.0.0.1:18090/photo.png");
        // started() is used because the photo screen may be started by the application rather than
        // by the activity.
        Intent photo = started();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18090/photo.png", photo.getStringExtra("url"));
        // The captured intent builds a real photo screen, which must contain its photo view.
        assertNotNull(build(PhotoViewActivity.class, photo).findViewById(R.id.photoView));

        String pdf = RequestCode.url("/app/files/salary-2026-11.pdf");
        page.readPdf(pdf);
        // readPdf loads the app's bundled viewer with the PDF URL in the "file" query parameter.
        Uri viewer = Uri.parse(loaded());
        assertEquals("/android_asset/pdfjs/web/viewer.html", viewer.getPath());
        assertEquals(pdf, viewer.getQueryParameter("file"));
        // the viewer and the pdf.js it loads are in the app's assets
        aty.getAssets().open("pdfjs/web/viewer.html").close();
        aty.getAssets().open("pdfjs/build/pdf.min.js").close();
    }

    @Test
    public void finishShowsStartPageAndPopLeavesForTabs() {
        // finish does not close the screen; it loads the start page and sets the static baseUrl to
        // it.
        page.finish();
        assertEquals(RequestCode.webUrl(), loaded());
        assertEquals(RequestCode.webUrl(), BaseWebAty.baseUrl);
        // popViewController starts MainActivity and finishes this screen.
        page.popViewController();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(aty.isFinishing());
    }

    @Test
    public void backWithIsBackHomeLeavesTheModule() {
        // After isBackHome(true), a back press finishes the screen.
        page.isBackHome(true);
        aty.onBackPressed();
        assertTrue(aty.isFinishing());
    }

    @Test
    public void logoutKeepsUnitAndClearsCache() throws Exception {
        // With no login, delUserinfo returns "" and reports that there is nothing to log out of.
        assertEquals("", page.delUserinfo());
        assertEquals("您当前尚未登陆，无法退出登录", TestBackend.toast());

        UserInfo user = UserInfo.getInstance();
        user.setUserName("zhangsan");
        user.setToken("tok-1");
        // The unit id is set so the test can check that logout keeps it.
        user.setSchoolid("1");
        page.saveData("bxdh", "BX-001");
        File webCache = new File(aty.getCacheDir(), "WebView/x");
        // mkdirs returns true only when it creates the directory, so the same check at the second
        // use also proves that the whole WebView directory was removed, not just the file.
        assertTrue(webCache.getParentFile().mkdirs() && webCache.createNewFile());
        // A successful logout clears the token and the saved page data, deletes the web cache,
        // reloads the start page and starts MainWebActivity again.
        assertEquals("success", page.delUserinfo());
        assertEquals("", user.getToken());
        assertEquals("1", user.getSchoolid());
        assertFalse(webCache.exists());
        page.getData("bxdh");
        assertEquals("javascript:setData(\"bxdh\",\"\")", evaluated());
        assertEquals(RequestCode.webUrl(), loaded());
        assertEquals(MainWebActivity.class.getName(), started().getComponent().getClassName());

        assertTrue(webCache.getParentFile().mkdirs() && webCache.createNewFile());
        // clearCache on its own also removes the web cache.
        page.clearCache();
        assertFalse(webCache.exists());
    }

    @Test
    public void printsThePage() throws Exception {
        // The print call goes through the bridge, then idling runs its main-thread part, which
        // hands one job to the print service.
        TestBackend.bridge(page::createWebPrintJob);
        ShadowLooper.idleMainLooper();
        assertEquals(1, Printer.jobs.size());
        assertEquals(aty.getString(R.string.app_name) + " Document", Printer.jobs.get(0)[0]);
    }

    @Test
    public void downloadsAndPrintsAPdf() throws Exception {
        // The JSON's url field names the file to fetch; the app downloads it in the background,
        // then prints it.
        page.downloadData("{\"url\":\"" + RequestCode.url("/app/files/salary-2026-11.pdf") + "\"}");
        TestBackend.await(() -> !Printer.jobs.isEmpty());
        // The progress dialog is closed once the job has been handed to printing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        MyPrintAdapter adapter = (MyPrintAdapter) Printer.jobs.get(0)[1];
        PrintAttributes attrs = new PrintAttributes.Builder().build();
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Calls onLayout directly, with null old attributes and extras, to read the document info
        // the adapter reports.
        adapter.onLayout(null, attrs, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                info[0] = i;
            }
        }, null);
        assertEquals("salary-2026-11.pdf", info[0].getName());
        // The download is saved under files/Download with the URL's last path segment as its name.
        File out = new File(aty.getFilesDir(), "Download/salary-2026-11.pdf");
        String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII);
        // Read as ASCII to check the PDF header and one line of known text in the file.
        assertTrue(printed.startsWith("%PDF") && printed.contains("Net pay: 7050.00"));
        // the download's thread ends once it has handed the file on
        TestBackend.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "download".equals(t.getName())));
    }

    @Test
    public void downloadWithoutUrlTellsTheUser() throws Exception {
        page.downloadData("{\"url\":\"\"}");
        // An empty url is rejected at once with a toast, before any download starts.
        assertEquals("未发现下载文档", TestBackend.toast());
        TestBackend.bridge(() -> page.downloadData("{\"url\":\"" + RequestCode.url("/app/files/none.pdf") + "\"}"));
        // A file the backend does not have ends with a failure toast, the dialog closed and
        // nothing printed.
        TestBackend.await(() -> "文件下载失败".equals(TestBackend.toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Printer.jobs.isEmpty());
    }

    @Test
    public void alipayUrlGoesToAlipay() {
        page.alipayURL("alipays://platformapi/startapp?appId=20000067");
        // A URL in this scheme is handed to the system as an ACTION_VIEW intent with the URL as
        // its data.
        Intent next = started();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("alipays://platformapi/startapp?appId=20000067", next.getDataString());
    }
}
