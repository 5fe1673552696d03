/*
 * Sends every message-centre request through post(), which adds a shared identity body and reads
 * the answer's flg. With flg "1", post() hands the raw body to the caller's OnOk. Any other answer
 * shows a toast and then runs the optional OnFail. The list requests add page and pageSize.
 * MessagePresenter and MsgDetailPersenter also call identity() and post(), so changes to either
 * reach them.
 */
package com.bradatro.htzhcw.ui.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.base.BasePresenter;
import com.bradatro.htzhcw.bean.MsgData;
import com.bradatro.htzhcw.bean.PlatformMsg;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.ui.view.MsgListView;
import com.bradatro.htzhcw.utils.RequestCode;
import com.kongzue.baseokhttp.JsonRequest;

import java.util.ArrayList;

/**
 * Personal and platform message lists: pages of 10, read marks. The adapters also use it without
 * a view, only to tell the backend a message was read.
 */
public class MsgListPresenter extends BasePresenter<MsgListView> {
    /** Messages per page; the backend pages by the same size. */
    public static final int PAGE_SIZE = 10;

    /** Called with the parsed answer when the backend answered flg "1". */
    interface OnOk {
        /**
         * Receives the unparsed body; each caller parses it into its own bean.
         */
        void on(String body);
    }

    /** Called when the request failed or the backend refused it, after the message was shown. */
    interface OnFail {
        /**
         * Runs after the toast, so a handler need not report the failure again.
         */
        void on();
    }

    /** Who is asking: the backend finds the user and the unit by these. */
    static JSONObject identity() {
        // Same four fields as MePresenter.identity(), read from UserInfo at call time.
        UserInfo u = UserInfo.getInstance();
        JSONObject json = new JSONObject();
        json.put("userId", u.getUserId());
        json.put("rybh", u.getRybh());
        json.put("schoolid", u.getSchoolid());
        json.put("token", u.getToken());
        return json;
    }

    /**
     * POSTs json to the backend endpoint path. A flg "1" answer goes to ok; a failed request or
     * any other flg shows the backend's message (or a network notice) and goes to fail.
     */
    static void post(String path, JSONObject json, final OnOk ok, final OnFail fail) {
        // Every outcome ends in exactly one branch: ok on flg "1", or a toast followed by fail.
        JsonRequest.POST(APP.context, RequestCode.url(path), json.toJSONString(), (body, error) -> {
            String msg;
            if (error == null && body != null) {
                JSONObject res;
                try {
                    res = JSON.parseObject(body);
                } catch (RuntimeException e) {
                    // Unparseable text is handled like an answer without a message and gets the
                    // fixed data notice.
                    res = null;
                }
                // getString also turns a numeric flg 1 into "1", so either form passes.
                if (res != null && "1".equals(res.getString("flg"))) {
                    ok.on(body);
                    return;
                }
                // The backend's own "msg" is shown when present; otherwise the fixed data notice.
                msg = res == null || res.getString("msg") == null ? "数据异常" : res.getString("msg");
            } else {
                LogUtils.e(path, error);
                msg = "网络异常，请稍后重试";
            }
            // Shown for every failure, including the read marks that pass no OnFail.
            ToastUtils.showShort(msg);
            if (fail != null) {
                fail.on();
            }
        });
    }

    private static JSONObject pageRequest(String page) {
        JSONObject json = identity();
        // The page arrives as text from the view and is sent unchanged; pageSize is always
        // PAGE_SIZE, so page "2" asks for rows 11 to 20 if the backend counts from 1.
        json.put("page", page);
        json.put("pageSize", PAGE_SIZE);
        return json;
    }

    /**
     * Asks for one page of the user's personal messages. The view is told which page the answer
     * belongs to (personPage) before it gets the rows. A failed request ends the pending
     * refresh or load-more with an empty page.
     */
    public void getPersonalMes(final String page) {
        post("/app/getPersonalMes", pageRequest(page), body -> {
            MsgData data = JSON.parseObject(body, MsgData.class);
            if (isViewAttached()) {
                // personPage comes first so the view knows which page the following rows belong
                // to.
                getView().personPage(page);
                getView().updateView(data.getBiz_response() == null
                        ? new ArrayList<>() : data.getBiz_response());
            }
        }, () -> {
            if (isViewAttached()) {
                getView().personPage(page);
                getView().updateView(new ArrayList<>());
            }
        });
    }

    /** Platform counterpart of getPersonalMes: one page of the unit's platform messages. */
    public void getPlatformMes(final String page) {
        post("/app/getPlatformMes", pageRequest(page), body -> {
            PlatformMsg data = JSON.parseObject(body, PlatformMsg.class);
            if (isViewAttached()) {
                getView().platformPage(page);
                // Platform rows go to update(), not updateView(), which carries personal rows.
                getView().update(data.getBiz_response() == null
                        ? new ArrayList<>() : data.getBiz_response());
            }
        }, () -> {
            if (isViewAttached()) {
                getView().platformPage(page);
                getView().update(new ArrayList<>());
            }
        });
    }

    /** Marks every personal message of the user read. */
    public void allReadPersonal() {
        // No failure handler is given, so on failure the view is not told and only the toast
        // appears.
        post("/app/allReadPersonal", identity(), body -> {
            if (isViewAttached()) {
                getView().updateAllRead();
            }
        }, null);
    }

    /** Marks every platform message of the user's unit read for this user. */
    public void allReadPlatform() {
        post("/app/allReadPlatform", identity(), body -> {
            if (isViewAttached()) {
                getView().updateAllRead();
            }
        }, null);
    }

    /** Tells the backend that one personal message was read. */
    public void isReadPersonal(int id) {
        JSONObject json = identity();
        json.put("msgId", String.valueOf(id));
        // Success is only logged; nothing reaches a view, so the adapters can call this on a
        // presenter with no view attached.
        post("/app/isReadPersonal", json, body -> LogUtils.d("read personal " + id), null);
    }

    /** Tells the backend that one platform message was read by this user. */
    public void isReadPlatform(int id) {
        JSONObject json = identity();
        json.put("msgId", String.valueOf(id));
        post("/app/isReadPlatform", json, body -> LogUtils.d("read platform " + id), null);
    }
}
