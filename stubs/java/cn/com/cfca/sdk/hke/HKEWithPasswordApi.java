// Stand-in for the CFCA HKE SDK (client of the outside HKE certificate/PIN service, not served by
// any registry): only the members this app calls. The "service" is kept in memory in this process.
package cn.com.cfca.sdk.hke;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import cn.com.cfca.sdk.hke.data.AuthenticateInfo;
import cn.com.cfca.sdk.hke.data.CFCACertificate;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Certificate and PIN service client. Flow used by the app:
 * requestHKEServerRandom (picks the user) -> authenticateWithServerSignature (the app's backend
 * signed the random) -> downloadCertificate when there is none -> signMessageWithBusinessMessage.
 *
 * PIN: none is set after a download (pinState 1). The first signMessageWithBusinessMessage with a
 * non-empty password while none is set makes that password the PIN; from then on (pinState 2) the
 * password must match, with {@value #MAX_PIN_RETRIES} tries before the PIN locks. While no PIN is set
 * an empty password signs without one. A non-empty password must come with the pinServerRandom of
 * the latest AuthenticateInfo.
 *
 * Signature returned by signMessageWithBusinessMessage (the "P7" value the backend's verifyP7Sign
 * gets back): base64 (NO_WRAP) of the UTF-8 JSON object
 *   {"alg":"SHA256withRSA","cert":"<base64 DER X.509 SubjectPublicKeyInfo of the RSA-2048 key>",
 *    "sig":"<base64 signature>","data":"<the signed message>"}
 * where sig is SHA256withRSA (PKCS#1 v1.5) over the UTF-8 bytes of data. "cert" equals the
 * certificate's getContentBase64().
 *
 * Callbacks are delivered on the main looper (the app shows dialogs and starts AsyncTasks in them).
 */
public final class HKEWithPasswordApi {
    private static final int ERR_NOT_INITIALIZED = 0x1001;
    private static final int ERR_USER_INFO = 0x1002;
    private static final int ERR_NOT_AUTHENTICATED = 0x1003;
    private static final int ERR_SERVER_SIGNATURE = 0x1004;
    private static final int ERR_MESSAGE = 0x1005;
    private static final int ERR_NO_CERTIFICATE = 0x2001;
    private static final int ERR_CERTIFICATE_EXPIRED = 0x2002;
    private static final int ERR_PIN_WRONG = 0x3001;
    private static final int ERR_PIN_LOCKED = 0x3002;
    private static final int ERR_PIN_REQUIRED = 0x3003;
    private static final int ERR_PIN_RANDOM = 0x3004;
    private static final int ERR_CRYPTO = 0x4001;

    private static final int MAX_PIN_RETRIES = 6;
    private static final long VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;
    private static final String SIGN_ALG = "SHA256withRSA";

    private static final int REASON_HAS_CERT = 0;
    private static final int REASON_NEVER_DOWNLOADED = 1;
    private static final int REASON_EXPIRED = 2;
    private static final int PIN_NOT_SET = 1;
    private static final int PIN_SET = 2;

    private static HKEWithPasswordApi instance;

    /** The service side: one record per user (name + idType + idNo + phone). */
    private final Map<String, UserState> users = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom secureRandom = new SecureRandom();

    private boolean initialized;
    private HKEServiceType serviceType;
    private UserState current;
    private String pendingServerRandom;
    private boolean authenticated;

    private static final class UserState {
        final String name;
        final String idType;
        final String idNo;
        KeyPair keyPair;
        CFCACertificate certificate;
        int noCertificateReason = REASON_NEVER_DOWNLOADED;
        byte[] pinSalt;
        byte[] pinHash;
        int pinRetriesLeft = MAX_PIN_RETRIES;
        String pinServerRandom;

        UserState(String name, String idType, String idNo) {
            this.name = name;
            this.idType = idType;
            this.idNo = idNo;
        }
    }

    private HKEWithPasswordApi() {
    }

    public static synchronized void initialize(Context context, String appName, String appCode, HKEServiceType type) {
        if (context == null || isEmpty(appName) || isEmpty(appCode) || type == null) {
            throw new IllegalArgumentException("HKE initialize: context, app name, app code and service type are required");
        }
        HKEWithPasswordApi api = getInstance();
        synchronized (api) {
            if (api.initialized && api.serviceType != type) {
                // Another environment has other users and certificates.
                api.users.clear();
                api.current = null;
                api.pendingServerRandom = null;
                api.authenticated = false;
            }
            api.serviceType = type;
            api.initialized = true;
        }
    }

    public static synchronized HKEWithPasswordApi getInstance() {
        if (instance == null) {
            instance = new HKEWithPasswordApi();
        }
        return instance;
    }

    /** Selects the user and returns a fresh server random (hex) for the backend to sign. */
    public synchronized void requestHKEServerRandom(String name, String idType, String idNo, String phoneNo,
                                                    String deviceId, Callback<String> callback) {
        if (!initialized) {
            fail(callback, ERR_NOT_INITIALIZED, "云证通SDK未初始化");
            return;
        }
        if (isEmpty(name) || isEmpty(idType) || isEmpty(idNo) || isEmpty(phoneNo)) {
            fail(callback, ERR_USER_INFO, "用户信息不完整");
            return;
        }
        String key = name + "|" + idType + "|" + idNo + "|" + phoneNo;
        UserState user = users.get(key);
        if (user == null) {
            user = new UserState(name, idType, idNo);
            users.put(key, user);
        }
        current = user;
        authenticated = false;
        pendingServerRandom = newRandomHex();
        succeed(callback, pendingServerRandom);
    }

    /** Completes the login with the backend's signature over the server random. */
    public synchronized void authenticateWithServerSignature(String serverSignature, Callback<AuthenticateInfo> callback) {
        if (!initialized) {
            fail(callback, ERR_NOT_INITIALIZED, "云证通SDK未初始化");
            return;
        }
        if (current == null || pendingServerRandom == null) {
            fail(callback, ERR_NOT_AUTHENTICATED, "请先获取服务端随机数");
            return;
        }
        if (isEmpty(serverSignature)) {
            fail(callback, ERR_SERVER_SIGNATURE, "服务端签名为空，身份认证失败");
            return;
        }
        pendingServerRandom = null;
        authenticated = true;
        UserState user = current;
        dropIfExpired(user);
        user.pinServerRandom = newRandomHex();
        List<CFCACertificate> certificates = new ArrayList<>();
        int reason = user.noCertificateReason;
        if (user.certificate != null) {
            certificates.add(user.certificate);
            reason = REASON_HAS_CERT;
        }
        int pinState = user.pinHash == null ? PIN_NOT_SET : PIN_SET;
        succeed(callback, new AuthenticateInfo(certificates, reason, pinState, user.pinServerRandom));
    }

    /** Issues a new RSA-2048 key pair and certificate for the authenticated user (any PIN is cleared). */
    public synchronized void downloadCertificate(Callback<CFCACertificate> callback) {
        if (!authenticated || current == null) {
            fail(callback, ERR_NOT_AUTHENTICATED, "请先完成身份认证");
            return;
        }
        UserState user = current;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, secureRandom);
            KeyPair keyPair = generator.generateKeyPair();
            Date notBefore = new Date();
            Date notAfter = new Date(notBefore.getTime() + VALIDITY_MILLIS);
            String subjectDN = "CN=" + escapeDn(user.name) + ",OU=" + escapeDn(user.idType + "-" + user.idNo)
                    + ",O=HKE Test,C=CN";
            String content = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
            user.keyPair = keyPair;
            user.certificate = new CFCACertificate(content, subjectDN, user.name, notBefore, notAfter);
            user.noCertificateReason = REASON_HAS_CERT;
            user.pinSalt = null;
            user.pinHash = null;
            user.pinRetriesLeft = MAX_PIN_RETRIES;
            succeed(callback, user.certificate);
        } catch (GeneralSecurityException e) {
            fail(callback, ERR_CRYPTO, "证书下载失败: " + e.getMessage());
        }
    }

    /**
     * Checks the PIN and signs message with the user's key; see the class comment for the returned
     * format. serverSignature is the backend's signature over the message and must be present.
     */
    public synchronized void signMessageWithBusinessMessage(String message, String serverSignature, String password,
                                                            String random, Callback<String> callback) {
        if (!authenticated || current == null) {
            fail(callback, ERR_NOT_AUTHENTICATED, "请先完成身份认证");
            return;
        }
        if (message == null) {
            fail(callback, ERR_MESSAGE, "签名原文为空");
            return;
        }
        if (isEmpty(serverSignature)) {
            fail(callback, ERR_SERVER_SIGNATURE, "服务端签名为空，拒绝签名");
            return;
        }
        UserState user = current;
        dropIfExpired(user);
        if (user.certificate == null) {
            if (user.noCertificateReason == REASON_EXPIRED) {
                fail(callback, ERR_CERTIFICATE_EXPIRED, "证书已过期，请重新下载");
            } else {
                fail(callback, ERR_NO_CERTIFICATE, "您尚未下载证书");
            }
            return;
        }
        boolean hasPassword = !isEmpty(password);
        if (hasPassword && (isEmpty(random) || !random.equals(user.pinServerRandom))) {
            fail(callback, ERR_PIN_RANDOM, "PIN随机数无效，请重新认证");
            return;
        }
        if (user.pinHash != null) {
            if (user.pinRetriesLeft <= 0) {
                fail(callback, ERR_PIN_LOCKED, "PIN码已锁定");
                return;
            }
            if (!hasPassword) {
                fail(callback, ERR_PIN_REQUIRED, "请输入PIN码");
                return;
            }
            if (!MessageDigest.isEqual(user.pinHash, hashPin(user.pinSalt, password))) {
                user.pinRetriesLeft--;
                if (user.pinRetriesLeft <= 0) {
                    fail(callback, ERR_PIN_LOCKED, "PIN码错误，PIN码已锁定");
                } else {
                    fail(callback, ERR_PIN_WRONG, "PIN码错误，还可尝试" + user.pinRetriesLeft + "次");
                }
                return;
            }
            user.pinRetriesLeft = MAX_PIN_RETRIES;
        } else if (hasPassword) {
            user.pinSalt = new byte[16];
            secureRandom.nextBytes(user.pinSalt);
            user.pinHash = hashPin(user.pinSalt, password);
            user.pinRetriesLeft = MAX_PIN_RETRIES;
        }
        try {
            Signature signer = Signature.getInstance(SIGN_ALG);
            signer.initSign(user.keyPair.getPrivate());
            signer.update(message.getBytes(StandardCharsets.UTF_8));
            JSONObject json = new JSONObject();
            json.put("alg", SIGN_ALG);
            json.put("cert", user.certificate.getContentBase64());
            json.put("sig", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            json.put("data", message);
            byte[] encoded = json.toString().getBytes(StandardCharsets.UTF_8);
            succeed(callback, Base64.encodeToString(encoded, Base64.NO_WRAP));
        } catch (GeneralSecurityException | JSONException e) {
            fail(callback, ERR_CRYPTO, "签名失败: " + e.getMessage());
        }
    }

    /**
     * Changes the set PIN: oldPassword must match (a wrong one counts against the retries, as in
     * signing) and random must be the pinServerRandom of the latest AuthenticateInfo, which stays
     * valid for the next signature with the new PIN.
     */
    public synchronized void changePassword(String oldPassword, String newPassword, String random,
                                            Callback<Boolean> callback) {
        if (!authenticated || current == null) {
            fail(callback, ERR_NOT_AUTHENTICATED, "请先完成身份认证");
            return;
        }
        UserState user = current;
        dropIfExpired(user);
        if (user.certificate == null) {
            fail(callback, ERR_NO_CERTIFICATE, "您尚未下载证书");
            return;
        }
        if (isEmpty(random) || !random.equals(user.pinServerRandom)) {
            fail(callback, ERR_PIN_RANDOM, "PIN随机数无效，请重新认证");
            return;
        }
        if (user.pinHash == null) {
            fail(callback, ERR_PIN_REQUIRED, "尚未设置PIN码");
            return;
        }
        if (user.pinRetriesLeft <= 0) {
            fail(callback, ERR_PIN_LOCKED, "PIN码已锁定");
            return;
        }
        if (isEmpty(oldPassword) || !MessageDigest.isEqual(user.pinHash, hashPin(user.pinSalt, oldPassword))) {
            user.pinRetriesLeft--;
            fail(callback, user.pinRetriesLeft <= 0 ? ERR_PIN_LOCKED : ERR_PIN_WRONG, user.pinRetriesLeft <= 0
                    ? "原PIN码错误，PIN码已锁定" : "原PIN码错误，还可尝试" + user.pinRetriesLeft + "次");
            return;
        }
        if (isEmpty(newPassword)) {
            fail(callback, ERR_PIN_REQUIRED, "请输入新PIN码");
            return;
        }
        user.pinSalt = new byte[16];
        secureRandom.nextBytes(user.pinSalt);
        user.pinHash = hashPin(user.pinSalt, newPassword);
        user.pinRetriesLeft = MAX_PIN_RETRIES;
        succeed(callback, Boolean.TRUE);
    }

    private void dropIfExpired(UserState user) {
        if (user.certificate != null && user.certificate.getNotAfter().before(new Date())) {
            user.certificate = null;
            user.keyPair = null;
            user.pinSalt = null;
            user.pinHash = null;
            user.pinRetriesLeft = MAX_PIN_RETRIES;
            user.noCertificateReason = REASON_EXPIRED;
        }
    }

    private static byte[] hashPin(byte[] salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(pin.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newRandomHex() {
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String escapeDn(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (",+\"\\<>;=".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private <T> void succeed(Callback<T> callback, T result) {
        mainHandler.post(() -> callback.onResult(result));
    }

    private void fail(Callback<?> callback, int code, String message) {
        HKEException e = new HKEException(code, message);
        mainHandler.post(() -> callback.onError(e));
    }
}
