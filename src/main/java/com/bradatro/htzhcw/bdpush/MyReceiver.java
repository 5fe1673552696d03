/*
 * Handles push-event broadcasts from the TH SDK, ignores every other action, and dispatches on the
 * event_type extra. A registration event sets the static sShowedInitSuccess flag that
 * BDUtils.initBDPush checks. A connection event with status true asks APP to fetch the push id. An
 * arriving notification may play a bundled sound, raises the shared APP.num counter, passes it to
 * the SDK as the notification cap and posts a sticky NotifyUpdateEvent. An opened notification
 * lowers the counter and routes on its extra JSON to the matching screen.
 */
package com.bradatro.htzhcw.bdpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.techain.ac.TH;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.even.NotifyUpdateEvent;
import com.bradatro.htzhcw.ui.activity.MsgDetailAty;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.umeng.socialize.utils.ContextUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台接收到消息后，对消息进行解析，根据消息类型，执行相应操作
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * Public and static so BDUtils can tell whether registration has already been reported; the
     * shown code only ever sets it to true, on the first registration event.
     */
    public static boolean sShowedInitSuccess;
    private static final String PUSH_ACTION = "com.baidu.techain.push.action.PUSH_EVENT";
    //注册
    private static final int TYPE_REGISTRATION = 1;
    private static final int TYPE_CONNECTION = 2;
    private static final int TYPE_MESSAGE_RECEIVED = 3;
    //通知到达
    private static final int TYPE_NOTIFICATION_RECEIVED = 4;
    //通知被打开
    private static final int TYPE_NOTIFICATION_OPENED = 5;

    private static int number = 0;

    /**
     * The ringtone and the sound name it was built for are static, so they are shared across
     * receiver instances and reused until a different sound name arrives.
     */
    private static Ringtone mRingtone;
    private static String mVoiceName;
    NotificationManager mManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!PUSH_ACTION.equals(action)) {
            return;
        }

        Bundle bundle = intent.getExtras();
        // A missing event_type reads as -1, which matches no case, so the broadcast is ignored.
        int type = bundle.getInt("event_type", -1);
        switch (type) {
            case TYPE_REGISTRATION:
                Log.d("Push_Demo", "receive TYPE_REGISTRATION, uid=" + bundle.getString("push_uid"));
                // Only the first registration sets the flag; later ones just log the uid.
                if (!sShowedInitSuccess) {
                    LogUtils.e("000000", "初始化成功");
                    sShowedInitSuccess = true;
                }

                break;
            case TYPE_CONNECTION:
                boolean status = bundle.getBoolean("conn_status");
                Log.d("Push_Demo", "receive TYPE_CONNECTION, status=" + status);
                LogUtils.e("000000", "在线状态变化, 当前状态为：" + status);

                // Only a change to online starts a push-id fetch through APP; going offline is
                // just logged.
                if (status) {
                    APP.callGetPushIdRemote();
                }

                break;
            case TYPE_MESSAGE_RECEIVED:
                String id = bundle.getString("id");
                String description = bundle.getString("description");
                String content = bundle.getString("content");
                Log.d("Push_Demo", "receive TYPE_MESSAGE_RECEIVED, id=" + id + ", des=" + description + ", content=" + content);
                LogUtils.e("000000", "接收到透传消息, description=" + description + ", content=" + content);
                break;
            //通知栏消息到达
            case TYPE_NOTIFICATION_RECEIVED:
                Log.d("Push_Demo", "receive TYPE_NOTIFICATION_RECEIVED, id=" + bundle.getString("id")
                        + ", title=" + bundle.getString("title") + ", content=" + bundle.getString("content"));
                // The extra JSON must contain androidSound; for example, {"androidSound":"ding"}
                // plays raw resource ding. A missing key throws JSONException, which is caught, so
                // the counter update below still runs.
                String extra = bundle.getString("extra");
                if (!TextUtils.isEmpty(extra)) {
                    Log.d("Push_Demo", "TYPE_NOTIFICATION_RECEIVED extra=" + extra);
                    try {
                        JSONObject extrasJson = new JSONObject(extra);
                        String androidSound = extrasJson.getString("androidSound");
                        playSound(context, androidSound);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // APP.num rises on each arrival and falls on each open, and it also becomes the
                // SDK's maximum notification count. For example, starting at 0, three arrivals and
                // one open leave it at 2, which becomes the cap.
                APP.num++;
                TH.tinvoke(100019, "setMaxNotificationCount", new Class[]{
                        int.class
                },  APP.num);
                NotifyUpdateEvent notifyUpdateEvent = new NotifyUpdateEvent();
                // Posted sticky, so under EventBus's sticky rules a subscriber that registers
                // later still receives the latest update.
                EventBus.getDefault().postSticky(notifyUpdateEvent);
                break;
            //通知被打开
            case TYPE_NOTIFICATION_OPENED:
                Log.d("DB_Push_Demo", "[MyReceiver] 用户点击打开了通知");
                APP.num--;
                TH.tinvoke(100019, "setMaxNotificationCount", new Class[]{
                        int.class
                },  APP.num);
                Log.d("Push_Demo", "receive TYPE_NOTIFICATION_OPENED, id=" + bundle.getString("id")
                        + ", title=" + bundle.getString("title") + ", content=" + bundle.getString("content"));
                // Routing by the extra JSON works as follows. A pushType of "link" opens
                // MainWebActivity with its url, and any other non-empty pushType opens nothing.
                // With no pushType, a missing msgId passes the whole push bundle to
                // MainWebActivity, a non-empty msgId passes just that id, and an empty msgId opens
                // MsgDetailAty.
                String ePayload = bundle.getString("extra");
                if (!TextUtils.isEmpty(ePayload)) {
                    Log.d("Push_Demo", "TYPE_NOTIFICATION_RECEIVED_OPENED extra=" + ePayload);
                    try {
                        JSONObject jsonObject = new JSONObject(ePayload);
                        // A pushType key that holds an empty string passes this check but fails
                        // the next one, so nothing is opened.
                        if (jsonObject.opt("pushType") != null) {
                            if (!jsonObject.optString("pushType").equals("")) {

                                if (jsonObject.optString("pushType").equals("link")) {
                                    Intent intent2 = new Intent(context, MainWebActivity.class);
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("url", jsonObject.getString("url"));
                                    intent2.putExtra("bundle", bundle2);
                                    // NEW_TASK is needed because the start comes from a receiver
                                    // context rather than an activity; CLEAR_TOP brings an
                                    // existing instance back to the top.
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent2);
                                }
                            }
                        } else {
                            if (jsonObject.opt("msgId") == null) {
                                Intent pushIntent = new Intent(context, MainWebActivity.class);
                                pushIntent.putExtras(bundle);
                                pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(pushIntent);
                            } else {
                                if (!jsonObject.optString("msgId").equals("")) {
                                    Intent intent2 = new Intent(context, MainWebActivity.class);
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("msgId", jsonObject.getString("msgId"));
                                    intent2.putExtra("bundle", bundle2);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent2);
                                } else {
                                    // Reached only when msgId is present but empty.
                                    // pushedProjectSource must exist, or getString throws and the
                                    // catch block opens MainWebActivity instead.
                                    Intent intent1 = new Intent(context, MsgDetailAty.class);
                                    intent1.putExtra("msgid", jsonObject.getString("msgId"));
                                    intent1.putExtra("source", jsonObject.getString("pushedProjectSource"));
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or lookup failure, such as a missing url or
                        // pushedProjectSource, falls back to MainWebActivity with the raw push
                        // bundle.
                        e.printStackTrace();
                        Intent pushIntent = new Intent(context, MainWebActivity.class);
                        pushIntent.putExtras(bundle);
                        pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(pushIntent);
                    }

                } else {
                    // With no extra payload nothing is opened; only the counter change above takes
                    // effect.
                    Log.d("Push_Demo", "NO GET THE OPEN LINK" + ePayload);
                }
                break;
            // Event type 9 is only printed to standard output.
            case 9:
                System.out.println(bundle.toString());
                break;
        }
    }

    /**
     * 为了让声音生效，需要在创建notification Channel的时候设置铃声
     */
    private void initNotifyChannel(String id, String name, String desc) {
        int importance = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) APP.context.getSystemService(Context.NOTIFICATION_SERVICE);
            //渠道的重要性级别：
            //IMPORTANCE_HIGH就是在系统的通知栏中弹出
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            //设置该渠道的描述
            notificationChannel.setDescription("notification description");
            //开启指示灯
            notificationChannel.enableLights(true);
            //设置指示灯颜色
            notificationChannel.setLightColor(Color.RED);
            /*
             * 对NotificationChannel设置铃声，设置的铃声只对8.0以上的版本生效，
             * 渠道创建后再修改铃声不会生效。
             */
            Uri uri = Uri.parse("android.resource://" + ContextUtil.getPackageName() + "/raw/" + desc);
            Log.d("uri", (uri == null) + " " + uri.isRelative());
            notificationChannel.setSound(uri, null);
            //开启震动
            notificationChannel.enableVibration(true);
            //设置震动模式
            notificationChannel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 播放声音。
     */
    public synchronized void playSound(Context context,String voiceName) {
        // The ringtone is rebuilt only when none exists yet or the sound name has changed; for
        // example, "ding" then "ding" reuses it, while "ding" then "bell" rebuilds it. A sound
        // that is already playing is not restarted.
        if (mRingtone == null || !voiceName.equals(mVoiceName)) {
            LogUtils.e("----------初始化铃声----------");
            mVoiceName = voiceName;
            Uri uri = Uri.parse("android.resource://" + AppUtils.getAppPackageName() + "/raw/" + voiceName);
            mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        }
        if (!mRingtone.isPlaying()) {
            LogUtils.e("--------------播放铃声---------------"+mRingtone.isPlaying());
            mRingtone.play();
        }
    }

}
