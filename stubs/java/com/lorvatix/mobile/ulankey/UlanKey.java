// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only
// the members this app calls. The key is simulated in memory: one RSA-2048 key pair and certificate
// made at first use, PIN "123456" with a retry counter, real java.security signing and envelopes.
package com.lorvatix.mobile.ulankey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.lorvatix.mobile.ulantoolkit.DisconnectListener;
import com.lorvatix.mobile.ulantoolkit.UlanCallback;
import com.lorvatix.mobile.ulantoolkit.certificate.Certificate;
import com.lorvatix.mobile.ulantoolkit.common.CertType;
import com.lorvatix.mobile.ulantoolkit.common.CertUsage;
import com.lorvatix.mobile.ulantoolkit.common.CodeException;
import com.lorvatix.mobile.ulantoolkit.common.ConnectType;
import com.lorvatix.mobile.ulantoolkit.common.ConnectionProps;
import com.lorvatix.mobile.ulantoolkit.common.SignHash;
import com.lorvatix.mobile.ulantoolkit.common.SignParams;
import com.lorvatix.mobile.ulantoolkit.common.SymAlg;
import com.lorvatix.mobile.ulantoolkit.seal.SealImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The simulated key. Results:
 * - sign, format P1: base64 (NO_WRAP) of the PKCS#1 v1.5 RSA signature, SHA1withRSA or
 *   SHA256withRSA over the data (with externHash, over a digest already computed; the value is the
 *   same as signing the original data).
 * - encryptEnvelope: base64 (NO_WRAP) of the UTF-8 JSON
 *   {"alg":"AES-128-CBC","key":"<base64 AES key wrapped with RSA/ECB/PKCS1Padding>",
 *    "iv":"<base64 16-byte IV>","data":"<base64 AES/CBC/PKCS5Padding ciphertext>"};
 *   decryptEnvelope takes that string back.
 * Wrong PIN: CodeException 0x63Cn (n = tries left); at 0 tries the PIN is locked (0x6983).
 * Callbacks are delivered on the main looper; connect answers after a short delay.
 */
public final class UlanKey {
    private static final String VERSION = "1.0.0-sim";

    private static final int ERR_NOT_CONNECTED = 0x1001;
    private static final int ERR_DEVICE_NOT_FOUND = 0x1002;
    private static final int ERR_PIN_LOCKED = 0x6983;
    private static final int ERR_PIN_INCORRECT = 0x63C0;
    private static final int ERR_BAD_DATA = 0x6A80;
    private static final int ERR_CRYPTO = 0x6F00;

    private static final String DEFAULT_PIN = "123456";
    private static final int MAX_PIN_RETRIES = 6;
    private static final long CONNECT_DELAY_MILLIS = 300;
    private static final long VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;
    private static final String SUBJECT_CN = "Test User";
    private static final String SUBJECT_O = "Ulan Test";
    private static final String SUBJECT_DN = "CN=" + SUBJECT_CN + ",O=" + SUBJECT_O + ",C=CN";
    private static final String ISSUER_DN = "CN=Ulan Test CA,O=" + SUBJECT_O + ",C=CN";
    private static final String ENVELOPE_ALG = "AES-128-CBC";

    // DER DigestInfo prefixes (RFC 8017, section 9.2) used to sign an externally computed hash.
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02,
            0x1a, 0x05, 0x00, 0x04, 0x14};
    private static final byte[] SHA256_DIGEST_INFO = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48,
            0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

    private static UlanKey instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom secureRandom = new SecureRandom();
    private final String deviceKeyId;

    // State held by the (simulated) device.
    private String pin = DEFAULT_PIN;
    private int pinRetriesLeft = MAX_PIN_RETRIES;
    private KeyPair keyPair;
    private Certificate certificate;
    private SealImage sealImage;

    // Link state.
    private boolean connected;
    private Runnable pendingConnect;
    private DisconnectListener disconnectListener;

    private UlanKey() {
        byte[] id = new byte[4];
        secureRandom.nextBytes(id);
        deviceKeyId = "ULAN" + toHex(id);
    }

    public static String getVersion() {
        return VERSION;
    }

    public static synchronized UlanKey getInstance(Context context) {
        if (instance == null) {
            instance = new UlanKey();
        }
        return instance;
    }

    /** Connects over type (null: BLE). A non-empty keyId must name this key. */
    public synchronized void connect(String keyId, ConnectType type, UlanCallback<ConnectionProps> callback) {
        ConnectType link = type == null ? ConnectType.BLE : type;
        if (pendingConnect != null) {
            mainHandler.removeCallbacks(pendingConnect);
        }
        pendingConnect = () -> {
            synchronized (UlanKey.this) {
                pendingConnect = null;
                if (keyId != null && !keyId.isEmpty() && !keyId.equals(deviceKeyId)) {
                    callback.onError(new CodeException(ERR_DEVICE_NOT_FOUND, "未找到编号为" + keyId + "的设备"));
                    return;
                }
                connected = true;
            }
            callback.onResult(new ConnectionProps(link, deviceKeyId.getBytes(StandardCharsets.US_ASCII)));
        };
        mainHandler.postDelayed(pendingConnect, CONNECT_DELAY_MILLIS);
    }

    public synchronized void setDisconnectListener(DisconnectListener listener) {
        disconnectListener = listener;
    }

    /** Drops the link (or a connect still in progress); always reports true. */
    public synchronized void disconnect(UlanCallback<Boolean> callback) {
        if (pendingConnect != null) {
            mainHandler.removeCallbacks(pendingConnect);
            pendingConnect = null;
        }
        boolean wasConnected = connected;
        connected = false;
        DisconnectListener listener = disconnectListener;
        mainHandler.post(() -> {
            callback.onResult(Boolean.TRUE);
            if (wasConnected && listener != null) {
                listener.onDisconnected();
            }
        });
    }

    /** The key holds one certificate, used for both signing and encryption. */
    public synchronized void fetchCertificate(CertType certType, CertUsage usage, UlanCallback<Certificate> callback) {
        try {
            requireConnected();
            ensureKeyMaterial();
            succeed(callback, certificate);
        } catch (CodeException e) {
            fail(callback, e);
        }
    }

    public synchronized void fetchSealImage(UlanCallback<SealImage> callback) {
        try {
            requireConnected();
            ensureKeyMaterial();
            if (sealImage == null) {
                sealImage = new SealImage(SUBJECT_CN, SUBJECT_O, SUBJECT_DN, "电子印章 (模拟设备)",
                        certificate.getNotBefore(), certificate.getNotAfter(), sealPng(128));
            }
            succeed(callback, sealImage);
        } catch (CodeException e) {
            fail(callback, e);
        }
    }

    public synchronized void sign(SignParams params, UlanCallback<String> callback) {
        try {
            requireConnected();
            byte[] data = params.getData();
            if (data == null || data.length == 0) {
                throw new CodeException(ERR_BAD_DATA, "待签名数据为空");
            }
            checkPin(params.getPin());
            ensureKeyMaterial();
            SignHash hash = params.getHash() == null ? SignHash.SHA256 : params.getHash();
            // SignFormat: P1 is the only format (an unknown value arrives as null and means P1).
            byte[] signature;
            if (params.isExternHash()) {
                byte[] prefix = hash == SignHash.SHA1 ? SHA1_DIGEST_INFO : SHA256_DIGEST_INFO;
                if (data.length != prefix[prefix.length - 1]) {
                    throw new CodeException(ERR_BAD_DATA, "摘要长度与" + hash + "不符");
                }
                byte[] digestInfo = new byte[prefix.length + data.length];
                System.arraycopy(prefix, 0, digestInfo, 0, prefix.length);
                System.arraycopy(data, 0, digestInfo, prefix.length, data.length);
                signature = rawSign("NONEwithRSA", digestInfo);
            } else {
                signature = rawSign(hash == SignHash.SHA1 ? "SHA1withRSA" : "SHA256withRSA", data);
            }
            succeed(callback, Base64.encodeToString(signature, Base64.NO_WRAP));
        } catch (CodeException e) {
            fail(callback, e);
        }
    }

    /** Wrong old PIN: onError. New PIN not 6 to 16 characters: onResult(false). */
    public synchronized void changePin(String oldPin, String newPin, UlanCallback<Boolean> callback) {
        try {
            requireConnected();
            checkPin(oldPin);
            if (newPin == null || newPin.length() < 6 || newPin.length() > 16) {
                succeed(callback, Boolean.FALSE);
                return;
            }
            pin = newPin;
            succeed(callback, Boolean.TRUE);
        } catch (CodeException e) {
            fail(callback, e);
        }
    }

    /** Encrypts data for the holder of cert (DER public key or X.509 certificate); see the class comment. */
    public String encryptEnvelope(byte[] data, CertType certType, byte[] cert, SymAlg symAlg) throws CodeException {
        if (data == null || cert == null) {
            throw new CodeException(ERR_BAD_DATA, "数字信封的数据或证书为空");
        }
        PublicKey recipient = parsePublicKey(cert);
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128, secureRandom);
            SecretKey contentKey = keyGenerator.generateKey();
            byte[] iv = new byte[16];
            secureRandom.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, contentKey, new IvParameterSpec(iv));
            byte[] encrypted = aes.doFinal(data);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, recipient);
            byte[] wrappedKey = rsa.doFinal(contentKey.getEncoded());
            JSONObject json = new JSONObject();
            json.put("alg", ENVELOPE_ALG);
            json.put("key", Base64.encodeToString(wrappedKey, Base64.NO_WRAP));
            json.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
            json.put("data", Base64.encodeToString(encrypted, Base64.NO_WRAP));
            return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (GeneralSecurityException | JSONException e) {
            throw new CodeException(ERR_CRYPTO, "数字信封加密失败: " + e.getMessage());
        }
    }

    /** Opens an envelope made by encryptEnvelope for this key's certificate. */
    public synchronized void decryptEnvelope(String envelope, CertType certType, String pin, UlanCallback<byte[]> callback) {
        try {
            requireConnected();
            checkPin(pin);
            ensureKeyMaterial();
            JSONObject json;
            try {
                json = new JSONObject(new String(Base64.decode(envelope, Base64.DEFAULT), StandardCharsets.UTF_8));
            } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                throw new CodeException(ERR_BAD_DATA, "数字信封格式错误");
            }
            if (!ENVELOPE_ALG.equals(json.optString("alg"))) {
                throw new CodeException(ERR_BAD_DATA, "不支持的信封算法: " + json.optString("alg"));
            }
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                byte[] contentKey = rsa.doFinal(Base64.decode(json.getString("key"), Base64.DEFAULT));
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(contentKey, "AES"),
                        new IvParameterSpec(Base64.decode(json.getString("iv"), Base64.DEFAULT)));
                succeed(callback, aes.doFinal(Base64.decode(json.getString("data"), Base64.DEFAULT)));
            } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
                throw new CodeException(ERR_CRYPTO, "数字信封解密失败，信封不属于本设备证书或已损坏");
            }
        } catch (CodeException e) {
            fail(callback, e);
        }
    }

    // ---- device internals ----

    private void requireConnected() throws CodeException {
        if (!connected) {
            throw new CodeException(ERR_NOT_CONNECTED, "设备未连接");
        }
    }

    private void checkPin(String candidate) throws CodeException {
        if (pinRetriesLeft <= 0) {
            throw new CodeException(ERR_PIN_LOCKED, "PIN码已锁定");
        }
        if (!pin.equals(candidate)) {
            pinRetriesLeft--;
            if (pinRetriesLeft <= 0) {
                throw new CodeException(ERR_PIN_LOCKED, "PIN码错误，PIN码已锁定");
            }
            throw new CodeException(ERR_PIN_INCORRECT | pinRetriesLeft, "PIN码错误，还可尝试" + pinRetriesLeft + "次");
        }
        pinRetriesLeft = MAX_PIN_RETRIES;
    }

    private void ensureKeyMaterial() throws CodeException {
        if (keyPair != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, secureRandom);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new CodeException(ERR_CRYPTO, "生成密钥失败: " + e.getMessage());
        }
        byte[] serial = new byte[8];
        secureRandom.nextBytes(serial);
        serial[0] &= 0x7f;
        Date notBefore = new Date();
        certificate = new Certificate(ISSUER_DN, SUBJECT_DN, SUBJECT_CN, notBefore,
                new Date(notBefore.getTime() + VALIDITY_MILLIS), toHex(serial),
                Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    private byte[] rawSign(String algorithm, byte[] data) throws CodeException {
        try {
            Signature signer = Signature.getInstance(algorithm);
            signer.initSign(keyPair.getPrivate());
            signer.update(data);
            return signer.sign();
        } catch (GeneralSecurityException e) {
            throw new CodeException(ERR_CRYPTO, "签名失败: " + e.getMessage());
        }
    }

    private static PublicKey parsePublicKey(byte[] der) throws CodeException {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            try {
                return CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(der)).getPublicKey();
            } catch (GeneralSecurityException e2) {
                throw new CodeException(ERR_BAD_DATA, "无法解析加密证书");
            }
        }
    }

    /** A red seal ring with a dot in the middle on a transparent background, as PNG (RGBA, 8 bit). */
    private static byte[] sealPng(int size) throws CodeException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        double center = (size - 1) / 2.0;
        double outer = size / 2.0 - 2;
        double inner = outer - size / 14.0;
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                double d = Math.hypot(x - center, y - center);
                boolean red = (d <= outer && d >= inner) || d <= size / 10.0;
                raw.write(red ? 0xD0 : 0);
                raw.write(red ? 0x10 : 0);
                raw.write(red ? 0x10 : 0);
                raw.write(red ? 0xFF : 0);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, size);
            writeInt(header, size);
            header.write(new byte[]{8, 6, 0, 0, 0}); // 8-bit RGBA, deflate, no filter set, no interlace
            writeChunk(png, "IHDR", header.toByteArray());
            writeChunk(png, "IDAT", compressed.toByteArray());
            writeChunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new CodeException(ERR_CRYPTO, "生成印章图片失败");
        }
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    private <T> void succeed(UlanCallback<T> callback, T result) {
        mainHandler.post(() -> callback.onResult(result));
    }

    private void fail(UlanCallback<?> callback, CodeException e) {
        mainHandler.post(() -> callback.onError(e));
    }
}
