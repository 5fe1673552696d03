/*
 * Checks the WeChat and QQ bridges of the web page and the home tab without the real apps
 * installed. WeChat is faked by installing a package named com.tencent.mm, signed with the
 * signature the SDK checks for, plus a ContentProvider under the SDK's authority. That provider
 * records the path and selection arguments of the last query, which is how each SDK request is
 * observed. WeChat's reply is replayed through the SDK's own MMessageActV2, so it reaches
 * WXEntryActivity the way a real reply would. The fake backend is restarted for each test.
 */
package com.bradatro.htzhcw.lml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.ui.activity.MainActivity;
import com.bradatro.htzhcw.utils.RequestCode;

import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.SPUtils;
import com.bradatro.htzhcw.wxapi.WXEntryActivity;
import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

import backend.Backend;

/** WeChat invoice and mini programs, the QQ mini app (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class WxTest {
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** WeChat's side of the SDK: the requests it gets through its content provider. */
    public static class WeChat extends ContentProvider {
        /**
         * Static so tests can read what the SDK sent to the provider instance Robolectric created.
         * installWeChat clears uri, so a null afterwards means no request went out.
         */
        static Uri uri;
        static String[] args;

        @Override public boolean onCreate() { return true; }
        /**
         * Records the request and hands back no cursor; the tests only need to see the request
         * itself.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { uri = u; args = a; return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Installs WeChat (its package, signed as the WeChat SDK expects). */
    private void installWeChat() throws Exception {
        // Reads the SDK's private expected signature by reflection, so the fake package passes the
        // SDK's check without copying the value into the test.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        WeChat.uri = null;
        // Registers the recorder under the authority the SDK queries.
        Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
    }

    @Test
    public void invoiceCardsNeedWeChatThenWeChatsAnswerReachesThePage() throws Exception {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        web.getFunctionImpl().getWxfp();
        // Without WeChat the bridge only toasts, yet a ticket is stored in SPUtils anyway. That
        // ticket is reused below to recompute the card sign.
        TestBackend.await(() -> "当前手机未安装微信".equals(TestBackend.toast()));
        String ticket = SPUtils.getInstance(app).getString("ticket");
        assertFalse(ticket.isEmpty());

        installWeChat();
        web.getFunctionImpl().getWxfp();
        TestBackend.await(() -> WeChat.uri != null);
        assertEquals("/chooseCardFromWX", WeChat.uri.getPath());
        String[] a = WeChat.args; // appId, locationId, signType, cardSign, timeStamp, nonceStr, cardId, cardType
        assertEquals("INVOICE", a[7]);
        // Rebuilds the sign from the stored ticket, the app key, and the timestamp and nonce
        // actually sent, so the test never depends on their values.
        String[] signed = {ticket, RequestCode.WXAppKey, a[4], a[5], "INVOICE"};
        Arrays.sort(signed); // WeChat's card sign: SHA1 of the values in dictionary order
        assertEquals(WXImpl.encryptToSHA(String.join("", signed)), a[3]);

        // WeChat answers with the two invoices the user chose, as WeChat delivers it
        ChooseCardFromWXCardPackage.Resp chosen = new ChooseCardFromWXCardPackage.Resp();
        // The two invoices the user picked, each carrying this app's app_id.
        chosen.cardItemList = "[{\"card_id\":\"pInv1\",\"encrypt_code\":\"c1\",\"app_id\":\"" + RequestCode.WXAppKey
                + "\"},{\"card_id\":\"pInv2\",\"encrypt_code\":\"c2\",\"app_id\":\"" + RequestCode.WXAppKey + "\"}]";
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.bundle = new Bundle();
        chosen.toBundle(answer.bundle);
        // Sending from a context that reports com.tencent.mm as its package makes the message
        // appear to come from WeChat; targetPkgName routes it to this app.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.tencent.mm"; }
        }, answer);
        Intent delivered = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(WXEntryActivity.class.getName(), delivered.getComponent().getClassName());
        // The entry activity handles the reply and finishes during create. The page update is
        // posted, so the looper is idled before checking.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, delivered).create().get().isFinishing());
        ShadowLooper.idleMainLooper();
        // The page receives the card list as a JSON-quoted string through loadUrl, which is why
        // the last loaded URL is checked rather than evaluated script.
        assertEquals("javascript:setWxfpResult(" + JSON.toJSONString(chosen.cardItemList) + ")",
                shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void miniProgramFromPage() throws Exception {
        installWeChat();
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        // The launch happens synchronously, so WeChat.uri is set at once with no waiting.
        web.getFunctionImpl().vxApplet("{\"userName\":\"gh_0000000000a1\",\"path\":\"pages/index/index\",\"miniProgramType\":\"0\"}");
        assertEquals("/launchWXMiniprogram", WeChat.uri.getPath());
        // Only the first 58 characters of the printed arguments are compared: app id, user name,
        // path and program type. The rest is not checked.
        assertEquals("[wx0000000000000000, gh_0000000000a1, pages/index/index, 0", Arrays.toString(WeChat.args).substring(0, 58));
    }

    /** The 云票据管家 tile of the home tab opens its mini program (by10, by9, by8 of the unit's menu). */
    @Test
    public void billTileOpensMiniProgramOnlyWithItsValues() throws Exception {
        installWeChat();
        // Unit 0's menu carries the tile's mini program values; the path reaches WeChat with a
        // unit query appended.
        clickBillTile("zhangsan", "123456", 0);
        assertEquals("/launchWXMiniprogram", WeChat.uri.getPath());
        assertEquals("gh_0000000000a1", WeChat.args[1]);
        assertEquals("pages/index/index?unit=1", WeChat.args[2]);

        WeChat.uri = null;
        // Clears the first user's id before the second login.
        UserInfo.getInstance().setUserId("");
        clickBillTile("lisi", "abc123", 1); // its unit has no mini program values: nothing happens
        // For a unit without mini program values, no request reaches the provider.
        assertNull(WeChat.uri);
    }

    private void clickBillTile(String user, String pwd, int unit) throws Exception {
        CfcaSignTest.login(user, pwd, unit);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.recycview);
        View[] tile = new View[1];
        // The menu fills asynchronously, so each poll rescans the bound tiles until one is
        // labelled 云票据管家.
        TestBackend.await(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView label = menu.getChildAt(i).findViewById(R.id.label);
                if ("云票据管家".contentEquals(label.getText())) tile[0] = menu.getChildAt(i);
            }
            return tile[0] != null;
        });
        tile[0].performClick();
    }

    @Test
    public void qqMiniApp() throws Exception {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        // Without QQ the bridge only toasts. setQQInstalledForTest makes the SDK report QQ as
        // present; the launch then reaches the SDK, and the toast repeats the SDK's own error
        // text.
        web.getFunctionImpl().qqApplet();
        assertEquals("您当前设备未安装QQ，请先去应用市场下载", TestBackend.toast());
        Tencent.setQQInstalledForTest(true);
        web.getFunctionImpl().qqApplet();
        assertEquals("start miniapp failed. error:-4 小程序ID不是数字；", TestBackend.toast());
    }
}
