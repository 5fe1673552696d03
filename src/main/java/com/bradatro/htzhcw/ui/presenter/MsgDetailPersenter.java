/*
 * Loads one message by id through MsgListPresenter.post. Platform and personal messages differ
 * only in endpoint, and both share get(). The view is updated only when the parsed answer has a
 * biz_response.
 */
package com.bradatro.htzhcw.ui.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradatro.htzhcw.base.BasePresenter;
import com.bradatro.htzhcw.bean.MsgDetail;
import com.bradatro.htzhcw.ui.view.MsgDetailView;

/** One message in full; the backend counts it as read once it is shown. */
public class MsgDetailPersenter extends BasePresenter<MsgDetailView> {

    /** A platform message of the user's unit. */
    public void getPlatformMsg(String msgid) {
        get("/app/getPlatformMsg", msgid);
    }

    /** One of the user's personal messages. */
    public void getPersonalMsg(String msgid) {
        get("/app/getPersonalMsg", msgid);
    }

    private void get(String path, String msgid) {
        JSONObject json = MsgListPresenter.identity();
        // A null id is sent as an empty string, so the body always carries "msgId".
        json.put("msgId", msgid == null ? "" : msgid);
        MsgListPresenter.post(path, json, body -> {
            MsgDetail data = JSON.parseObject(body, MsgDetail.class);
            // An answer without biz_response leaves the view as it was; failures only show post's
            // toast.
            if (data.getBiz_response() != null && isViewAttached()) {
                getView().updateView(data);
            }
        }, null);
    }
}
