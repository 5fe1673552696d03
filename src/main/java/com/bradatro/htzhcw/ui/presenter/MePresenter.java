/*
 * Fetches the user's profile from the backend and keeps it in the UserInfo singleton. identity()
 * builds the request body from UserInfo, and getUserInfo POSTs it. The answer is parsed and counts
 * only with flg "1" and a "userInfo" object; storeProfile then copies that object into UserInfo
 * before the view is told to redraw. SettingPresenter and RequestPresenter reuse identity() and
 * storeProfile, so changes to either also reach them.
 */
package com.bradatro.htzhcw.ui.presenter;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.base.BasePresenter;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.ui.view.MeView;
import com.bradatro.htzhcw.utils.RequestCode;
import com.kongzue.baseokhttp.JsonRequest;

/** The "me" tab: fetches the user's profile from the backend into UserInfo. */
public class MePresenter extends BasePresenter<MeView> {

    /** The user's identity as the backend expects it in every request. */
    static JSONObject identity() {
        // UserInfo is read at call time, so each request carries the identity current at that
        // moment, for example after the user switches identity.
        UserInfo info = UserInfo.getInstance();
        JSONObject body = new JSONObject();
        body.put("userId", info.getUserId());
        body.put("rybh", info.getRybh());
        body.put("schoolid", info.getSchoolid());
        body.put("token", info.getToken());
        return body;
    }

    /** Copies the profile the backend answered (its "userInfo" member) into UserInfo. */
    static void storeProfile(JSONObject profile) {
        // SettingPresenter passes the answer's "userInfo" member, which may be absent; null leaves
        // every stored value as it was.
        if (profile == null) {
            return;
        }
        UserInfo info = UserInfo.getInstance();
        // A missing phone, email or tax becomes "", so a field the backend leaves out clears the
        // stored value instead of keeping the old one.
        info.setPhone(nonNull(profile.getString("phone")));
        info.setEmail(nonNull(profile.getString("email")));
        info.setTax(nonNull(profile.getString("tax")));
        String schoolName = profile.getString("schoolName");
        // Unlike the other fields, a missing or empty school name keeps the stored one.
        if (schoolName != null && !schoolName.isEmpty()) {
            info.setSchoolName(schoolName);
        }
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Asks the backend for the profile; updateUserInfo on success, showError otherwise. */
    public void getUserInfo() {
        JsonRequest.POST(APP.context, RequestCode.url("/app/getUserInfo"), identity().toJSONString(), (body, error) -> {
            // Checked before anything else, so an answer arriving after the view left changes
            // nothing and reports nothing, not even an error.
            if (!canShow()) {
                return;
            }
            if (error != null || body == null) {
                LogUtils.e("getUserInfo failed: " + error);
                getView().showError();
                return;
            }
            JSONObject res;
            try {
                res = JSON.parseObject(body);
            } catch (RuntimeException e) {
                getView().showError();
                return;
            }
            // All three are needed: a parsed object, flg "1" (fastjson's getString also turns a
            // numeric 1 into "1"), and the profile object that storeProfile copies.
            if (res == null || !"1".equals(res.getString("flg")) || res.getJSONObject("userInfo") == null) {
                getView().showError();
                return;
            }
            // The profile is stored first because updateUserInfo only signals the view, which then
            // reads UserInfo.
            storeProfile(res.getJSONObject("userInfo"));
            getView().updateUserInfo();
        });
    }

    /** The view is attached and, for a fragment, still has its view hierarchy. */
    private boolean canShow() {
        if (!isViewAttached()) {
            return false;
        }
        MeView v = getView();
        // A fragment can still be attached to the presenter after its view hierarchy is gone;
        // getView() is then null and nothing is drawn.
        return !(v instanceof Fragment) || ((Fragment) v).getView() != null;
    }
}
