/*
 * Exercises the push receivers under Robolectric. send broadcasts a push event of a given type,
 * with an optional extra, to the app's own package, idles the main looper and returns any activity
 * it started. The tests cover push starting after the splash consent, event types with and without
 * payloads, opening notifications of each kind, MixPush clicks and pass-through, an empty Huawei
 * token, MainActivity routing push extras, and the registration ids sent to the backend for two
 * makers. Tests that use the backend stop it in finally.
 */
package com.bradatro.htzhcw.bdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bradatro.htappfuture.mixpush.MyMixPushReceiver;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.even.NotifyUpdateEvent;
import com.bradatro.htzhcw.mixpush.PushTagUtils;
import com.bradatro.htzhcw.ui.activity.LoginAty;
import com.bradatro.htzhcw.ui.activity.MainActivity;
import com.bradatro.htzhcw.ui.activity.MsgDetailAty;
import com.bradatro.htzhcw.ui.activity.SplashActivity;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.mixpush.core.MixPushClient;
import com.mixpush.core.MixPushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.Map;

import backend.Backend;

/** Baidu push and MixPush: starting after consent, each broadcast, opening notifications, reg ids per maker. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent send(int type, String extra) {
        // setPackage limits delivery to this app's receivers.
        Intent event = new Intent("com.baidu.techain.push.action.PUSH_EVENT").setPackage(app.getPackageName());
        event.putExtra("event_type", type);
        if (extra != null) event.putExtra("extra", extra);
        app.sendBroadcast(event);
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the oldest started intent off the queue and returns null
        // when the event opened nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void consentStartsBaiduPushAndMixPush() {
        // A click on tv_right_btn in the splash is taken as consent, and the intent it starts is
        // then set up as LoginAty.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_right_btn).performClick();
        Robolectric.buildActivity(LoginAty.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Idling lets posted push start-up work run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(UserInfo.getInstance().getPushId().isEmpty());
        assertTrue(MixPushClient.getInstance().getPushReceiver() instanceof MyMixPushReceiver);
    }

    @Test
    public void eachEventTypeWithAndWithoutExtras() {
        // APP.num is compared before and after; of these events only the type 4 event naming
        // androidSound is expected to raise it, by one.
        int before = APP.num;
        for (int type = 1; type <= 5; type++) {
            // Without extras, no type from 1 to 5 may start an activity, not even type 5, which
            // opens screens when it has a payload.
            assertNull(send(type, null));
        }
        assertNull(send(3, "{\"content\":\"hi\"}"));
        // the host's media player knows the app's raw sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                + app.getPackageName() + "/raw/customsound")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertNull(send(4, "{\"androidSound\":\"customsound\"}"));
        assertEquals(before + 1, APP.num);
        // A sticky NotifyUpdateEvent must have been posted; removing it also keeps it from
        // reaching later EventBus users in the process.
        assertNotNull(EventBus.getDefault().removeStickyEvent(NotifyUpdateEvent.class));
    }

    @Test
    public void openedNotificationOfEachKind() {
        // The url of a link payload reaches the started intent inside its "bundle" extra.
        Intent link = send(5, "{\"pushType\":\"link\",\"url\":\"/htAppWeb2/notice.html\"}");
        assertEquals("/htAppWeb2/notice.html", link.getBundleExtra("bundle").getString("url"));
        // A non-empty msgId opens MainWebActivity with the id in the bundle extra.
        Intent msg = send(5, "{\"msgId\":\"m7\"}");
        assertEquals(MainWebActivity.class.getName(), msg.getComponent().getClassName());
        assertEquals("m7", msg.getBundleExtra("bundle").getString("msgId"));
        // An empty msgId with a pushedProjectSource opens MsgDetailAty instead, with the source as
        // a plain string extra.
        Intent detail = send(5, "{\"msgId\":\"\",\"pushedProjectSource\":\"oa\"}");
        assertEquals(MsgDetailAty.class.getName(), detail.getComponent().getClassName());
        assertEquals("oa", detail.getStringExtra("source"));
        // Any other JSON, and also text that is not JSON, still opens MainWebActivity; for JSON
        // the raw extra is forwarded unchanged.
        Intent other = send(5, "{\"title\":\"t\"}");
        assertEquals(MainWebActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("{\"title\":\"t\"}", other.getStringExtra("extra"));
        assertEquals(MainWebActivity.class.getName(), send(5, "not json").getComponent().getClassName());
    }

    @Test
    public void mixPushClickOpensAppAndPassThroughIsTaken() {
        // initBindService is called first, because the clicks below go through the client's
        // registered receivers.
        APP.initBindService();
        MixPushClient client = MixPushClient.getInstance();
        // A click without a payload, and one whose payload has no url, both open MainActivity; a
        // payload with a url passes it on as the url extra of the started intent.
        client.getPushReceiver().onNotificationMessageClicked(app, new MixPushMessage("mi", "t", "c", null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MixPushMessage payload = new MixPushMessage("mi", "t", "c", "{\"title\":\"t\"}");
        client.getPushReceiver().onNotificationMessageClicked(app, payload);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        client.getPushReceiver().onNotificationMessageClicked(app, new MixPushMessage("mi", "t", "c", "{\"url\":\"/htAppWeb2/notice.html\"}"));
        assertEquals("/htAppWeb2/notice.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // The pass-through message is only checked not to throw.
        client.getPassThroughReceiver().onReceiveMessage(app, payload);
    }

    @Test
    public void emptyHuaweiTokenKeepsRegId() throws Exception {
        UserInfo.getInstance().setRegId("r1");
        // The EMUI property makes the build look like a Huawei device to getHuaweiToken.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
        PushTagUtils.getInstance().getHuaweiToken(app);
        // The token lookup runs on a thread whose class is nested in PushTagUtils; joining every
        // such thread waits for it before the check.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == PushTagUtils.class) t.join();
        }
        assertEquals("r1", UserInfo.getInstance().getRegId());
    }

    /**
     * Fills UserInfo as logged-in user u1001, past the first-open step; user() later looks up the
     * backend record by this id.
     */
    private void logIn() {
        UserInfo u = UserInfo.getInstance();
        u.setFirstopen("no");
        u.setUserId("u1001");
        u.setRybh("1001");
        u.setSchoolid("1");
        u.setSchoolName("东城财务中心");
    }

    @Test
    public void mainActivityRoutesPushExtras() throws Exception {
        Backend backend = TestBackend.start();
        try {
            logIn();
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            // newIntent delivers extras to a running MainActivity. A "message" extra with a url
            // opens MsgDetailAty, and a url alone starts a screen that carries that url.
            c.newIntent(new Intent().putExtra("message", "message").putExtra("url", "/msg/1"));
            Intent detail = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(MsgDetailAty.class.getName(), detail.getComponent().getClassName());
            c.newIntent(new Intent().putExtra("url", "/htAppWeb2/notice.html"));
            Intent web = shadowOf(c.get()).getNextStartedActivity();
            assertEquals("/htAppWeb2/notice.html", web.getStringExtra("url"));
            // a tap that starts the app: the extras come with the intent that creates it
            MainActivity fresh = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).putExtra("message", "message").putExtra("url", "/msg/2")).setup().get();
            assertEquals(MsgDetailAty.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
        } finally {
            backend.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> user(Backend b) {
        try {
            Method find = Backend.class.getDeclaredMethod("find", String.class, String.class, String.class);
            find.setAccessible(true);
            return (Map<String, Object>) find.invoke(b, "users", "userid", "u1001");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loginOnXiaomiAndHuaweiSendsRegId() throws Exception {
        Backend backend = TestBackend.start();
        try {
            logIn();
            // The maker is set before initBindService so that the call sees it; pushType "1" is
            // expected for xiaomi and "2" for huawei.
            ShadowBuild.setManufacturer("xiaomi");
            APP.initBindService();
            Robolectric.buildActivity(MainActivity.class).setup();
            String mi = MiPushClient.getRegId(app);
            // The registration reaches the backend from a network thread, so await idles the
            // looper until the stored record shows the Xiaomi id.
            TestBackend.await(() -> mi.equals(user(backend).get("regId")));
            assertEquals("1", user(backend).get("pushType"));
            assertEquals(mi, UserInfo.getInstance().getRegId());

            // The stored id is cleared first, so the final check compares against the id the
            // Huawei login stored.
            UserInfo.getInstance().setRegId("");
            ShadowBuild.setManufacturer("huawei");
            APP.initBindService();
            Robolectric.buildActivity(MainActivity.class).setup();
            TestBackend.await(() -> "2".equals(user(backend).get("pushType")));
            assertEquals(UserInfo.getInstance().getRegId(), user(backend).get("regId"));
        } finally {
            backend.stop();
        }
    }
}
