// Stand-in for the Baidu OCR SDK (not served by any registry): only the members this app calls.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.List;

/**
 * OCR client. The cloud service is outside this app: the token and licence are issued locally (random)
 * and bank-card "recognition" reads the card from a sidecar text file next to the image
 * (image path + ".txt"): first line the card number (12-19 digits, spaces allowed), optional second line
 * the bank name. Listeners are called later on the main thread.
 */
public class OCR {
    private static OCR instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private volatile AccessToken accessToken;
    private volatile String license;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        mainHandler.post(() -> {
            AccessToken token = new AccessToken(randomHex(32));
            license = randomHex(16);
            accessToken = token;
            listener.onResult(token);
        });
    }

    /** The licence issued with the token, or null before initAccessToken has finished. */
    public String getLicense() {
        return license;
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        mainHandler.post(() -> {
            try {
                listener.onResult(readBankCard(params.getImageFile()));
            } catch (OCRError error) {
                listener.onError(error);
            }
        });
    }

    private BankCardResult readBankCard(File image) throws OCRError {
        if (accessToken == null) {
            throw new OCRError("access token not initialised");
        }
        if (image == null || !image.isFile()) {
            throw new OCRError("image file not found");
        }
        File sidecar = new File(image.getPath() + ".txt");
        List<String> lines;
        try {
            lines = sidecar.isFile() ? Files.readAllLines(sidecar.toPath(), StandardCharsets.UTF_8) : List.of();
        } catch (IOException e) {
            throw new OCRError("no card found");
        }
        String number = lines.isEmpty() ? "" : lines.get(0).trim();
        if (!number.matches("[0-9 ]+")) {
            throw new OCRError("no card found");
        }
        int digits = number.replace(" ", "").length();
        if (digits < 12 || digits > 19) {
            throw new OCRError("no card found");
        }
        String bankName = lines.size() > 1 ? lines.get(1).trim() : "";
        return new BankCardResult(number, bankName);
    }

    private String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
