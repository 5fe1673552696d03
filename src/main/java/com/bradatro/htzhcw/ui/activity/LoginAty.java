/*
 * onCreate wires the views and requests the unit list, which fills schools and the spinner in the
 * same order. login validates the selection and fields and posts them. On a success reply it
 * copies the record into the UserInfo singleton and two SharedPreferences files, registers push
 * tags, and switches screens. Both requests are asynchronous, and until the list arrives schools
 * is empty, so login refuses with the choose-unit message.
 */
package com.bradatro.htzhcw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.bdpush.BDUtils;
import com.bradatro.htzhcw.bean.LoginBean;
import com.bradatro.htzhcw.bean.SchoolBean;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.utils.RequestCode;
import com.kongzue.baseokhttp.JsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Login: the user picks a unit (from the backend's unit list), enters user name and password, and
 * on success the login record is stored and the two tabs of MainActivity open.
 */
public class LoginAty extends AppCompatActivity {
    private Spinner spSchool;
    private EditText etUserName;
    private EditText etPwd;
    /**
     * Kept parallel to the spinner entries, so adapter position i is schools.get(i); it is cleared
     * and refilled on each list load.
     */
    private final List<SchoolBean.SchoolListBean> schools = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        spSchool = findViewById(R.id.spSchool);
        etUserName = findViewById(R.id.etUserName);
        etPwd = findViewById(R.id.etPwd);
        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(v -> login());
        loadSchools();
    }

    private void loadSchools() {
        JsonRequest.POST(this, RequestCode.url("/app/schoolList"), "{}", (main, error) -> {
            // A transport error or a null body ends here with a toast, leaving the spinner empty,
            // which keeps login blocked.
            if (error != null || main == null) {
                ToastUtils.showShort("网络异常，请稍后重试");
                return;
            }
            // A reply without schoolList leaves names empty and chosen at 0.
            SchoolBean bean = JSON.parseObject(main, SchoolBean.class);
            UserInfo.getInstance().setSchoollist(main);
            schools.clear();
            List<String> names = new ArrayList<>();
            // Defaults to the first unit. If several units match the stored id, the last match
            // wins because chosen is overwritten.
            int chosen = 0;
            if (bean.getSchoolList() != null) {
                for (SchoolBean.SchoolListBean s : bean.getSchoolList()) {
                    // the unit kept at logout is chosen again
                    if (s.getXxid() != null && s.getXxid().equals(UserInfo.getInstance().getSchoolid())) {
                        // names.size() before the add is the index this unit is about to take; for
                        // example, a match on the third unit gives 2.
                        chosen = names.size();
                    }
                    schools.add(s);
                    names.add(s.getXxmc());
                }
            }
            spSchool.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
            spSchool.setSelection(chosen);
        });
    }

    private void login() {
        String userName = etUserName.getText().toString().trim();
        // The password is trimmed too, so leading or trailing spaces typed in it are not sent.
        String pwd = etPwd.getText().toString().trim();
        // getSelectedItemPosition returns -1 when nothing is selected, such as before the list
        // loads. The bound check also covers a spinner out of step with schools.
        int pos = spSchool.getSelectedItemPosition();
        if (pos < 0 || pos >= schools.size()) {
            ToastUtils.showShort("请选择单位");
            return;
        }
        if (StringUtils.isTrimEmpty(userName)) {
            ToastUtils.showShort("请输入用户名");
            return;
        }
        if (StringUtils.isTrimEmpty(pwd)) {
            ToastUtils.showShort("请输入密码");
            return;
        }
        SchoolBean.SchoolListBean school = schools.get(pos);
        JSONObject body = new JSONObject();
        // This is the id of the unit chosen now, which may differ from the one stored by an
        // earlier login.
        body.put("schoolid", school.getXxid());
        body.put("userName", userName);
        body.put("pwd", pwd);
        JsonRequest.POST(this, RequestCode.url("/app/login"), body.toJSONString(), (main, error) -> {
            if (error != null || main == null) {
                ToastUtils.showShort("网络异常，请稍后重试");
                return;
            }
            LoginBean bean = JSON.parseObject(main, LoginBean.class);
            LoginBean.RyxxBean ryxx = bean.getRyxx();
            // Success needs flg equal to "1" and a ryxx record. Otherwise the server's ryxx
            // message is shown, or a generic failure when there is no record.
            if (!"1".equals(bean.getFlg()) || ryxx == null) {
                ToastUtils.showShort(ryxx == null ? "登录失败" : ryxx.getMessage());
                return;
            }
            UserInfo info = UserInfo.getInstance();
            info.setUserId(ryxx.getUserid());
            info.setUserName(userName);
            info.setPwd(pwd);
            info.setRybh(ryxx.getRybh());
            info.setSchoolid(ryxx.getSchoolid());
            info.setSchoolName(ryxx.getSchoolName());
            // null2Length0 stores missing optional fields as ""; userId, rybh, schoolid and
            // schoolName are stored as received.
            info.setBmbh(StringUtils.null2Length0(ryxx.getBmbh()));
            info.setBmmc(StringUtils.null2Length0(ryxx.getBmmc()));
            info.setGz(StringUtils.null2Length0(ryxx.getGz()));
            info.setYhlx(StringUtils.null2Length0(ryxx.getYhlx()));
            info.setYhk(StringUtils.null2Length0(ryxx.getYhk()));
            info.setCcp(StringUtils.null2Length0(ryxx.getCcp()));
            info.setYztUrl(StringUtils.null2Length0(ryxx.getYztUrl()));
            info.setLoginUrl(StringUtils.null2Length0(ryxx.getLoginUrl()));
            // by1 and mkdz come from the chosen unit in the list, not from the login reply.
            info.setBy1(StringUtils.null2Length0(school.getBy1()));
            info.setMkdz(StringUtils.null2Length0(school.getMkdz()));
            // The reply is parsed again as a generic object to read ischangepwd, token and yztKey
            // by name and to keep the record's full JSON text.
            JSONObject record = JSON.parseObject(main).getJSONObject("ryxx");
            info.setIschangepwd(StringUtils.null2Length0(record.getString("ischangepwd")));
            info.setToken(StringUtils.null2Length0(record.getString("token")));
            // the login record, read back by the signing bridge (yztUrl)
            getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                    .putString("data", record.toJSONString()).apply();
            // the unit's 云证通 settings (CfcaInfo), read by CFCAImpl
            getSharedPreferences("caiwu_YZTKey", Context.MODE_PRIVATE).edit()
                    .putString("json", StringUtils.null2Length0(record.getString("yztKey"))).apply();
            BDUtils.getInstance().setBDPushTag("setTags");
            BDUtils.getInstance().setBDalias();
            startActivity(new Intent(this, MainActivity.class));
            // finish() removes the login screen, so going back from MainActivity does not return
            // here.
            finish();
        });
    }
}
