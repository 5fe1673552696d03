/*
 * Holds one lazily created presenter, shared through getInstance, whose updateRegId posts the push
 * registration with no view. The answer is only logged, so callers learn nothing of success or
 * failure.
 */
package com.bradatro.htzhcw.ui.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.base.BasePresenter;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.utils.RequestCode;
import com.kongzue.baseokhttp.JsonRequest;

/**
 * Requests that need no screen: the push registration id of the logged-in user.
 */
public class HttpPresenter extends BasePresenter<Object> {
    private static HttpPresenter instance;

    public HttpPresenter() {
    }

    /**
     * synchronized, so two threads asking at once get the same instance; the public constructor
     * can still make others.
     */
    public static synchronized HttpPresenter getInstance() {
        if (instance == null) {
            instance = new HttpPresenter();
        }
        return instance;
    }

    /**
     * Sends the push regId and its maker type (1 xiaomi, 2 huawei, 3 oppo, 4 vivo) of this device
     * for the logged-in user; the backend keeps it per user. An empty regId clears it (logout).
     * Nothing is sent while nobody is logged in.
     */
    public void updateRegId(String regId, String type) {
        UserInfo info = UserInfo.getInstance();
        // A blank userId stops here before any request, so a regId obtained before login is not
        // sent by this call.
        if (StringUtils.isTrimEmpty(info.getUserId())) {
            LogUtils.e("updateRegId: no user logged in");
            return;
        }
        JSONObject body = new JSONObject();
        // The same four identity fields as HomePresenter's requests, read from UserInfo at call
        // time.
        body.put("userId", info.getUserId());
        body.put("rybh", info.getRybh());
        body.put("schoolid", info.getSchoolid());
        body.put("token", info.getToken());
        // A null regId or type is sent as an empty string.
        body.put("regId", regId == null ? "" : regId);
        body.put("type", type == null ? "" : type);
        JsonRequest.POST(APP.context, RequestCode.url("/app/updateRegId"), body.toJSONString(),
                (main, error) -> {
                    if (error != null || main == null) {
                        LogUtils.e("updateRegId failed: " + error);
                        return;
                    }
                    JSONObject res;
                    try {
                        res = JSON.parseObject(main);
                    } catch (RuntimeException e) {
                        LogUtils.e("updateRegId: bad answer " + main);
                        return;
                    }
                    // A null result or a flg other than "1" counts as refused. Both outcomes are
                    // logged at error level, and nothing is retried.
                    if (res == null || !"1".equals(res.getString("flg"))) {
                        LogUtils.e("updateRegId refused: " + (res == null ? "" : res.getString("msg")));
                    } else {
                        LogUtils.e("updateRegId stored: " + regId + " (" + type + ")");
                    }
                });
    }
}
