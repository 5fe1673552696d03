// Stand-in for the WeChat invoice token service that WXImpl.getWxfp posts to
// (/appWeixinToken/weixinToken2 at the app's server address). The request is
// {"timestamp": "<ms>", "param": base64(AES/CBC/PKCS5Padding(json))}, encrypted with the rule of the
// app's aes/AESHelper: key = the shared key's first (32 - len(timestamp)) characters + the
// timestamp, IV "8888777766665544". The decrypted {"method":"get"} is answered with
// {"flg":"success","token":..,"ticket":..}: the service's access token and card-API ticket, kept
// and reused until they expire (7200 s). Anything else: {"flg":"fail","result":"<why>"}.
package backend;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

final class WxRoutes {
    /** The secret shared with AESHelper.keyInit. */
    static final String KEY_INIT = "PLACEHOLDER_KEY_0000000000000000";
    static final String IV = "8888777766665544";
    /** How far the request's timestamp may be from the service's clock. */
    static final long MAX_SKEW_MILLIS = 5 * 60 * 1000L;
    static final long TOKEN_LIFE_MILLIS = 7200 * 1000L;

    private final SecureRandom random = new SecureRandom();
    private String token;
    private String ticket;
    private long expiresAt;

    static void install(Backend b) {
        WxRoutes w = new WxRoutes();
        b.route("/appWeixinToken/weixinToken2", w::weixinToken);
    }

    private synchronized Object weixinToken(Map<String, Object> req) {
        String timestamp = Backend.str(req, "timestamp");
        String param = Backend.str(req, "param");
        if (!timestamp.matches("\\d{1,31}") || param.isEmpty()) {
            return fail("请求参数不完整");
        }
        long ts = Long.parseLong(timestamp);
        if (Math.abs(System.currentTimeMillis() - ts) > MAX_SKEW_MILLIS) {
            return fail("请求已过期");
        }
        String plain;
        try {
            plain = decrypt(timestamp, param);
        } catch (Exception e) {
            return fail("请求解密失败");
        }
        Map<String, Object> p;
        try {
            p = Backend.Json.parseObject(plain);
        } catch (RuntimeException e) {
            return fail("请求内容不是JSON");
        }
        if (!"get".equals(Backend.str(p, "method"))) {
            return fail("不支持的请求: " + Backend.str(p, "method"));
        }
        long now = System.currentTimeMillis();
        if (token == null || now >= expiresAt) {
            token = newId(48);
            ticket = newId(32);
            expiresAt = now + TOKEN_LIFE_MILLIS;
        }
        return Backend.map("flg", "success", "token", token, "ticket", ticket,
                "expires_in", (expiresAt - now) / 1000);
    }

    /** AESHelper.decryptString with the timestamp as the device part of the key. */
    static String decrypt(String timestamp, String base64) throws Exception {
        String key = KEY_INIT.substring(0, KEY_INIT.length() - timestamp.length()) + timestamp;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> fail(String why) {
        return Backend.map("flg", "fail", "result", why);
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
