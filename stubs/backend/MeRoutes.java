// The stand-in backend's "me" endpoints: profile, profile edits, SMS code, password change and the
// unit's contacts. Data: the users in data.json (phone, email, tax, pwd) and its "contacts"
// (one entry per unit: lists "phone" and "qq" of the same length).
package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class MeRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** The phone check of the app's settings dialog. */
    private static final Pattern PHONE = Pattern.compile("^1([358][0-9]|4[579]|66|7[0135678]|9[89])[0-9]{8}$");
    /** The app sends digits only; 1 to 20 of them. */
    private static final Pattern TAX = Pattern.compile("^[0-9]{1,20}$");
    /** Any mainland mobile number (the SMS dialog's check). */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");
    /** The strong-password rule of the units that verify the phone: lower, upper, digit, symbol, 8+. */
    private static final Pattern STRONG = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[^a-zA-Z0-9]).{8,}$");
    /** Units whose password change needs a verified SMS code and a strong password. */
    private static final String SMS_UNIT = "36";
    /** How long a code stays valid. */
    private static final long CODE_TTL_MS = 10 * 60 * 1000L;

    private MeRoutes() {
    }

    static void install(Backend b) {
        b.route("/app/getUserInfo", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            return Backend.map("flg", "1", "msg", "获取成功", "userInfo", profile(b, u));
        });
        b.route("/app/updateInfo", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            String type = Backend.str(req, "type");
            String value = Backend.str(req, "value").trim();
            String field;
            switch (type) {
                case "email":
                    if (!EMAIL.matcher(value).matches()) return fail("邮箱格式不正确");
                    field = "email";
                    break;
                case "phone":
                    if (!PHONE.matcher(value).matches()) return fail("手机格式不正确");
                    field = "phone";
                    break;
                case "taxId":
                    if (!TAX.matcher(value).matches()) return fail("税号格式不正确");
                    field = "tax";
                    break;
                default:
                    return fail("不支持修改的字段：" + type);
            }
            u.put(field, value);
            return Backend.map("flg", "1", "msg", "修改成功", "userInfo", profile(b, u));
        });
        b.route("/app/sendSms", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            String phone = Backend.str(req, "phone").trim();
            if (!MOBILE.matcher(phone).matches()) return fail("手机号格式不正确");
            String bound = Backend.str(u, "phone");
            if (!bound.isEmpty() && !bound.equals(phone)) return fail("手机号与账号绑定的号码不一致");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            u.put("smsCode", code);
            u.put("smsPhone", phone);
            u.put("smsTime", System.currentTimeMillis());
            // there is no SMS gateway: the "sent" code is printed and kept for Backend.sms, not answered
            System.out.println("SMS to " + phone + ": " + code);
            return Backend.map("flg", "1", "msg", "验证码已发送至" + phone);
        });
        b.route("/app/changePwd", req -> {
            Map<String, Object> u = b.authUser(req);
            if (u == null) return denied();
            String pwd = Backend.str(req, "pwd");
            if (pwd.trim().isEmpty()) return fail("新密码不能为空");
            if (SMS_UNIT.equals(Backend.str(u, "schoolid"))) {
                String code = Backend.str(u, "smsCode");
                Object time = u.get("smsTime");
                boolean fresh = time instanceof Number
                        && System.currentTimeMillis() - ((Number) time).longValue() <= CODE_TTL_MS;
                if (code.isEmpty() || !fresh || !code.equals(Backend.str(req, "code"))) {
                    return fail("验证码无效，请重新获取");
                }
                if (!STRONG.matcher(pwd).matches()) {
                    return fail("密码必须包含大小写字母、数字及符号且长度至少8位");
                }
            }
            u.put("pwd", pwd);
            u.remove("smsCode");
            u.remove("smsPhone");
            u.remove("smsTime");
            return Backend.map("flg", "1", "msg", "密码修改成功");
        });
        b.route("/app/contactInfo", req -> {
            String schoolid = Backend.str(req, "schoolid");
            if (schoolid.isEmpty()) {
                Map<String, Object> u = b.authUser(req);
                if (u == null) return denied();
                schoolid = Backend.str(u, "schoolid");
            }
            Map<String, Object> c = b.find("contacts", "schoolid", schoolid);
            if (c == null) return Backend.map("flg", "1", "msg", null);
            List<Object> phones = asList(c.get("phone"));
            List<Object> qqs = asList(c.get("qq"));
            if (phones.isEmpty()) return Backend.map("flg", "1", "msg", null);
            return Backend.map("flg", "1", "msg", Backend.map("phone", phones, "qq", qqs));
        });
    }

    private static Map<String, Object> profile(Backend b, Map<String, Object> u) {
        Map<String, Object> unit = b.find("units", "xxid", Backend.str(u, "schoolid"));
        Map<String, Object> p = Backend.map();
        for (String k : new String[]{"userid", "userName", "uname", "rybh", "schoolid", "bmbh", "bmmc", "gz",
                "phone", "email", "tax"}) {
            p.put(k, Backend.str(u, k));
        }
        p.put("schoolName", unit == null ? "" : Backend.str(unit, "xxmc"));
        return p;
    }

    private static List<Object> asList(Object v) {
        List<Object> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<?>) v) out.add(String.valueOf(o));
        } else if (v != null && !String.valueOf(v).isEmpty()) {
            out.add(String.valueOf(v));
        }
        return out;
    }

    private static Map<String, Object> fail(String msg) {
        return Backend.map("flg", "0", "msg", msg);
    }

    private static Map<String, Object> denied() {
        return Backend.map("flg", "0", "msg", "登录已失效，请重新登录");
    }
}
