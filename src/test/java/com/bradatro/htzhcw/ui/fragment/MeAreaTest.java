/*
 * Robolectric tests cover the me tab, settings, about, contact and password-change screens against
 * a local backend. as() writes the logged-in identity into the shared UserInfo singleton before
 * any screen opens; ischangepwd is "0" for unit "36" and "1" for every other unit. Every activity
 * is built through open(), which records its controller so tearDown can destroy all of them before
 * stopping the backend. The dialog helpers always act on the latest dialog shown, so each step
 * must wait for its dialog before typing. Password changes run as a chain: a phone dialog, a code
 * dialog filled with the code the backend sent, then a new-password dialog.
 */
package com.bradatro.htzhcw.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.blankj.utilcode.util.ClipboardUtils;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.even.SendSmsEvent;
import com.bradatro.htzhcw.ui.activity.AboutUsAty;
import com.bradatro.htzhcw.ui.activity.ContactUsActivity;
import com.bradatro.htzhcw.ui.activity.LoginAty;
import com.bradatro.htzhcw.ui.activity.MainActivity;
import com.bradatro.htzhcw.ui.activity.SettingActivity;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The me tab, settings, about, contact us and the password change (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class MeAreaTest {
    private Backend backend;
    /**
     * Controllers are kept in the order they were opened; settingsPasswordChangeAsksTheCodeOnce
     * relies on this when it uses opened.get(0) to stop the tabs.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy(); // their EventBus subscribers go
        backend.stop();
    }

    /**
     * The intent may be null for a plain start, or an intent captured from another screen so that
     * its extras reach the new activity.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * All fields are overwritten on every call, so a second call inside one test switches identity
     * fully.
     */
    private static void as(String userId, String unit, String unitName, String pwd) {
        UserInfo u = UserInfo.getInstance();
        u.setFirstopen("no");
        u.setUserId(userId);
        // rybh is the user id without its first character, e.g. "u1001" gives "1001"; userId must
        // not be empty.
        u.setRybh(userId.substring(1));
        u.setSchoolid(unit);
        u.setSchoolName(unitName);
        u.setPwd(pwd);
        u.setIschangepwd("36".equals(unit) ? "0" : "1");
    }

    /** The tabs, switched to the me tab. */
    private MainActivity meTab() {
        MainActivity main = open(MainActivity.class, null);
        // Clicking rl_mine switches to the me tab; idling runs the fragment work and requests that
        // this posts.
        main.findViewById(R.id.rl_mine).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Fails the test if no MeFragment exists, i.e. the tab was never switched to.
     */
    private static View me(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) return f.getView();
        }
        throw new AssertionError("no me tab");
    }

    private static MaterialDialog dialog() {
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog d) {
        // Clicks the positive action button directly, so the dialog's own callback runs as it
        // would for a user.
        DialogActionExtKt.getActionButton((MaterialDialog) d, WhichButton.POSITIVE).performClick();
    }

    /** Types into the latest dialog's input and presses its positive button. */
    private static MaterialDialog enter(String text) {
        MaterialDialog d = dialog();
        // The text is set before the click so the callback reads it.
        DialogInputExtKt.getInputField(d).setText(text);
        ok(d);
        return d;
    }

    private static void newPassword(String pwd, String confirm) {
        // Expects the latest dialog to be the new-password dialog, with both fields in its custom
        // view.
        MaterialDialog d = dialog();
        ((EditText) d.findViewById(R.id.new_password)).setText(pwd);
        ((EditText) d.findViewById(R.id.confirm_password)).setText(confirm);
        ok(d);
    }

    /** Sends the SMS code to the user's phone and waits for the code dialog. */
    private static void verifyPhone() throws InterruptedException {
        // The same number is later passed to backend.sms, so the code read back is the one sent
        // for this phone.
        MaterialDialog phone = enter("13800000002");
        // Compares by identity: waits until the latest dialog is no longer the phone dialog, i.e.
        // the code dialog has shown.
        TestBackend.await(() -> dialog() != phone);
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test at that point.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsProfileTogglesAndCopiesTaxNumber() throws Exception {
        as("u1001", "1", "东城财务中心", "123456");
        View me = me(meTab());
        // The profile fills in asynchronously; the phone field is used as the sign that it has
        // arrived.
        TestBackend.await(() -> "13800000001".equals(text(me, R.id.tvPhone)));
        assertEquals("东城财务中心", text(me, R.id.tvCompany));
        // ivRotate flips the card: the tax side shows and the user name hides.
        me.findViewById(R.id.ivRotate).performClick();
        assertEquals(View.VISIBLE, me.findViewById(R.id.rlTax).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.tvUserName).getVisibility());
        me.findViewById(R.id.TaxNum).performClick();
        // Tapping the tax number copies it to the clipboard.
        assertEquals("91330100000000001X", ClipboardUtils.getText().toString());
    }

    @Test
    public void meTabTellsWhenProfileCannotBeFetched() throws Exception {
        // This user id makes the profile request fail, so the tab reports an error instead of
        // showing a profile.
        as("u9999", "1", "东城财务中心", "123456");
        meTab();
        // Looks through every toast shown rather than only the latest, in case another toast
        // follows the error.
        TestBackend.await(() -> ShadowToast.shownToastCount() > 0 && shadowOf(RuntimeEnvironment.getApplication())
                .getShownToasts().stream().anyMatch(t -> "获取数据错误，请稍后再试".equals(TestBackend.textIn(t.getView()))));
    }

    /** The me tab's view made again while the fragment stays (as on a back stack) still asks for the code. */
    @Test
    public void meTabViewMadeAgainStillAsksTheSmsCode() {
        as("u1001", "1", "东城财务中心", "123456");
        FragmentManager fm = meTab().getSupportFragmentManager();
        Fragment me = fm.getFragments().stream().filter(f -> f instanceof MeFragment).findFirst().get();
        fm.beginTransaction().detach(me).commitNow();
        fm.beginTransaction().attach(me).commitNow();
        // The dialog shown before the post is recorded so that a different latest dialog proves
        // the event handler ran.
        Dialog before = ShadowDialog.getLatestDialog();
        // The assertion follows the post at once, so the subscriber must show its dialog during
        // the post, on the new view.
        EventBus.getDefault().post(new SendSmsEvent("13800000001"));
        assertNotSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsEditEmailAndPhoneClearCacheAndAbout() throws Exception {
        as("u1001", "1", "东城财务中心", "123456");
        try (RandomAccessFile f = new RandomAccessFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c"), "rw")) {
            // Makes a 1024 * 1024 byte file in the cache directory, which the settings screen
            // shows as "1.00MB".
            f.setLength(1024 * 1024);
        }
        SettingActivity s = open(SettingActivity.class, null);
        View root = s.getWindow().getDecorView();
        s.findViewById(R.id.rlEmail).performClick();
        enter("new@example.com");
        TestBackend.await(() -> "new@example.com".equals(text(root, R.id.tvEmail)));
        s.findViewById(R.id.rlEmail).performClick();
        // A malformed email is rejected with a toast; no wait is needed because the check runs
        // before any request.
        enter("new@");
        assertEquals("邮箱格式不正确，请重新输入", TestBackend.toast());
        s.findViewById(R.id.rlPhone).performClick();
        enter("13912345678");
        TestBackend.await(() -> "13912345678".equals(text(root, R.id.tvPhone)));
        s.findViewById(R.id.rlPhone).performClick();
        // A number the app treats as invalid is rejected, and the stored phone keeps the earlier
        // value.
        enter("14612345678");
        assertEquals("手机格式不正确，请重新输入", TestBackend.toast());
        assertEquals("13912345678", UserInfo.getInstance().getPhone());

        assertEquals("1.00MB", text(root, R.id.tvFileSize));
        s.findViewById(R.id.rlClear).performClick();
        // Clearing the cache removes every entry in the cache directory, and the size text drops
        // to "0.00MB".
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list().length);
        assertEquals("0.00MB", text(root, R.id.tvFileSize));

        s.findViewById(R.id.rlAboutUs).performClick();
        // The intent the settings screen started is used to build the about screen, so its extras
        // are the real ones.
        AboutUsAty about = open(AboutUsAty.class, shadowOf(s).getNextStartedActivity());
        assertEquals("版本 1.0.0", text(about.getWindow().getDecorView(), R.id.tvVersion));
        about.findViewById(R.id.tvYszc).performClick();
        assertEquals("yszc", shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }

    /** Unit 36 with a weak password is made to change it through the SMS code; then logs in with it. */
    @Test
    public void unit36ChangesWeakPasswordThroughSmsThenLogsInWithIt() throws Exception {
        // Unit 36 with this password makes the tabs show a weak-password toast at once and start
        // the phone step.
        as("u3601", "36", "南岭财务中心", "abc123");
        MainActivity main = meTab();
        assertEquals("当前密码弱，请修改您的密码", TestBackend.toast());
        verifyPhone();
        MaterialDialog code = enter(backend.sms("13800000002"));
        // A correct code closes the code dialog before the new-password dialog is used.
        assertFalse(code.isShowing());
        newPassword("Abcdef1!", "Abcdef1?");
        // Two different entries are rejected before anything is sent.
        assertEquals("两次密码输入不一致", TestBackend.toast());
        newPassword("Abcdef1!", "Abcdef1!");
        // The new password is stored only after the backend accepts the change.
        TestBackend.await(() -> "Abcdef1!".equals(UserInfo.getInstance().getPwd()));

        me(main).findViewById(R.id.rlLogout).performClick();
        // Confirming logout clears the user id but keeps the unit id.
        ok(dialog());
        assertEquals("", UserInfo.getInstance().getUserId());
        assertEquals("36", UserInfo.getInstance().getSchoolid());
        LoginAty login = open(LoginAty.class, shadowOf(main).getNextStartedActivity());
        // The unit spinner is filled from the backend and holds two entries.
        TestBackend.await(() -> ((Spinner) login.findViewById(R.id.spSchool)).getCount() == 2);
        ((EditText) login.findViewById(R.id.etUserName)).setText("lisi");
        ((EditText) login.findViewById(R.id.etPwd)).setText("Abcdef1!");
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes once the login succeeds, and the stored user id is u3601
        // again.
        TestBackend.await(login::isFinishing);
        assertEquals("u3601", UserInfo.getInstance().getUserId());
    }

    /** From settings (the tabs stopped below it) the code is asked once, in settings only; the backend checks it. */
    @Test
    public void settingsPasswordChangeAsksTheCodeOnce() throws Exception {
        as("u3601", "36", "南岭财务中心", "Abcdef1!");
        MainActivity main = meTab();
        me(main).findViewById(R.id.rlSetting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Pauses and stops the tabs as if settings covered them, so only settings reacts to the
        // code request; the count below checks this.
        opened.get(0).pause().stop();
        SettingActivity s = open(SettingActivity.class, next);
        s.findViewById(R.id.rlChangePwd).performClick();
        verifyPhone();
        // Exactly one dialog is showing, which proves the code was asked for once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        // A wrong code still passes the code dialog; the backend rejects it only when the password
        // change is sent, and the stored password stays unchanged.
        enter("000000x");
        newPassword("Xyzabc2#", "Xyzabc2#");
        TestBackend.await(() -> "验证码无效，请重新获取".equals(TestBackend.toast()));
        assertEquals("Abcdef1!", UserInfo.getInstance().getPwd());
        s.findViewById(R.id.rlChangePwd).performClick();
        verifyPhone();
        enter(backend.sms("13800000002"));
        newPassword("Xyzabc2#", "Xyzabc2#");
        TestBackend.await(() -> "Xyzabc2#".equals(UserInfo.getInstance().getPwd()));
    }

    @Test
    public void contactUsShowsOneOrTwoContactsDialsAndOpensQq() throws Exception {
        as("u1001", "1", "东城财务中心", "123456");
        View one = open(ContactUsActivity.class, null).getWindow().getDecorView();
        // Unit 1 has a single contact, so the second contact row stays GONE.
        TestBackend.await(() -> "0571-88880001".equals(text(one, R.id.tvJavaPhone)));
        assertEquals("800001", text(one, R.id.tvJavaQQ));
        assertEquals(View.GONE, one.findViewById(R.id.rlAndroid).getVisibility());

        as("u3601", "36", "南岭财务中心", "Abcdef1!");
        // The call permission is granted so that tapping the phone number starts an intent with a
        // tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ContactUsActivity two = open(ContactUsActivity.class, null);
        View root = two.getWindow().getDecorView();
        TestBackend.await(() -> root.findViewById(R.id.rlAndroid).getVisibility() == View.VISIBLE);
        assertEquals("800362", text(root, R.id.tvAndroidQQ));
        two.findViewById(R.id.tvAndroidPhone).performClick();
        assertEquals("tel:0731-88880002", shadowOf(two).getNextStartedActivity().getDataString());
        two.findViewById(R.id.tvAndroidQQ).performClick();
        // Tapping the second contact's number opens a chat URI that carries it in the uin
        // parameter.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800362", shadowOf(two).getNextStartedActivity().getDataString());
    }
}
