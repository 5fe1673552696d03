/*
 * Registers the device with whichever vendor push service applies and reports the resulting
 * registration id to the server through HttpPresenter. It also subscribes the device to a topic
 * named by the user's school id. getToken branches on the manufacturer and calls the per-vendor
 * topic helpers, and getHuaweiToken gets the Huawei token directly on a worker thread.
 * parseJsonData turns a tapped push into the matching screen, and createNotificationChannel sets
 * up the custom-sound channel used on OPPO. UserInfo's singleton carries the shared regId and
 * school id between these steps.
 */
package com.bradatro.htzhcw.mixpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.mixpush.core.GetRegisterIdCallback;
import com.mixpush.core.MixPushClient;
import com.mixpush.core.MixPushPlatform;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.ui.activity.MainActivity;
import com.bradatro.htzhcw.ui.activity.MsgDetailAty;
import com.bradatro.htzhcw.ui.presenter.HttpPresenter;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushTagUtils {
    /**
     * Lazily created by getInstance and replaceable through setPushTagUtils, which also accepts
     * null and so makes the next getInstance build a fresh instance.
     */
    private static PushTagUtils pushTagUtils;

    public static void setPushTagUtils(PushTagUtils pushTagUtils) {
        PushTagUtils.pushTagUtils = pushTagUtils;
    }

    public static PushTagUtils getInstance() {
        if (pushTagUtils == null) {
            pushTagUtils = new PushTagUtils();
        }
        return pushTagUtils;
    }

    /**
     * Nothing happens when MixPush hands back a null platform. Each manufacturer branch reports
     * its id to updateRegId with its own code: "1" for Xiaomi and the fallback, "2" for Huawei,
     * "3" for OPPO and "4" for vivo.
     */
    public void getToken(Context activity) {
        MixPushClient.getInstance().getRegisterId(activity, new GetRegisterIdCallback() {
            @Override
            public void callback(MixPushPlatform platform) {
                if (platform != null) {
                    // DeviceUtils.getManufacturer is compared without regard to case, and the
                    // Xiaomi branch reads the id from MiPushClient rather than from platform.
                    if ("xiaomi".equalsIgnoreCase(DeviceUtils.getManufacturer())) {
                        String miRegId = MiPushClient.getRegId(activity);
                        LogUtils.e("-------------miRegId:" + miRegId);
                        if (!StringUtils.isTrimEmpty(miRegId))
                            UserInfo.getInstance().setRegId(miRegId);
                        // A topic subscription is made only when the school id is not blank after
                        // trimming.
                        if (!StringUtils.isTrimEmpty(UserInfo.getInstance().getSchoolid()))
                            setMiTopic(activity, UserInfo.getInstance().getSchoolid());
                        LogUtils.e("---------------");
                        // In the Xiaomi and fallback branches updateRegId is called whether or not
                        // miRegId is blank, while the other branches report only a non-blank
                        // platform id.
                        HttpPresenter.getInstance().updateRegId(miRegId, "1");
                    } else if ("huawei".equalsIgnoreCase(DeviceUtils.getManufacturer())) {
                        if (!StringUtils.isTrimEmpty(UserInfo.getInstance().getSchoolid()))
                            setHuaweiTopic(activity, UserInfo.getInstance().getSchoolid());
                        LogUtils.e( "---------------");
                        if (!StringUtils.isTrimEmpty(platform.getRegId())) {
                            UserInfo.getInstance().setRegId(platform.getRegId());
                            HttpPresenter.getInstance().updateRegId(platform.getRegId(), "2");
                        }
                    } else if ("oppo".equalsIgnoreCase(DeviceUtils.getManufacturer())) {
                        // The OPPO branch subscribes to no topic and instead makes sure the
                        // custom-sound channel exists before it reports the id.
                        createNotificationChannel(activity, "customSound", "消息通知模块",
                                NotificationManager.IMPORTANCE_HIGH, "/raw/customsound");
                        LogUtils.e( "---------------");
                        if (!StringUtils.isTrimEmpty(platform.getRegId())) {
                            UserInfo.getInstance().setRegId(platform.getRegId());
                            HttpPresenter.getInstance().updateRegId(platform.getRegId(), "3");
                        }
                    } else if ("vivo".equalsIgnoreCase(DeviceUtils.getManufacturer())) {
                        if (!StringUtils.isTrimEmpty(UserInfo.getInstance().getSchoolid()))
                            setVivoTopic(activity, UserInfo.getInstance().getSchoolid());
                        LogUtils.e( "---------------");
                        if (!StringUtils.isTrimEmpty(platform.getRegId())) {
                            UserInfo.getInstance().setRegId(platform.getRegId());
                            HttpPresenter.getInstance().updateRegId(platform.getRegId(), "4");
                        }
                    } else {
                        // Any manufacturer not matched above falls back to the Xiaomi registration
                        // id.
                        String miRegId = MiPushClient.getRegId(activity);
                        if (!StringUtils.isTrimEmpty(miRegId))
                            UserInfo.getInstance().setRegId(miRegId);
                        LogUtils.e( "---------------");
                        HttpPresenter.getInstance().updateRegId(miRegId, "1");
                    }
                }
            }
        });
    }

    /**
     * The work runs on a new thread because getToken returns the token synchronously and would
     * otherwise block the caller's thread.
     */
    public void getHuaweiToken(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HmsInstanceId mInstanceId = HmsInstanceId.getInstance(context);
                    String HuaWeiappId = "YOUR_HUAWEI_APP_ID";
                    String scope = "HCM";
                    String token = mInstanceId.getToken(HuaWeiappId, scope);
                    LogUtils.e( "get token: " + token);
                    LogUtils.e("厂商: " + DeviceUtils.getManufacturer());
                    // getInstance() is used here instead of this, so the subscription goes through
                    // the current singleton.
                    if (!StringUtils.isTrimEmpty(UserInfo.getInstance().getSchoolid()))
                        getInstance().setHuaweiTopic(context, UserInfo.getInstance().getSchoolid());
                    // The token is saved and reported with code "2" only when it is non-empty; an
                    // ApiException skips all of this and shows a short Toast.
                    if (!TextUtils.isEmpty(token)) {
                        UserInfo.getInstance().setRegId(token);
                        HttpPresenter.getInstance().updateRegId(token, "2");
                        sendRegTokenToServer(token);
                    }
                } catch (ApiException e) {
                    LogUtils.e("get token failed, " + e);
                    ToastUtils.showShort("get token failed");
                }
            }
        }.start();
    }

    /**
     * Only logs the token; the real server report is the updateRegId call made just before it.
     */
    private void sendRegTokenToServer(String token) {
        LogUtils.e("sending token to server. token:" + token);
    }

    /**
     * The subscription finishes asynchronously, and its result is only logged, so callers are not
     * told whether it failed.
     */
    public void setHuaweiTopic(Context context, String topic) {
        HmsMessaging.getInstance(context).subscribe(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogUtils.e("subscribe Complete");
                } else {
                    LogUtils.e("subscribe failed: ret=" + task.getException().getMessage());
                }
            }
        });

    }

    /**
     * Mirrors setHuaweiTopic, with the unsubscribe result likewise only logged.
     */
    public void deleteHuaweiTopic(Context context, String topic) {
        HmsMessaging.getInstance(context).unsubscribe(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogUtils.e("unsubscribe Complete");
                } else {
                    LogUtils.e("unsubscribe failed: ret=" + task.getException().getMessage());
                }
            }
        });
    }

    public void setMiTopic(Context context, String topic) {
        // A null category is passed, and the completion is not observed here.
        MiPushClient.subscribe(context, topic, null);
        LogUtils.e("miTag" + topic);
    }

    public void deleteMiTopic(Context context, String topic) {
        // Counterpart of setMiTopic, with a null category and no result observed.
        MiPushClient.unsubscribe(context, topic, null);
    }

    /**
     * 设置主题
     */
    public void setVivoTopic(Context context, String topic) {
        // The vivo state code is only logged, so a failed setTopic goes unnoticed by callers.
        PushClient.getInstance(context).setTopic(topic, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.e(state);
            }
        });
    }

    /**
     * Same pattern as setVivoTopic: the delTopic state is logged and not checked.
     */
    public void deleteVivoTopic(Context context, String topic) {
        //删除一个主题订阅
        PushClient.getInstance(context).delTopic(topic, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.e(state);
            }
        });

    }

    /**
     * 推送跳转
     */
    public void parseJsonData(String target, Context context, Intent intent, String type) {
        // Type "message" always opens MsgDetailAty, even with a blank target, while other types
        // open MainWebActivity only for a non-blank target and otherwise do nothing.
        try {
            // A null type throws here, and the catch then opens MainActivity.
            if (type.equals("message")) {
                Intent msgDetailIntent = new Intent(context, MsgDetailAty.class);
                msgDetailIntent.putExtra("url", target);
                // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, as when
                // this runs from a push receiver.
                msgDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(msgDetailIntent);
            } else {
                if (!StringUtils.isTrimEmpty(target)) {
                    Intent toWeb = new Intent(context, MainWebActivity.class);
                    toWeb.putExtra("url", target);
                    toWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(toWeb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while routing falls back to the main screen, so a tap still opens the
            // app.
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
        }
    }

    /**
     * 创建消息渠道，重要性 （优先级）
     */
    private void createNotificationChannel(Context context, String soundId, String channelName,
                                           int importance, String path) {
        // NotificationChannel only exists from Android O, so on older versions this creates
        // nothing.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(soundId, channelName, importance);
            notificationChannel.setSound
                    (Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + path),
                            Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The array alternates off and on durations in milliseconds, starting with a 100 ms
            // delay.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            // Android keeps the sound, lights and vibration of a channel id that already exists,
            // so later calls with "customSound" do not change them.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
