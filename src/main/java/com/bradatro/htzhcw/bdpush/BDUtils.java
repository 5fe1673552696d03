/*
 * Wraps the TH push SDK behind a lazily created singleton. initBDPush either starts the SDK with
 * the two keys read by ReflectUtil or, once MyReceiver has seen the registration event, requests a
 * device bind code. The other methods set or clear the alias and tags built from UserInfo, read
 * the push status and fetch the push id. Every SDK call goes through TH.tinvoke or tinvokeSync
 * with the same constant 100019 given to TH.init, and names the SDK operation by string. Callbacks
 * that touch the UI or user data post that work to an activity's UI thread.
 */
package com.bradatro.htzhcw.bdpush;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.baidu.techain.ac.Callback;
import com.baidu.techain.ac.TH;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.bean.UserInfo;

public class BDUtils {
    /**
     * True once a bind code is known, either cached in sBindCode or returned with result code 0;
     * false when the network is down or the bind-code request fails.
     */
    private boolean mIsCopy;
    /**
     * Guards getBDPushId so only one getPushUid request is in flight at a time; both callbacks
     * clear it, so a later call can ask again.
     */
    private boolean mIsCallingPushId;
    private boolean mInit = false;
    private static BDUtils instance;

    /**
     * Creates the single shared instance on first use; no locking is done here.
     */
    public static BDUtils getInstance() {
        if (instance == null) {
            instance = new BDUtils();
        }
        return instance;
    }

    public void initBDPush(Context context){
        // With no network nothing is started and mIsCopy is cleared; this early return also skips
        // setting the notification icon at the end.
        if (!ReflectUtil.isNetworkAvailable(APP.context)) {
            LogUtils.e("000000", "当前网络不可用");
            mIsCopy = false;
            return;
        }
        // MyReceiver sets this flag on the first registration event, so this branch runs only
        // after the SDK has registered; before that the SDK is initialised instead.
        if (MyReceiver.sShowedInitSuccess) {
            LogUtils.e("000000", "初始化成功");
            callGetBindCode(context);
        } else {
            LogUtils.e("000000", "被骗了吧");

            String[] appKeys = ReflectUtil.getPushKey(APP.context);
            // Exactly two keys are required: the first goes to TH.init as the app key and the
            // second as the secret key, as the log text names them. Any other count leaves the SDK
            // uninitialised and skips the icon setup.
            if (appKeys == null || appKeys.length != 2) {
                LogUtils.e("000000", "appKey，secKey配置不正确");

                return;
            }

            // 同意隐私政策后再初始化推送SDK
            TH.setAgreePolicy(APP.context,true);

            TH.init(APP.context.getApplicationContext(), appKeys[0], appKeys[1], 100019);
            mInit = true;
            // 设置用于自定义通知栏的默认layout和drawable
            TH.tinvoke(100019, "sri", new Class[]{
                    int.class, int.class
            }, R.layout.a_a, R.drawable.b_b);

        }

        // 设置通知栏默认的icon为自己的icon
        TH.tinvoke(100019, "ssi", new Class[]{
                int.class
        }, R.mipmap.logo);
    }

    /**
     * Asks the SDK for a sign code once per process, because a non-empty sBindCode ends the method
     * before any request. The callback stores any non-empty code even when the result code is
     * non-zero. It then posts the mIsCopy update and any failure Toast to the top activity's UI
     * thread.
     */
    private void callGetBindCode(Context context) {
        if (!TextUtils.isEmpty(sBindCode)) {
            mIsCopy = true;
            return;
        }
        TH.tinvoke(100019, "bindSignCode", new Callback() {
            @Override
            public Object onEnd(Object... params) {
                // params[0] is read as a Pair of result code and sign code, and result code 0
                // counts as success. For example, (0, "abc") sets mIsCopy to true, while (5, "")
                // shows the failure Toast.
                Pair pair = (Pair) params[0];
                final int resultCode = (int) pair.first;
                String signCode = (String) pair.second;
                if (!TextUtils.isEmpty(signCode)) {
                    sBindCode = signCode;
                }
                ActivityUtils.getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (resultCode == 0) {
                            mIsCopy = true;
                        } else {
                            mIsCopy = false;
                            Toast.makeText(context, "获取设备标识码失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                return null;
            }

            @Override
            public Object onError(Object... params) {
                ActivityUtils.getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsCopy = false;
                        Toast.makeText(context, "获取设备标识码失败", Toast.LENGTH_SHORT).show();
                    }
                });

                return null;
            }
        });
    }


    /**
     * 设置最多能同时存在 N 条消息在通知栏
     */
    public void setBDNotificationCount() {
        // Caps the notification bar at 3 entries; MyReceiver later resets this cap to APP.num each
        // time a notification arrives or is opened.
        TH.tinvoke(100019, "setMaxNotificationCount", new Class[]{
                int.class
        }, 3);
    }




    /**
     * The action string is passed as the SDK operation name, so the same method can serve
     * different tag operations. The tag list holds a single entry, the user's school id. Both
     * callbacks only log and then defer to the base Callback.
     */
    public void setBDPushTag(String action) {

        String[] tags = new String[]{UserInfo.getInstance().getSchoolid()};

        TH.tinvoke(100019, action, new Callback() {
                    @Override
                    public Object onEnd(Object... objects) {
                        LogUtils.e("Tags onEnd", "Tags onEnd:" + objects[0] + "   action：" + action);
                        return super.onEnd(objects);
                    }

                    @Override
                    public Object onError(Object... objects) {
                        LogUtils.e("Tags onError", "Tags onError:" + objects[0] + "   action：" + action);
                        return super.onError(objects);
                    }
                },
                new Class[]{
                        String[].class
                }, new Object[]{tags});
    }



    public void setBDalias() {

        StringBuffer alias = new StringBuffer();
        // The alias joins the school id and rybh with an underscore; for example, school id "12"
        // and rybh "345" give "12_345".
        alias.append( UserInfo.getInstance().getSchoolid()+"_"+UserInfo.getInstance().getRybh());

        TH.tinvoke(100019, "setAlias",new Callback(){
                    @Override
                    public Object onEnd(Object... objects) {
                        LogUtils.i("setAlias onEnd "+objects[0],0);
                        return super.onEnd(objects);
                    }

                    @Override
                    public Object onError(Object... objects) {
                        LogUtils.i("setAlias onError:"+objects[0],0);
                        return super.onError(objects);
                    }
                },new Class[]{
                        String.class
                }, alias.toString()
        );
    }

    public void deleteBDAlias(){
        // Removes the alias that setBDalias registered; the outcome is only logged.
        TH.tinvoke(100019, "deleteAlias", new Callback() {
            @Override
            public Object onEnd(Object... objects) {
                LogUtils.i("deleteAlias onEnd "+objects[0],0);
                return super.onEnd(objects);
            }

            @Override
            public Object onError(Object... objects) {
                LogUtils.i("deleteAlias onError "+objects[0],0);
                return super.onError(objects);
            }
        });
    }

    public void cleanBDTag() {
        // Asks the SDK to clean the tags registered through setBDPushTag; the outcome is only
        // logged.
        TH.tinvoke(100019, "cleanTags", new Callback() {
            @Override
            public Object onEnd(Object... objects) {
                LogUtils.e("cleanTags onEnd", "cleanTags onEnd："+objects[0] );
                return super.onEnd(objects);
            }

            @Override
            public Object onError(Object... objects) {
                LogUtils.e("cleanTags Error", "cleanTags onError："+objects[0] );
                return super.onError(objects);
            }
        });
    }

    /**
     * 获取Push状态
     */
    public String getBDPushStatus() {
        // This synchronous call returns a Pair of result code and enabled flag. Code 0 yields a
        // message such as "获取Push状态：true"; any other code yields the failure text with that code
        // appended.
        android.util.Pair<Integer, Boolean> pair = (android.util.Pair<Integer, Boolean>) TH.tinvokeSync(100019, "isPushEnabled");
        int resultCode = pair.first;
        String resultMsg;
        if (resultCode == 0) {
            boolean pushStatus = pair.second;
            resultMsg = "获取Push状态：" + pushStatus;
            LogUtils.e("获取Push状态：", pushStatus + "");
        } else {
            resultMsg = "获取Push状态失败，错误码为：" + resultCode;
            LogUtils.e("获取Push状态失败，错误码为：", resultCode + "");
        }
        return resultMsg;
    }

    /**
     * Static, so a bind code fetched once is shared by every BDUtils instance and reused for the
     * life of the process.
     */
    private static String sBindCode;

    public void getBDPushId(final Activity activity) {
        // Calls made while a request is pending are dropped, not queued.
        if (!mIsCallingPushId) {
            mIsCallingPushId = true;
            TH.tinvoke(100019, "getPushUid", new Callback() {
                @Override
                public Object onEnd(Object... objects) {
                    final String pushId = (String) objects[0];
                    // The push id is saved into UserInfo on the given activity's UI thread, while
                    // the in-flight flag is cleared right away on the callback's own thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserInfo.getInstance().setPushId(pushId);
                        }
                    });
                    LogUtils.e("Push ID:" + pushId + ",获取pushID成功", 1);
                    Log.i("push id", pushId);
                    mIsCallingPushId = false;
                    return null;
                }

                @Override
                public Object onError(Object... objects) {
                    LogUtils.e("获取PushId异常，错误码为:" + objects[0], 0);
                    mIsCallingPushId = false;
                    return null;
                }
            });
        }
    }
}
