/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and carries the ciphertext as Base64
 * text. Each public call first rebuilds keyString from keyInit and the device id, then passes the
 * bytes to cipherAction, which sets up the cipher with the fixed IV.
 */
package com.bradatro.htzhcw.aes;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    private String keyInit = "PLACEHOLDER_KEY_0000000000000000";
    private String keyString;
    private final String ivString = "8888777766665544";         // iv必须16位

    private final String charset = "UTF-8";

    public String encryptString(String deviceAndroidId,String strIn) {
        // 密钥 = keyInit 前缀 + 设备ID，总长度与 keyInit 相同
        keyString = keyInit.substring(0,keyInit.length()-deviceAndroidId.length())+deviceAndroidId;
        try {
            return Base64.encode(cipherAction(strIn.getBytes(charset), keyString.getBytes(charset), Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String decryptString(String deviceAndroidId, String strIn) {
        keyString = keyInit.substring(0,keyInit.length()-deviceAndroidId.length())+deviceAndroidId;
        try {
            return new String(cipherAction(Base64.decode(strIn), keyString.getBytes(charset), Cipher.DECRYPT_MODE), charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed decryption returns null, while a failed encryption returns an empty string.
        return null;
    }

    private byte[] cipherAction(byte[] data, byte[] key, int mode) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            byte[] iv = ivString.getBytes(charset);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");    // 算法/模式/补码方式
            cipher.init(mode, skeySpec, ivParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here returns null to encryptString and decryptString instead of throwing
            // an exception.
            return null;
        }
    }
}
