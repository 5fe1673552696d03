/*
 * Serves callers without a view by holding one shared instance. Each request builds its body from
 * MePresenter.identity() and reads the answer through parse() and msg(). Results leave as EventBus
 * events (ContactEvent, SendSmsEvent, VoiceEvenet) or toasts. A network failure always gives the
 * fixed network notice; a refusal shows the backend's message or a per-request fallback.
 */
package com.bradatro.htzhcw.ui.presenter;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.base.BasePresenter;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.even.ContactEvent;
import com.bradatro.htzhcw.even.SendSmsEvent;
import com.bradatro.htzhcw.even.VoiceEvenet;
import com.bradatro.htzhcw.utils.RequestCode;
import com.kongzue.baseokhttp.JsonRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * Requests made from places without a view of their own (dialogs, utilities). Answers go out as
 * EventBus events or toasts.
 */
public class RequestPresenter extends BasePresenter<Object> {
    /**
     * Created eagerly when the class loads, so getInstance() never returns null.
     */
    private static final RequestPresenter INSTANCE = new RequestPresenter();

    public static RequestPresenter getInstance() {
        return INSTANCE;
    }

    /** The backend's answer as JSON, or null when it failed or is not JSON. */
    private static JSONObject parse(String body, Exception error) {
        // Both a transport error and a missing body mean the request failed; the caller then shows
        // its network notice.
        if (error != null || body == null) {
            LogUtils.e("request failed: " + error);
            return null;
        }
        try {
            return JSON.parseObject(body);
        } catch (RuntimeException e) {
            LogUtils.e("bad answer: " + body);
            return null;
        }
    }

    private static String msg(JSONObject res, String fallback) {
        String m = res == null ? null : res.getString("msg");
        // A blank backend message also falls back: "  " gives the fallback text, just as null
        // does.
        return StringUtils.isTrimEmpty(m) ? fallback : m;
    }

    /**
     * The unit's contacts (one or two phone/QQ pairs), posted as ContactEvent; its msg is null
     * when there are none or the request failed.
     */
    public void getContactInfo() {
        JsonRequest.POST(APP.context, RequestCode.url("/app/contactInfo"), MePresenter.identity().toJSONString(), (body, error) -> {
            JSONObject res = parse(body, error);
            ContactEvent.Msg msg = null;
            // The contact object is used only on flg "1", and it is dropped again below when it
            // has no phone number.
            if (res != null && "1".equals(res.getString("flg")) && res.getJSONObject("msg") != null) {
                msg = res.getJSONObject("msg").toJavaObject(ContactEvent.Msg.class);
                if (msg.getPhone() == null || msg.getPhone().isEmpty()) {
                    msg = null;
                }
            } else if (res == null) {
                ToastUtils.showShort("网络异常，请稍后重试");
            }
            // Posted in every case, so a subscriber waiting for the contacts always gets an
            // answer.
            EventBus.getDefault().post(new ContactEvent(msg));
        });
    }

    /**
     * Asks the backend to send a verification code to phone; then SendSmsEvent(phone) opens the
     * code dialog.
     */
    public void sendSMS(String phone) {
        JSONObject req = MePresenter.identity();
        // The phone travels next to the identity; the same number is echoed in SendSmsEvent for
        // the dialog.
        req.put("phone", phone);
        JsonRequest.POST(APP.context, RequestCode.url("/app/sendSms"), req.toJSONString(), (body, error) -> {
            JSONObject res = parse(body, error);
            if (res == null) {
                ToastUtils.showShort("网络异常，请稍后重试");
                return;
            }
            if (!"1".equals(res.getString("flg"))) {
                ToastUtils.showShort(msg(res, "验证码发送失败"));
                return;
            }
            ToastUtils.showShort(msg(res, "验证码已发送"));
            // The code dialog opens only after a confirmed send, never after a refusal.
            EventBus.getDefault().post(new SendSmsEvent(phone));
        });
    }

    /**
     * Changes the user's password on the backend (with the SMS code the user entered, which the
     * backend checks for units that verify the phone); on success the new password is stored in UserInfo.
     */
    public void changePwd(String pwd, Activity activity) {
        JSONObject req = MePresenter.identity();
        req.put("pwd", pwd);
        // The code the user entered is kept in UserInfo by the SMS dialog flow and read here when
        // the request is built.
        req.put("code", UserInfo.getInstance().getSendsms());
        // The activity, when given, is the request's context; otherwise the application context is
        // used.
        JsonRequest.POST(activity != null ? activity : APP.context, RequestCode.url("/app/changePwd"), req.toJSONString(), (body, error) -> {
            JSONObject res = parse(body, error);
            if (res == null) {
                ToastUtils.showShort("网络异常，请稍后重试");
                return;
            }
            if (!"1".equals(res.getString("flg"))) {
                ToastUtils.showShort(msg(res, "密码修改失败"));
                return;
            }
            // The new password is stored only after flg "1", so a refused change keeps the old
            // one.
            UserInfo.getInstance().setPwd(pwd);
            // the code is used up
            UserInfo.getInstance().setSendsms("");
            ToastUtils.showShort(msg(res, "密码修改成功"));
        });
    }

    /** A test request to the backend the app is set to: reports whether it answers. */
    public void requestLocal(Activity activity) {
        JsonRequest.POST(activity != null ? activity : APP.context, RequestCode.url("/app/getUserInfo"), MePresenter.identity().toJSONString(), (body, error) -> {
            // The failure toast names the base address in use, to show which server did not
            // answer.
            if (error != null || body == null) {
                ToastUtils.showShort("本地服务请求失败：" + RequestCode.baseUrl());
                return;
            }
            // The error was handled above, so parse only has to turn the body into JSON.
            JSONObject res = parse(body, null);
            // The backend's message wins; without one, flg "1" reads as connected and anything
            // else, including unparseable text, as not logged in.
            ToastUtils.showShort("本地服务请求成功：" + msg(res, res != null && "1".equals(res.getString("flg")) ? "已连接" : "未登录"));
        });
    }

    /** The (edited) recognised speech text, handed to the voice assistant as its input. */
    public void SpeechRequest(String text) {
        if (StringUtils.isTrimEmpty(text)) {
            return;
        }
        // Posted sticky, so a subscriber that registers after this call still receives the text.
        EventBus.getDefault().postSticky(new VoiceEvenet(text));
    }
}
