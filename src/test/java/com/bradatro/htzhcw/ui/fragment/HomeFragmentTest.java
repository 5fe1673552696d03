/*
 * Robolectric tests drive MainActivity's home tab against a local backend that is started before
 * each test and stopped after it. setUp writes a logged-in user of unit "1" into the shared
 * UserInfo singleton and zeroes the static unread count. open() then builds the screen and waits
 * until the backend has filled both the tile grid and that count. Each test idles the main looper
 * and lays the grid out at a fixed size so that its child views exist, then finds tiles by their
 * label text. tearDown destroys the activity first and only then stops the backend.
 */
package com.bradatro.htzhcw.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.ui.activity.MainActivity;
import com.bradatro.htzhcw.ui.activity.MessageAty;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.RequestCode;
import com.kongzue.baseokhttp.JsonRequest;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zhouwei.mzbanner.MZBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** The home tab inside MainActivity after a login as zhangsan of 东城财务中心. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Not final, because updateDialogOnlyForANewerVersion stops this backend and starts a new one
     * with changed data partway through a test.
     */
    private Backend backend;
    /**
     * Stays null until open() runs; close() checks for null so tests that never open the screen
     * still tear down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The home tile RecyclerView, looked up again on every open() because each activity has its
     * own.
     */
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // UserInfo is a process-wide singleton, so every test must set the identity here; the unit
        // id "1" and its name decide which tiles and header text the assertions expect.
        UserInfo u = UserInfo.getInstance();
        u.setFirstopen("no");
        u.setUserId("u1001");
        u.setUserName("zhangsan");
        u.setRybh("1001");
        u.setSchoolid("1");
        u.setSchoolName("东城财务中心");
        // The static count survives between tests; resetting it to 0 makes open()'s wait on
        // unReadNum > 0 depend on this test's own fetch rather than a count left by the previous
        // test.
        HomeFragment.unReadNum = 0;
    }

    @After
    public void tearDown() {
        close();
        backend.stop();
    }

    /** Destroys the screen, so its fragment leaves EventBus (static across tests). */
    private void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open() throws Exception {
        // setup() runs create, start and resume, so the home fragment is attached and has sent its
        // requests before the wait below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        grid = main.findViewById(R.id.recycview);
        // Tiles and unread count come back separately, so both are waited for; the badge test
        // reads the count as "5" straight after open().
        TestBackend.await(() -> grid.getAdapter().getItemCount() > 0 && HomeFragment.unReadNum > 0);
        settle();
    }

    /** Lets the refresh header's animations run, then lays out the grid. */
    private void settle() {
        // Idling five seconds of looper time runs the delayed tasks posted by the refresh header
        // without waiting in real time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        layout();
    }

    private void layout() {
        // A RecyclerView only creates child views during layout; measuring and laying out at
        // exactly 1080x1600 binds enough tiles for tile() and labels() to see all of them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
    }

    /**
     * Linear search over the laid-out children only, so it must run after layout(); a missing
     * label fails the test with an AssertionError that names the label.
     */
    private View tile(String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (label.equals(((TextView) v.findViewById(R.id.label)).getText().toString())) return v;
        }
        throw new AssertionError("no tile " + label);
    }

    /**
     * Joins labels in child order with single spaces and trims the trailing one, e.g. children
     * "a", "b", "c" give "a b c".
     */
    private String labels() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            s.append(((TextView) grid.getChildAt(i).findViewById(R.id.label)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    /**
     * Depth-first, pre-order search for the first TextView whose full text equals the given text;
     * returns null when none matches, so callers can assert on the result or click it directly.
     */
    private static TextView row(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = row(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void showsUnitTilesBannerAndUnreadBadge() throws Exception {
        open();
        // The order is the order of the tile list the backend returns for unit 1.
        assertEquals("信息通知 网上报销 工资查询 项目查询 云票据管家 身份切换", labels());
        assertEquals("(东城财务中心)", ((TextView) main.findViewById(R.id.tvSchoolName)).getText().toString());
        // Only the notification tile shows the badge with the count; other tiles keep it GONE.
        View badge = tile("信息通知").findViewById(R.id.rlUnRead);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", ((TextView) badge.findViewById(R.id.tvUnreadNum)).getText().toString());
        assertEquals(View.GONE, tile("网上报销").findViewById(R.id.rlUnRead).getVisibility());
        // The cast relies on the banner's first child being its ViewPager; the page count is read
        // from that pager's adapter.
        ViewPager pages = (ViewPager) ((MZBannerView<?>) main.findViewById(R.id.banner)).getChildAt(0);
        // Banner pages arrive after the tiles, so they get their own wait; two pages are expected
        // for this user.
        TestBackend.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        assertTrue(UserInfo.getInstance().getMkdzall().contains("\"label\":\"身份切换\""));
    }

    @Test
    public void pullToRefreshAsksAgainAndOfflineStopsWithMessage() throws Exception {
        open();
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh);
        // Clearing the stored tile JSON lets the wait below detect that the refresh really fetched
        // it again.
        UserInfo.getInstance().setMkdzall("");
        refresh.autoRefresh();
        // One second of looper time lets autoRefresh start its header animation and trigger the
        // load.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestBackend.await(() -> !UserInfo.getInstance().getMkdzall().isEmpty());
        settle();
        // None means the refresh has finished and the header has gone back to rest.
        assertEquals(RefreshState.None, refresh.getState());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh below takes its offline branch.
        shadowOf(cm).setActiveNetworkInfo(null);
        UserInfo.getInstance().setMkdzall("");
        refresh.autoRefresh();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("获取数据失败，请检查您的网络状态", TestBackend.toast());
        assertEquals(RefreshState.None, refresh.getState());
        // The stored tiles stay empty, which shows that no request refilled them while offline.
        assertEquals("", UserInfo.getInstance().getMkdzall());
    }

    @Test
    public void expiredLoginKeepsStoredTilesAndShowsBannerPlaceholder() throws Exception {
        open();
        // the same user logs in on another device: this one's session is no longer valid
        String[] other = new String[1];
        JsonRequest.POST(main, RequestCode.url("/app/login"),
                "{\"schoolid\":\"1\",\"userName\":\"zhangsan\",\"pwd\":\"123456\"}", (r, e) -> other[0] = r);
        TestBackend.await(() -> other[0] != null);
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh);
        refresh.autoRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A refresh on the stale session makes the app report an expired login.
        TestBackend.await(() -> "登录已失效，请重新登录".equals(TestBackend.toast()));
        ViewPager pages = (ViewPager) ((MZBannerView<?>) main.findViewById(R.id.banner)).getChildAt(0);
        // After the failed fetch the banner falls back to a single page.
        TestBackend.await(() -> pages.getAdapter().getCount() == 1);
        settle();
        assertEquals(RefreshState.None, refresh.getState());
        // The tiles are still those stored before, not cleared by the failed refresh.
        assertEquals("信息通知 网上报销 工资查询 项目查询 云票据管家 身份切换", labels());
    }

    @Test
    public void tilesOpenByLabel() throws Exception {
        open();
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // caused by the click just before it.
        tile("信息通知").performClick();
        assertEquals(MessageAty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tile("网上报销").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), web.getComponent().getClassName());
        // A web tile opens MainWebActivity with a module URL built from the tile, and its label is
        // saved on UserInfo.
        assertEquals("http://127.0.0.1:18090/htAppWeb2/module.html?m=wsbx", web.getStringExtra("url"));
        assertEquals("网上报销", UserInfo.getInstance().getMkmz());

        // WeChat is not installed under Robolectric: the mini program is not launched
        tile("云票据管家").performClick();
        assertEquals("当前手机未安装微信", TestBackend.toast());
        // Null shows that nothing was started after the failed launch.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void identitySwitchShowsTheOtherUnitsTilesAndMovesPushTagAndAlias() throws Exception {
        APP.initBindService();
        open();
        tile("身份切换").performClick();
        // The identity list comes from the backend, so the dialog appears only after its answer.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog pop = ShadowDialog.getLatestDialog();
        View rows = pop.getWindow().getDecorView();
        // Choosing the unit the user is already in changes nothing and only shows a toast.
        row(rows, "东城财务中心").performClick();
        assertEquals("您当前身份已经是\n东城财务中心", TestBackend.toast());

        tile("身份切换").performClick();
        // Waits by identity for a dialog other than the first one, since the first is still the
        // latest until the new one shows.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != pop);
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "南岭财务中心").performClick();
        // Switching units logs in as that unit's user; u3602 is the id the backend gives for unit
        // 36.
        TestBackend.await(() -> "u3602".equals(UserInfo.getInstance().getUserId()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The header text is updated later on the main thread, so it is polled rather than read
        // once.
        TestBackend.await(() -> "(南岭财务中心)".equals(((TextView) main.findViewById(R.id.tvSchoolName)).getText().toString()));
        settle();
        // Unit 36 has its own, shorter tile list.
        assertEquals("信息通知 业务审批 发票助手 云票据管家 身份切换", labels());
        assertEquals("36", UserInfo.getInstance().getSchoolid());
        // After the switch the push tag is the new unit id, and the alias is built as schoolid,
        // underscore, then 3602, e.g. "36" + "_" + "3602".
        assertEquals("[36]", TestBackend.pushed("tags").toString());
        assertEquals("36_3602", TestBackend.pushed("alias"));
    }

    @Test
    public void viewMadeAgainWhileTheFragmentStaysStillGetsTheBanner() throws Exception {
        open();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment home = fm.getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get();
        // Detaching destroys the fragment's view but keeps the instance; attaching makes a new
        // view, which must get the banner again without a new fragment.
        fm.beginTransaction().detach(home).commitNow(); // as on a back stack
        fm.beginTransaction().attach(home).commitNow();
        // Uses home.getView(), because the view found through main before the detach is no longer
        // the current one.
        ViewPager pages = (ViewPager) ((MZBannerView<?>) home.getView().findViewById(R.id.banner)).getChildAt(0);
        TestBackend.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
    }

    @Test
    public void updateDialogOnlyForANewerVersion() throws Exception {
        open();
        // An extra second gives the version check time to answer; no dialog shows because the
        // backend reports the same version, 1.0.0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        // The old screen and backend are stopped before a backend with changed data starts.
        close();
        backend.stop();

        Path data = Files.createTempFile("data", ".json");
        // Copies the backend's data file to a temporary file, changing only buildVersion from
        // 1.0.0 to 1.2.0; the replace needs the exact text with a space after the colon, or
        // nothing changes and the dialog wait below fails.
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8);
        Files.write(data, json.replace("\"buildVersion\": \"1.0.0\"", "\"buildVersion\": \"1.2.0\"")
                .getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
        open();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        // The update dialog shows a row with the new version number in it.
        assertTrue(row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "版本更新(1.2.0)") != null);
    }
}
