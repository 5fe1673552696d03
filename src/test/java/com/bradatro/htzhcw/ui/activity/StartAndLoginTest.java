/*
 * Follows the app's first start and login against the fake backend. With no stored consent,
 * MainActivity finishes and starts SplashActivity, whose consent text carries links and whose two
 * buttons accept or decline. Accepting stores firstopen "no" and opens LoginAty. The login test
 * walks through the empty, wrong and right password answers. It then checks the stored user, the
 * push tags and alias, and that a later MainActivity start stays open on two tabs.
 */
package com.bradatro.htzhcw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.bean.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.text.Spanned;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void newUserIsSentToConsentThenLogin() {
        // Android neither starts nor resumes an activity that finishes in onCreate
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        TextView content = splash.findViewById(R.id.tvContet);
        // The consent text's clickable spans are read from the TextView; the second span opens a
        // page whose url extra is "yszc".
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[1].onClick(content);
        assertEquals("yszc", shadowOf(splash).getNextStartedActivity().getStringExtra("url"));

        splash.findViewById(R.id.tv_right_btn).performClick();
        // Accepting stores "no", which later starts treat as consent given.
        assertEquals("no", UserInfo.getInstance().getFirstopen());
        assertEquals(LoginAty.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginRefusesEmptyAndWrongPasswordThenOpensTabs() throws Exception {
        UserInfo.getInstance().setFirstopen("no");
        // Starts the push services as the app does once consent exists, so the tags and alias set
        // at login can be read from TestBackend.pushed.
        APP.initBindService(); // consent was given: the push services start with the app
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        Spinner units = login.findViewById(R.id.spSchool);
        TestBackend.await(() -> units.getCount() == 2);
        ((EditText) login.findViewById(R.id.etUserName)).setText("zhangsan");

        login.findViewById(R.id.btnLogin).performClick();
        // An empty password is answered with a toast before any login takes place.
        TestBackend.await(() -> "请输入密码".equals(TestBackend.toast()));

        ((EditText) login.findViewById(R.id.etPwd)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        TestBackend.await(() -> "用户名或密码错误".equals(TestBackend.toast()));

        ((EditText) login.findViewById(R.id.etPwd)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        TestBackend.await(login::isFinishing);
        // The unit name comes from the spinner's default selection, unit 0.
        assertEquals("u1001", UserInfo.getInstance().getUserId());
        assertEquals("东城财务中心", UserInfo.getInstance().getSchoolName());
        assertTrue(((java.util.Set<?>) TestBackend.pushed("tags")).contains("1"));
        // The alias pairs unit "1" with person number "1001", the same values MessageTest sets for
        // u1001.
        assertEquals("1_1001", TestBackend.pushed("alias"));
        Intent tabs = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tabs.getComponent().getClassName());

        // a later start with the stored user goes straight to the two tabs
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // Both tabs of the main pager are present.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void decliningConsentClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_left_btn).performClick();
        assertTrue(splash.isFinishing());
        // Declining leaves firstopen empty, and no next screen is started; MainActivity sends any
        // start without consent to the consent screen again.
        assertEquals("", UserInfo.getInstance().getFirstopen());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
