/*
 * Starts the app's push services once consent has been recorded and keeps process-wide state in
 * static fields. onCreate stores the Context first, then starts push only when UserInfo already
 * holds a firstopen value. On a first run, code elsewhere must call initBindService after consent.
 * activities, num and the shared dialog are plain static fields with no locking, so every reader
 * and writer sees the same lists and values.
 */
package com.bradatro.htzhcw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bradatro.htappfuture.mixpush.MyMixPushReceiver;
import com.bradatro.htappfuture.mixpush.MyPassThroughReceiver;
import com.bradatro.htzhcw.bdpush.BDUtils;
import com.bradatro.htzhcw.bean.UserInfo;
import com.mixpush.core.MixPushClient;

import java.util.ArrayList;
import java.util.List;

import cn.com.cfca.sdk.hke.HKEWithPasswordApi;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The application: holds the app-wide context and state, and starts the push services once the
 * user has accepted the privacy text.
 */
public class APP extends Application {
    /**
     * Null until onCreate runs. Code that reads it during class loading, such as BaseWebAty's
     * baseUrl initializer, can still see null.
     */
    public static Context context;
    /** Every BaseActivity adds itself here. */
    public static List<Activity> activities = new ArrayList<>();
    /** Number of push notifications shown and not yet read. */
    public static int num = 0;
    public static HKEWithPasswordApi hkeWithPasswordApi;
    /**
     * A single shared slot. Setting a new dialog only replaces the reference; it does not dismiss
     * the old one.
     */
    private static SweetAlertDialog sweetAlertDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initBindService, because both push clients are handed this context.
        context = this;
        // consent was given on an earlier start: the push services start with the app
        if (!StringUtils.isTrimEmpty(UserInfo.getInstance().getFirstopen())) {
            initBindService();
        }
    }

    /** Starts Baidu push and MixPush with the app's two MixPush receivers. */
    public static void initBindService() {
        BDUtils.getInstance().initBDPush(context);
        // The receivers are set before register(context), so they are in place when registration
        // starts.
        MixPushClient client = MixPushClient.getInstance();
        client.setPushReceiver(new MyMixPushReceiver());
        client.setPassThroughReceiver(new MyPassThroughReceiver());
        client.register(context);
    }

    /** Asks Baidu push for the push id on behalf of the activity on top. */
    public static void callGetPushIdRemote() {
        Activity top = ActivityUtils.getTopActivity();
        // getTopActivity can return null when no activity is alive. In that case no push id
        // request is made.
        if (top != null) {
            BDUtils.getInstance().getBDPushId(top);
        }
    }

    public static SweetAlertDialog getSweetAlertDialog() {
        return sweetAlertDialog;
    }

    public static void setSweetAlertDialog(SweetAlertDialog dialog) {
        sweetAlertDialog = dialog;
    }
}
