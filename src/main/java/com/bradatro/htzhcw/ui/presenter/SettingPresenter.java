/*
 * Sends one profile edit (its type and value next to the identity) to the backend. The outcome
 * reaches the view only as a message through updateEmail, whatever the edited field. On flg "1"
 * the answer's "userInfo" is stored through MePresenter.storeProfile first, so UserInfo already
 * holds the new values when the view is told.
 */
package com.bradatro.htzhcw.ui.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.base.BasePresenter;
import com.bradatro.htzhcw.ui.view.SettingView;
import com.bradatro.htzhcw.utils.RequestCode;
import com.kongzue.baseokhttp.JsonRequest;

/** The settings screen: edits the user's email, phone or tax number on the backend. */
public class SettingPresenter extends BasePresenter<SettingView> {

    /**
     * Sends one edit to the backend.
     *
     * @param type  "email", "phone" or "taxId"
     * @param value the new value (already checked by the dialog; the backend checks it again)
     */
    public void updateInfo(String type, String value) {
        JSONObject body = MePresenter.identity();
        body.put("type", type);
        body.put("value", value);
        JsonRequest.POST(APP.context, RequestCode.url("/app/updateInfo"), body.toJSONString(), (main, error) -> {
            // An answer arriving after the view left is dropped and nothing is stored.
            if (!isViewAttached()) {
                return;
            }
            if (error != null || main == null) {
                // Network failures, unparseable bodies and refusals all go through updateEmail,
                // each with its own text.
                getView().updateEmail("网络异常，请稍后重试");
                return;
            }
            JSONObject res;
            try {
                res = JSON.parseObject(main);
            } catch (RuntimeException e) {
                getView().updateEmail("修改失败");
                return;
            }
            if (res == null) {
                getView().updateEmail("修改失败");
                return;
            }
            String msg = res.getString("msg");
            if ("1".equals(res.getString("flg"))) {
                // An answer without "userInfo" stores nothing; storeProfile ignores null.
                MePresenter.storeProfile(res.getJSONObject("userInfo"));
                getView().updateEmail(msg == null ? "修改成功" : msg);
            } else {
                // The backend's reason for refusing is shown as it is, or the fixed failure text
                // without one.
                getView().updateEmail(msg == null ? "修改失败" : msg);
            }
        });
    }
}
