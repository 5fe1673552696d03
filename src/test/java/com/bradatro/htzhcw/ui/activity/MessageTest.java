/*
 * Exercises the message centre against the fake backend for user u1001. setUp puts the identity
 * straight into UserInfo, opens MessageAty, and waits until both unread counts show. Lists are
 * opened by tapping a centre row and building MsgListAty from the intent it started. Returning to
 * the centre is simulated by pausing and resuming the same controller, which makes it reload its
 * counts. The local await also moves the fake clock 50 ms per poll, so the refresh layout's
 * animations can finish.
 */
package com.bradatro.htzhcw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.even.NotifyUpdateEvent;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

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

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Message centre (u1001: 3 unread personal of 13, 2 unread platform of 4), its lists and detail. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private Backend backend;
    /**
     * The controller is kept so back() can pause and resume this same centre instance.
     */
    private ActivityController<MessageAty> centre;
    private MessageAty m;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        login("u1001", "1001", "1");
        centre = Robolectric.buildActivity(MessageAty.class).setup();
        m = centre.get();
        await(() -> text(m, R.id.tvPersonalNum).equals("3") && text(m, R.id.tvPlatformNum).equals("2"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Sets user id, person number and unit directly, skipping the login screen. The backend
     * answers with data for whichever identity is set, which the last test relies on when it
     * switches to u3601.
     */
    private static void login(String userId, String rybh, String schoolid) {
        UserInfo.getInstance().setUserId(userId);
        UserInfo.getInstance().setRybh(rybh);
        UserInfo.getInstance().setSchoolid(schoolid);
    }

    /** Waits, letting the fake clock run too (the refresh layout animates). */
    private static void await(BooleanSupplier c) throws InterruptedException {
        TestBackend.await(() -> {
            // Advancing the clock on each poll lets animated refresh states settle; without it,
            // load-more states would never return to None.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return c.getAsBoolean();
        });
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        // Pops the oldest started intent, so successive calls see successive starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a row of the message centre and opens the list it starts, once its first page shows. */
    private MsgListAty openList(int row, int rows) throws InterruptedException {
        m.findViewById(row).performClick();
        // Waits until the first page is bound; for personal messages that is 10 of the 13.
        MsgListAty l = Robolectric.buildActivity(MsgListAty.class, next()).setup().get();
        await(() -> count(l) == rows);
        return l;
    }

    private static int count(MsgListAty l) {
        return ((RecyclerView) l.findViewById(R.id.mRecycview)).getAdapter().getItemCount();
    }

    private static View row(MsgListAty l, int pos) {
        // Only bound rows have a view holder; for any other position this call throws a
        // NullPointerException.
        return ((RecyclerView) l.findViewById(R.id.mRecycview)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Comes back to the message centre (again, until the read marks sent on the way have landed). */
    private void back(BooleanSupplier c) throws InterruptedException {
        await(() -> {
            // Each pause and resume makes the centre refetch. Repeating until the condition holds
            // covers read marks that are still on their way to the backend.
            centre.pause().resume();
            return c.getAsBoolean();
        });
    }

    private static void allRead(MsgListAty l) {
        // Tapping the clean icon asks for confirmation in a MaterialDialog, and its positive
        // button marks everything read.
        l.findViewById(R.id.ivClean).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(d, WhichButton.POSITIVE).performClick();
    }

    @Test
    public void tappingAnUnreadPersonalMessageOpensItAndLowersTheCount() throws Exception {
        MsgListAty l = openList(R.id.rlPersonal, 10);
        assertEquals("审批", ((TextView) row(l, 0).findViewById(R.id.tvSkip)).getText().toString());
        row(l, 0).performClick();
        Intent web = next();
        assertEquals(MainWebActivity.class.getName(), web.getComponent().getClassName());
        // The host is stripped so only the path and message id are compared, whatever address the
        // backend runs on.
        assertEquals("/htAppWeb2/#/wsbx?msgId=13", web.getStringExtra("url").replaceAll("^http://[^/]+", ""));

        // Opening the unread message marks it read, taking the count from 3 to 2.
        back(() -> text(m, R.id.tvPersonalNum).equals("2"));
    }

    @Test
    public void personalListPagesAndReloadsPageOneWithoutDoubling() throws Exception {
        MsgListAty l = openList(R.id.rlPersonal, 10);
        SmartRefreshLayout refresh = l.findViewById(R.id.mRefresh);
        // autoLoadMore returns false while the layout refuses. Awaiting it retries until a load
        // starts, which brings in the last 3 rows: 10 + 3 = 13.
        await(refresh::autoLoadMore);
        await(() -> count(l) == 13);
        // a push after a load-more reloads page 1 alone
        EventBus.getDefault().post(new NotifyUpdateEvent());
        await(() -> count(l) == 10);
        await(refresh::autoLoadMore);
        await(() -> count(l) == 13);
        await(refresh::autoLoadMore);
        // The third page comes back empty, so the layout returns to None and refuses any further
        // load-more.
        await(() -> refresh.getState() == RefreshState.None);
        assertFalse("an empty page ends load-more", refresh.autoLoadMore());
        assertEquals(13, count(l));

        allRead(l);
        // Read dots vanish after all-read. The list still holds 10 rows, because it reloads page 1
        // only.
        await(() -> row(l, 1).findViewById(R.id.ivPoint).getVisibility() != View.VISIBLE);
        assertEquals(10, count(l));
    }

    @Test
    public void allReadEmptiesTheCountThenTheListHasNothingToClear() throws Exception {
        MsgListAty l = openList(R.id.rlPersonal, 10);
        allRead(l);
        // With nothing unread, the personal red dot is gone.
        back(() -> m.findViewById(R.id.rlPersonal_Red).getVisibility() == View.GONE);

        // Remembers the last dialog to show that clean on a list with nothing unread only toasts
        // and opens no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        openList(R.id.rlPersonal, 10).findViewById(R.id.ivClean).performClick();
        assertEquals("没有未读消息", TestBackend.toast());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void platformMessageOpensItsDetailAndTheDotFollowsTheCount() throws Exception {
        MsgListAty l = openList(R.id.rlPlatform, 4);
        row(l, 0).performClick();
        MsgDetailAty d = Robolectric.buildActivity(MsgDetailAty.class, next()).setup().get();
        await(() -> text(d, R.id.tvTitle).equals("发票报销新规"));
        assertEquals("2026-12-12 16:00:00", text(d, R.id.tvTime));
        // A platform message's detail screen keeps its OK button hidden.
        assertEquals(View.GONE, d.findViewById(R.id.btnOk).getVisibility());
        row(l, 1).performClick();
        // The second platform row opens WebViewAty instead of the detail screen.
        assertEquals(WebViewAty.class.getName(), next().getComponent().getClassName());

        back(() -> m.findViewById(R.id.rlPlatformRed).getVisibility() == View.GONE);
        // another identity with an unread platform message: the number shows on its dot again
        login("u3601", "3601", "36");
        EventBus.getDefault().post(new NotifyUpdateEvent());
        await(() -> text(m, R.id.tvPlatformNum).equals("1"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.rlPlatformRed).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.ivRed).getVisibility());
    }
}
