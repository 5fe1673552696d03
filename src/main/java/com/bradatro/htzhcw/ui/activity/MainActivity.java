/*
 * Hosts the app's two main tabs, a home page and a "me" page, in a ViewPager with a bottom bar. In
 * onCreate it first checks the stored user info. An empty first-open flag sends the user to the
 * splash screen, and an empty user id sends them to login; either way this screen finishes. Push
 * extras, from the launching intent or from later ones through onNewIntent, go through
 * getIntentData to PushTagUtils for routing. Swipes and bottom-bar taps both go through
 * iconChange, so the highlighted tab follows the visible page. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.bradatro.htzhcw.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.even.UpdateEvent;
import com.bradatro.htzhcw.mixpush.PushTagUtils;
import com.bradatro.htzhcw.ui.adapter.FragPagerAdapter;
import com.bradatro.htzhcw.ui.fragment.HomeFragment;
import com.bradatro.htzhcw.ui.fragment.MeFragment;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.RealPathFromUriUtils;
import com.bradatro.htzhcw.wxapi.WXUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    private ImageView mIvHome;
    private ImageView mIvMine;
    private RelativeLayout mRlHome;
    private RelativeLayout mRlMine;
    private TextView mTvHome;
    private TextView mTvMine;
    private LinearLayout rlBottom;
    private ViewPager viewPager;
    /**
     * Order matters: index 0 is home and index 1 is "me", matching the positions used by
     * iconChange and the click handlers.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit hint; 0 at start makes the first press
     * always show the hint.
     */
    private long exitTime = 0;
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        //判断是否为第一次打开
        if (StringUtils.isTrimEmpty(UserInfo.getInstance().getFirstopen())) {
            //为空 跳转到引导页
            ActivityUtils.startActivity(new Intent(this, SplashActivity.class));
            ActivityUtils.finishActivity(this);
        } else {
            // Only an exactly empty id counts here, unlike the trimmed check used for the
            // first-open flag.
            if (UserInfo.getInstance().getUserId().equals("")) {
                //跳转至登录页面
                ActivityUtils.startActivity(new Intent(this, LoginAty.class));
                ActivityUtils.finishActivity(this);
                //微信登录注册
                registerToWX();
            }
        }
        initView();
        click();
        // A push tap that starts the app brings its extras here; onNewIntent only sees later taps.
        if (savedInstanceState == null && !isFinishing()) {
            getIntentData(getIntent());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest push instead
        // of the one that launched the activity.
        setIntent(intent);
        getIntentData(intent);
    }

    /**
     * Reads the "url" and "message" extras through toString, keeping "" for a missing or blank
     * value, and calls PushTagUtils whenever a bundle exists, even if both end up empty.
     */
    private void getIntentData(Intent intent) {
        LogUtils.e("getintentData===========");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // Bundle.getString returns null for extras that are not strings, so such
                    // values log as "null" here.
                    LogUtils.e("receive data from push, key = " + key + ", content = " + bundle.getString(key));
                }
                String url = "";
                String message = "";
                Object urlValue = bundle.get("url");
                if (urlValue != null && !StringUtils.isTrimEmpty(urlValue.toString())) {
                    url = urlValue.toString();
                }
                Object messageValue = bundle.get("message");
                if (messageValue != null && !StringUtils.isTrimEmpty(messageValue.toString())) {
                    message = messageValue.toString();
                }

                //解析推送过来的url等数据，跳转对应页面
                PushTagUtils.getInstance().parseJsonData(url, this, intent, message);
            }
        } else {
            LogUtils.e("intent is null");
        }
    }

    private void initView() {
        mTvHome = findViewById(R.id.tv_home);
        mTvMine = findViewById(R.id.tv_mine);
        viewPager = findViewById(R.id.viewpager);
        rlBottom = findViewById(R.id.rl_icon);
        mIvHome = findViewById(R.id.iv_home);
        mIvMine = findViewById(R.id.iv_user);
        mRlHome = findViewById(R.id.rl_home);
        mRlMine = findViewById(R.id.rl_mine);

        mFragments.add(HomeFragment.newInstance());
        mFragments.add(MeFragment.Companion.newInstance());
        viewPager.setAdapter(new FragPagerAdapter(getSupportFragmentManager(), mFragments));
        // False jumps to the first page without a scroll animation.
        viewPager.setCurrentItem(0, false);
        // With only two pages, a limit of 2 keeps both fragments alive when they are off screen.
        viewPager.setOffscreenPageLimit(2);
        //底部图标根据viewpager的页面滑动状态做相应的变化
        iconChange(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, so no other case needs handling.
                switch (position) {
                    case 0:
                        //改变底部图标的选中状态
                        iconChange(0);
                        break;
                    case 1:
                        //改变底部图标的选中状态
                        iconChange(1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 底部图标根据viewpager的页面滑动状态做相应的变化
     *
     * @param position
     */
    private void iconChange(int position) {
        // Any position other than 0 paints the "me" tab as selected.
        if (position == 0) {
            mIvHome.setBackground(getResources().getDrawable(R.mipmap.icon_home_clicked));
            mIvMine.setBackground(getResources().getDrawable(R.mipmap.icon_user));
            mTvHome.setTextColor(getResources().getColor(R.color.blue));
            mTvMine.setTextColor(getResources().getColor(R.color.black));
        } else {
            mIvHome.setBackground(getResources().getDrawable(R.mipmap.icon_home));
            mIvMine.setBackground(getResources().getDrawable(R.mipmap.icon_user_clicked));
            mTvHome.setTextColor(getResources().getColor(R.color.black));
            mTvMine.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    /**
     * 推送通知相关设置
     *
     * @param channelId
     * @param channelName
     * @param importance
     * @param soundPath
     */
    private void createNotificationChannel(String channelId, String channelName, int importance, String soundPath) {
        NotificationManager myNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Lollipop the method does nothing; channels themselves need API 26 (O), so below
        // that only the attributes are built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                //单独设置声音
                channel.setSound(Uri.parse("android.resource://" + getPackageName() + soundPath),
                        Notification.AUDIO_ATTRIBUTES_DEFAULT);
                //单独设置角标
                channel.setShowBadge(true);
                channel.canShowBadge();
                //开启指示灯
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    //开启震动
                    channel.enableVibration(true);
                    // Android reads the pattern as alternating off and on times: wait 100 ms,
                    // vibrate 200, pause 300, vibrate 400, pause 500.
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                }
                //向系统提交修改的通知渠道设置
                myNM.createNotificationChannel(channel);
            }
        }
    }

    private void click() {
        mRlHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the current tab fires no onPageSelected, so the explicit iconChange
                // keeps the bar correct in that case too.
                viewPager.setCurrentItem(0);
                iconChange(0);
            }
        });
        mRlMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
                iconChange(1);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t=10000 ms shows the hint and stores 10000; a second press at
            // 11500 is within 2000 ms and exits, while one at 12500 shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppUtils.exitApp();
            }
            // Returning true consumes the back key so the default finish does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取系统pdf相关路径，
     * @param intent
     * @param activity
     */
    private void getIntentPDF(Intent intent, Activity activity) {
        //外部打开pdf
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            // Runs only for ACTION_VIEW intents. It picks a Uri-to-path helper by SDK level and
            // opens MainWebActivity with the path as "filepath" when the result is not blank.
            String filePath = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filePath = RealPathFromUriUtils.getInstance().getFilePathFromURI(this, intent.getData());
            } else {
                filePath = RealPathFromUriUtils.getInstance().getFilePathForN(
                        intent.getData(), this);
            }
            LogUtils.i("path:" + filePath);
            ToastUtils.showShort("啊啊啊啊啊：" + filePath);
            if (!StringUtils.isTrimEmpty(filePath)) {
                Intent toPDFIntent = new Intent(activity, MainWebActivity.class);
                toPDFIntent.putExtra("filepath", filePath);
                ActivityUtils.startActivity(toPDFIntent);

            }

        }
    }

    private void registerToWX() {
        // WXUtils supplies the IWXAPI instance, and registerApp ties the app id to it before any
        // WeChat login call.
        iwxapi = WXUtils.getInstance(MainActivity.this).getIwxapi();
        // 将应用的appId注册到微信
        iwxapi.registerApp("app_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(UpdateEvent event){

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check avoids unregistering an object EventBus no longer tracks.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
