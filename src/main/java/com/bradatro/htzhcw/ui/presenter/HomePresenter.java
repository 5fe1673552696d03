/*
 * Every public method posts the identity() body, sometimes with extra fields, to a RequestCode URL
 * through JsonRequest and handles the answer in the callback. In that callback, flg equal to "1"
 * marks success, while parse and message turn bad or empty answers into null or a fallback text.
 * Results reach the screen through HomeView only while a view is attached, or through EventBus for
 * banner and identities. UserInfo is the shared state: identity() reads it for each request,
 * getMenuList writes the raw menu into it, and swtichInfo rewrites it along with the stored login
 * record that restoreIdentity reads back.
 */
package com.bradatro.htzhcw.ui.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.base.BasePresenter;
import com.bradatro.htzhcw.bean.BannerPic;
import com.bradatro.htzhcw.bean.CheckVersion;
import com.bradatro.htzhcw.bean.HomeMenuBean;
import com.bradatro.htzhcw.bean.IdentityInfo;
import com.bradatro.htzhcw.bean.SwitchInfo;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.ui.view.HomeView;
import com.bradatro.htzhcw.utils.RequestCode;
import com.kongzue.baseokhttp.JsonRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's requests: the unit's menu, banner, unread count, the version check, and the
 * identities of the user with the switch between them. Banner and identities are posted on
 * EventBus (the identity list is also asked for by a presenter with no view, from the menu tile).
 */
public class HomePresenter extends BasePresenter<HomeView> {

    /** The identity of the logged-in user that every request carries. */
    private static JSONObject identity() {
        // Read fresh for every request, so a change in UserInfo, as before swtichInfo, goes into
        // the next body.
        UserInfo info = UserInfo.getInstance();
        JSONObject body = new JSONObject();
        body.put("userId", info.getUserId());
        body.put("rybh", info.getRybh());
        body.put("schoolid", info.getSchoolid());
        body.put("token", info.getToken());
        return body;
    }

    /** Parses an answer, or null when it is no JSON object. */
    private static JSONObject parse(String main) {
        if (main == null) {
            return null;
        }
        try {
            // A parse failure is logged and turns into null, which every caller treats like a
            // failed request.
            return JSON.parseObject(main);
        } catch (RuntimeException e) {
            LogUtils.e("bad answer: " + main);
            return null;
        }
    }

    private static String message(JSONObject res, String fallback) {
        String msg = res == null ? null : res.getString("msg");
        // A blank msg counts as missing: {"msg":"  "} gives the fallback, as does a null res.
        return StringUtils.isTrimEmpty(msg) ? fallback : msg;
    }

    /** The number of unread messages of the user (personal and platform) → getUnReadNum. */
    public void getAPPMsgNum() {
        JsonRequest.POST(APP.context, RequestCode.url("/app/getAPPMsgNum"), identity().toJSONString(),
                (main, error) -> {
                    // A transport error skips parsing. A missing or non-"1" flg is only logged,
                    // with the raw answer as the fallback text, and the badge is left unchanged.
                    JSONObject res = error == null ? parse(main) : null;
                    if (res == null || !"1".equals(res.getString("flg"))) {
                        LogUtils.e("getAPPMsgNum failed: " + (error != null ? error : message(res, main)));
                        return;
                    }
                    Integer num = res.getInteger("num");
                    if (isViewAttached()) {
                        // A missing num is shown as 0.
                        getView().getUnReadNum(num == null ? 0 : num);
                    }
                });
    }

    /**
     * The unit's menu → updateMenuList; the answer is kept in UserInfo.mkdzall (read back as a
     * HomeMenuBean by the voice assistant). When the request fails, the stored menu of the same
     * unit is shown again, so the refresh ends either way. The version check follows the menu.
     */
    public void getMenuList() {
        JsonRequest.POST(APP.context, RequestCode.url("/app/getMenuList"), identity().toJSONString(),
                (main, error) -> {
                    JSONObject res = error == null ? parse(main) : null;
                    HomeMenuBean bean = null;
                    if (res != null && "1".equals(res.getString("flg"))) {
                        // The raw answer string is stored, not the parsed bean, so storedMenu
                        // later parses and filters it again.
                        bean = JSON.parseObject(main, HomeMenuBean.class);
                        UserInfo.getInstance().setMkdzall(main);
                    } else {
                        // Shows the answer's msg or the fixed fallback, then falls back to the
                        // stored menu. With nothing stored, bean stays null and an empty list is
                        // shown.
                        ToastUtils.showShort(message(res, "获取菜单失败，请稍后再试"));
                        bean = storedMenu();
                    }
                    // A fresh list is always passed, so the view never gets null, even with no
                    // menu at all.
                    List<HomeMenuBean.MenuListBean> list = new ArrayList<>();
                    if (bean != null && bean.getMenuList() != null) {
                        list.addAll(bean.getMenuList());
                    }
                    if (isViewAttached()) {
                        getView().updateMenuList(list);
                    }
                    // The version check runs only after a successful menu answer.
                    if (res != null && "1".equals(res.getString("flg"))) {
                        checkVersion();
                    }
                });
    }

    /** The menu last received, limited to the tiles of the current unit. */
    private static HomeMenuBean storedMenu() {
        // mkdzall holds the last successful raw answer, which may belong to another unit.
        String stored = UserInfo.getInstance().getMkdzall();
        if (StringUtils.isTrimEmpty(stored)) {
            return null;
        }
        HomeMenuBean bean;
        try {
            bean = JSON.parseObject(stored, HomeMenuBean.class);
        } catch (RuntimeException e) {
            return null;
        }
        if (bean == null || bean.getMenuList() == null) {
            // With no list there is nothing to filter, and the bean is returned as parsed.
            return bean;
        }
        String unit = UserInfo.getInstance().getSchoolid();
        List<HomeMenuBean.MenuListBean> mine = new ArrayList<>();
        for (HomeMenuBean.MenuListBean m : bean.getMenuList()) {
            // Keeps tiles of the current schoolid and tiles with no xxid: with schoolid "A", tiles
            // of "A", of "B" and of none leave "A" and none.
            if (m.getXxid() == null || m.getXxid().equals(unit)) {
                mine.add(m);
            }
        }
        bean.setMenuList(mine);
        return bean;
    }

    /** The unit's banner pictures, posted as BannerPic; a failure posts an empty one. */
    public void getBanner() {
        JsonRequest.POST(APP.context, RequestCode.url("/app/getBanner"), identity().toJSONString(),
                (main, error) -> {
                    JSONObject res = error == null ? parse(main) : null;
                    BannerPic pic;
                    if (res != null && "1".equals(res.getString("flg"))) {
                        pic = JSON.parseObject(main, BannerPic.class);
                    } else {
                        LogUtils.e("getBanner failed: " + (error != null ? error : message(res, main)));
                        // The empty BannerPic carries an empty list, so subscribers always get an
                        // event with a non-null biz_response.
                        pic = new BannerPic();
                        pic.setBiz_response(new ArrayList<>());
                    }
                    EventBus.getDefault().post(pic);
                });
    }

    /** Sends this app's versionName; the answer → updateVersion. */
    public void checkVersion() {
        JSONObject body = identity();
        body.put("platform", "android");
        // A null versionName is sent as an empty string.
        body.put("versionName", StringUtils.null2Length0(AppUtils.getAppVersionName()));
        JsonRequest.POST(APP.context, RequestCode.url("/app/checkVersion"), body.toJSONString(),
                (main, error) -> {
                    JSONObject res = error == null ? parse(main) : null;
                    if (res == null || !"1".equals(res.getString("flg"))) {
                        LogUtils.e("checkVersion failed: " + (error != null ? error : message(res, main)));
                        return;
                    }
                    CheckVersion version = JSON.parseObject(main, CheckVersion.class);
                    // An answer with no data leaves the view untouched.
                    if (version.getData() != null && isViewAttached()) {
                        getView().updateVersion(version);
                    }
                });
    }

    /** The identities of the user in all units, posted as IdentityInfo. */
    public void getIdentity() {
        JsonRequest.POST(APP.context, RequestCode.url("/app/getIdentity"), identity().toJSONString(),
                (main, error) -> {
                    JSONObject res = error == null ? parse(main) : null;
                    if (res == null || !"1".equals(res.getString("flg"))) {
                        // On failure nothing is posted, only a toast: a network text for a
                        // transport error, otherwise the answer's msg or the fallback.
                        ToastUtils.showShort(error != null ? "网络异常，请稍后重试" : message(res, "获取身份失败"));
                        return;
                    }
                    IdentityInfo info = JSON.parseObject(main, IdentityInfo.class);
                    if (info.getData() == null) {
                        // A missing list is posted as empty, so subscribers can iterate without a
                        // null check.
                        info.setData(new ArrayList<>());
                    }
                    EventBus.getDefault().post(info);
                });
    }

    /**
     * Switches to the identity whose rybh and schoolid the caller has put into UserInfo: the
     * backend answers that identity's login record (SwitchInfo), which replaces the stored one,
     * then switchData. If the switch fails, rybh and schoolid of the current identity are put back.
     */
    public void swtichInfo() {
        // The body pairs the target's rybh and schoolid with the current userId and token, since
        // identity() reads them all at this moment.
        JsonRequest.POST(APP.context, RequestCode.url("/app/swtichInfo"), identity().toJSONString(),
                (main, error) -> {
                    JSONObject res = error == null ? parse(main) : null;
                    SwitchInfo bean = res == null ? null : JSON.parseObject(main, SwitchInfo.class);
                    SwitchInfo.RyxxBean ryxx = bean == null ? null : bean.getRyxx();
                    // Fails on a transport error, an answer that is not an object, a flg other
                    // than "1" or an absent ryxx. The toast prefers ryxx's own message over the
                    // answer's msg.
                    if (!"1".equals(bean == null ? null : bean.getFlg()) || ryxx == null) {
                        restoreIdentity();
                        ToastUtils.showShort(error != null ? "网络异常，请稍后重试"
                                : (ryxx != null && !StringUtils.isTrimEmpty(ryxx.getMessage())
                                ? ryxx.getMessage() : message(res, "切换身份失败")));
                        return;
                    }
                    UserInfo info = UserInfo.getInstance();
                    // Null fields become empty strings. userName is the one field kept from the
                    // old identity when the answer has none.
                    info.setUserId(StringUtils.null2Length0(ryxx.getUserid()));
                    if (!StringUtils.isTrimEmpty(ryxx.getUserName())) {
                        info.setUserName(ryxx.getUserName());
                    }
                    info.setRybh(StringUtils.null2Length0(ryxx.getRybh()));
                    info.setSchoolid(StringUtils.null2Length0(ryxx.getSchoolid()));
                    info.setSchoolName(StringUtils.null2Length0(ryxx.getSchoolName()));
                    // bmbh, bmmc and yztUrl go through String.valueOf, which turns whatever value
                    // the bean holds into text.
                    info.setBmbh(ryxx.getBmbh() == null ? "" : String.valueOf(ryxx.getBmbh()));
                    info.setBmmc(ryxx.getBmmc() == null ? "" : String.valueOf(ryxx.getBmmc()));
                    info.setGz(StringUtils.null2Length0(ryxx.getGz()));
                    info.setYhlx(StringUtils.null2Length0(ryxx.getYhlx()));
                    info.setYhk(StringUtils.null2Length0(ryxx.getYhk()));
                    info.setCcp(StringUtils.null2Length0(ryxx.getCcp()));
                    info.setYztUrl(ryxx.getYztUrl() == null ? "" : String.valueOf(ryxx.getYztUrl()));
                    info.setLoginUrl(StringUtils.null2Length0(ryxx.getLoginUrl()));
                    JSONObject record = res.getJSONObject("ryxx");
                    // token and ischangepwd are read from the raw ryxx object, not the bean;
                    // ischangepwd keeps its old value when the key is absent.
                    info.setToken(StringUtils.null2Length0(record.getString("token")));
                    if (record.containsKey("ischangepwd")) {
                        info.setIschangepwd(StringUtils.null2Length0(record.getString("ischangepwd")));
                    }
                    // the login record, read back by the signing bridge (yztUrl)
                    records().edit().putString("data", record.toJSONString()).apply();
                    // the unit's 云证通 settings (CfcaInfo), read by CFCAImpl
                    APP.context.getSharedPreferences("caiwu_YZTKey", Context.MODE_PRIVATE).edit()
                            .putString("json", StringUtils.null2Length0(record.getString("yztKey"))).apply();
                    // The stored record now names the new identity, so a later failed switch
                    // restores to this one.
                    ToastUtils.showShort("已切换到" + info.getSchoolName());
                    if (isViewAttached()) {
                        // switchData comes last, after UserInfo and both preference files hold the
                        // new identity.
                        getView().switchData();
                    }
                });
    }

    private static SharedPreferences records() {
        // The same file and "data" key that restoreIdentity reads and a successful switch writes.
        return APP.context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /** Puts back rybh and schoolid of the identity in use (from its stored login record). */
    private static void restoreIdentity() {
        // Without a stored record, or with one that does not parse, UserInfo keeps the target
        // values the caller wrote.
        JSONObject record = parse(records().getString("data", null));
        if (record == null) {
            return;
        }
        UserInfo info = UserInfo.getInstance();
        // Only rybh and schoolid are put back, each only when its key is present; swtichInfo
        // writes the other fields only on success.
        if (record.containsKey("rybh")) {
            info.setRybh(StringUtils.null2Length0(record.getString("rybh")));
        }
        if (record.containsKey("schoolid")) {
            info.setSchoolid(StringUtils.null2Length0(record.getString("schoolid")));
        }
    }
}
