/*
 * Drives the web page's CFCA signing bridge end to end under Robolectric against a fake backend
 * that is started fresh for each test. A user logs in through the real login screen, a web module
 * activity is built, and the page's FunctionImpl is called the way the page would call it. Each
 * step then waits for one of three things: the matching dialog, the PIN screen the bridge started,
 * or the script the activity last evaluated on its WebView. The confirmations must therefore come
 * in the order the bridge asks for them. The static login helpers are shared with WxTest.
 */
package com.bradatro.htzhcw.lml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.ui.activity.LoginAty;
import com.bradatro.htzhcw.ui.activity.cfca.CheckPasswordAty;
import com.bradatro.htzhcw.ui.activity.cfca.InputPasswordAty;
import com.bradatro.htzhcw.ui.web.MainWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/** The page's CFCA signing (issue 9 a): certificate download, PIN screens, signature and its check. */
@RunWith(RobolectricTestRunner.class)
public class CfcaSignTest {
    /**
     * Signer JSON handed to the bridge. The text to sign sits under "data". The first test cuts
     * everything from ",\"data\"" onward to get a signer with nothing to sign, and the second test
     * swaps a substring of the ID number to get another holder.
     */
    static final String SIGNER = "{\"name\":\"张三\",\"idType\":\"0\",\"idNo\":\"110101199001011234\","
            + "\"phoneNo\":\"13800000001\",\"data\":{\"usePIN\":\"1\",\"text\":\"报销单 42\"}}";
    private Backend backend;
    private MainWebActivity web;

    @Before
    public void setUp() throws Exception {
        // A new backend for every test, stopped in tearDown, so server state from one test never
        // reaches the next.
        backend = TestBackend.start();
        // granted earlier (CFCAImpl asks for it to name the device)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in through LoginAty (unit 0 or 1 of the list) and opens a web module. */
    static MainWebActivity loginAndOpenWeb(String user, String pwd, int unit) throws Exception {
        // Logging in first means UserInfo already holds the user and unit when the web activity is
        // built; setup() runs it through create, start and resume.
        login(user, pwd, unit);
        return Robolectric.buildActivity(MainWebActivity.class).setup().get();
    }

    static void login(String user, String pwd, int unit) throws Exception {
        // Stores the same "no" the consent screen stores on accept (see StartAndLoginTest), so the
        // app behaves as if consent was already given.
        UserInfo.getInstance().setFirstopen("no");
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        Spinner units = login.findViewById(R.id.spSchool);
        // The unit list arrives asynchronously from the backend. Selecting by index before both
        // entries are in would select nothing.
        TestBackend.await(() -> units.getCount() == 2);
        units.setSelection(unit);
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login is detected by LoginAty finishing itself.
        TestBackend.await(login::isFinishing);
    }

    static String js(MainWebActivity web) {
        // Returns "" instead of null before any script has run, so callers can use startsWith and
        // contains directly while polling.
        String s = shadowOf(web.getWebView()).getLastEvaluatedJavascript();
        return s == null ? "" : s;
    }

    /** Clicks the confirm button of the dialog that shows the text. */
    private void confirmDialog(String text) throws Exception {
        // Matches the dialog by its exact content text, not just by being the latest one showing,
        // so an earlier dialog that is still up is never confirmed by mistake.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Fills the PIN screen the bridge started and hands its answer back to the web page's activity. */
    private void enterPin(Class<? extends Activity> screen, String... pins) throws Exception {
        // The one-slot array keeps the matching intent across polls. getNextStartedActivity
        // consumes each intent, so unrelated starts popped along the way are simply dropped.
        Intent[] started = new Intent[1];
        TestBackend.await(() -> {
            Intent next = shadowOf(web).getNextStartedActivity();
            if (next != null && screen.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });
        Activity pinScreen = Robolectric.buildActivity(screen, started[0]).setup().get();
        // The PIN screen is read by position. Child 0 of the content view is a LinearLayout; its
        // children 1 to n are the PIN fields in order, and its last child is a row whose first
        // child is the confirm button.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) pinScreen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < pins.length; i++) ((EditText) root.getChildAt(1 + i)).setText(pins[i]);
        ((LinearLayout) root.getChildAt(root.getChildCount() - 1)).getChildAt(0).performClick();
        assertTrue(pinScreen.isFinishing());
        // Separately built activities don't exchange results in Robolectric, so the PIN screen's
        // result code and intent are delivered to the web activity by hand, against the intent it
        // started.
        shadowOf(web).receiveResult(started[0], shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
    }

    @Test
    public void newUserDownloadsCertificateSetsPinSignsAndVerifies() throws Exception {
        web = loginAndOpenWeb("zhangsan", "123456", 0);
        FunctionImpl page = web.getFunctionImpl();

        // With no certificate the bridge offers a download, then reports success, then pushes
        // setDN(...) to the page carrying the certificate details, including notAfter.
        page.signMessageWithBusinessMessage(SIGNER);
        confirmDialog("您尚未下载证书，是否现在下载？");
        confirmDialog("下载证书成功!");
        TestBackend.await(() -> js(web).startsWith("javascript:setDN("));
        assertTrue(js(web).contains("notAfter"));

        // The certificate now exists but no PIN is set, so the bridge offers to set one. Both
        // entries give the same PIN, and signing then completes.
        page.signMessageWithBusinessMessage(SIGNER);
        confirmDialog("您尚未设置PIN码，是否现在设置？");
        enterPin(InputPasswordAty.class, "246810", "246810");
        TestBackend.await(() -> js(web).startsWith("javascript:signMessageWithBusinessMessage_callBack("));
        String answer = js(web);
        // The callback argument is a quoted JSON string, taken from between "('" and the last
        // "')". A state of "1" means signed, and result holds the signature that the verification
        // below reuses.
        JSONObject signed = new JSONObject(answer.substring(answer.indexOf("('") + 2, answer.lastIndexOf("')")));
        assertEquals("1", signed.getString("state"));

        // a page opened later checks the signature with the unit's signing service
        MainWebActivity fresh = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        // Verification gets the exact data string that was signed plus the signature. Changing the
        // text from 42 to 43 must turn success into failure.
        JSONObject verify = new JSONObject().put("data", "{\"usePIN\":\"1\",\"text\":\"报销单 42\"}").put("result", signed.getString("result"));
        TestBackend.bridge(() -> fresh.getFunctionImpl().verifyP7Sign(verify.toString()));
        TestBackend.await(() -> js(fresh).startsWith("javascript:verifyP7Sign_callBack("));
        assertTrue(js(fresh), js(fresh).contains("验签成功"));
        verify.put("data", "{\"usePIN\":\"1\",\"text\":\"报销单 43\"}");
        TestBackend.bridge(() -> fresh.getFunctionImpl().verifyP7Sign(verify.toString()));
        TestBackend.await(() -> js(fresh).contains("验签失败"));

        // a wrong PIN is refused
        page.signMessageWithBusinessMessage(SIGNER);
        // The PIN is set now, so the one-field check screen appears. 111111 is not the stored
        // 246810, so the answer has state "0" and a PIN error.
        enterPin(CheckPasswordAty.class, "111111");
        TestBackend.await(() -> js(web).contains("\"state\":\"0\""));
        assertTrue(js(web), js(web).contains("PIN码错误"));
        // a signer without data: the page hears there is nothing to sign
        TestBackend.bridge(() -> page.signMessageWithBusinessMessage(SIGNER.substring(0, SIGNER.indexOf(",\"data\"")) + "}"));
        TestBackend.await(() -> js(web).contains("签名原文为空"));
    }

    @Test
    public void pageGetsCertificatePublicKeyDownloadingOneFirst() throws Exception {
        web = loginAndOpenWeb("zhangsan", "123456", 0);
        FunctionImpl page = web.getFunctionImpl();
        // Replacing "1234" changes the tail of the ID number, giving a holder who has no
        // certificate yet.
        String signer = SIGNER.replace("1234", "5678"); // a holder the HKE service has no certificate for yet
        TestBackend.bridge(() -> page.getCertPublicKey(signer));
        confirmDialog("您尚未下载证书，是否现在下载？");
        confirmDialog("下载证书成功!");
        TestBackend.await(() -> js(web).startsWith("javascript:setDN("));

        TestBackend.bridge(() -> page.getCertPublicKey(signer));
        // After the download, the key arrives through GetYZTPublicKey_callBack. "MII" is how
        // base64 DER-encoded keys usually begin.
        TestBackend.await(() -> js(web).startsWith("javascript:GetYZTPublicKey_callBack('MII"));
        String key = js(web);
        // stored now: a fresh page gets it at once
        MainWebActivity fresh = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        TestBackend.bridge(() -> fresh.getFunctionImpl().getCertPublicKey(signer));
        // A single idle of the main looper, with no await, shows that the stored key comes back
        // without waiting on the backend.
        ShadowLooper.idleMainLooper();
        assertEquals(key, js(fresh));
    }

    @Test
    public void unitWithoutServiceAddressGetsItsMessage() throws Exception {
        web = loginAndOpenWeb("lisi", "abc123", 1);
        web.getFunctionImpl().signMessageWithBusinessMessage(SIGNER);
        // Unit 1 has no signing service address, so the bridge toasts and tells the page to cancel
        // its loading state instead of signing.
        TestBackend.await(() -> "当前没配置云证通服务地址".equals(TestBackend.toast()));
        TestBackend.await(() -> js(web).equals("javascript:cancel_loading()"));
    }
}
