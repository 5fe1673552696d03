/*
 * Builds an ordered list of settings screens for adding a fingerprint and opens the first one that
 * both resolves and starts. The brand is lowercased once at construction, and makerComponent picks
 * a maker screen from it. On API 28+ the system enrolment action comes next, then the security
 * settings. If none of them opens, the general settings screen is tried last without a resolve
 * check. getInstance builds a new object on each call, so nothing is kept between uses.
 */
package com.bradatro.htzhcw.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Opens the phone maker's fingerprint settings so the user can add a fingerprint: the maker's own screen
 * where its brand is known, else the system's fingerprint enrolment (API 28+), else the security settings,
 * else the settings.
 */
public class PhoneInfoCheck {
    private final Context context;
    private final String brand;

    private PhoneInfoCheck(Context context, String brand) {
        this.context = context;
        // Lowercasing with Locale.ROOT keeps matching independent of the device language, e.g. the
        // Turkish dotless i. A null brand becomes "", which matches no case.
        this.brand = brand == null ? "" : brand.toLowerCase(Locale.ROOT);
    }

    /**
     * @param brand the maker, as in {@link Build#BRAND}
     */
    public static PhoneInfoCheck getInstance(Context context, String brand) {
        return new PhoneInfoCheck(context, brand);
    }

    /** Opens the first of the candidate screens the phone has. */
    public void startFingerprint() {
        List<Intent> candidates = new ArrayList<>();
        // Null for an unknown brand, so only the standard intents are tried.
        ComponentName maker = makerComponent();
        if (maker != null) {
            candidates.add(new Intent().setComponent(maker));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // ACTION_FINGERPRINT_ENROLL exists from API 28; the version check keeps it off the
            // list on older devices.
            candidates.add(new Intent(Settings.ACTION_FINGERPRINT_ENROLL));
        }
        candidates.add(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        for (Intent intent : candidates) {
            // resolveActivity skips screens the phone lacks. Starting can still fail, e.g. with a
            // SecurityException for a screen that is not exported, and then the next candidate is
            // tried.
            if (intent.resolveActivity(context.getPackageManager()) != null && start(intent)) {
                return;
            }
        }
        // Last resort, started without a resolve check; a failure here is swallowed by start.
        start(new Intent(Settings.ACTION_SETTINGS));
    }

    /** The maker's fingerprint screen, or null for a maker not known here. */
    ComponentName makerComponent() {
        // Brands are matched exactly after lowercasing, so any value not listed, even one with
        // extra characters, returns null. Several brands share one screen.
        switch (brand) {
            case "huawei":
            case "honor":
                return new ComponentName("com.android.settings",
                        "com.android.settings.fingerprint.FingerprintSettingsActivity");
            case "xiaomi":
            case "redmi":
                return new ComponentName("com.android.settings", "com.android.settings.NewFingerprintActivity");
            case "vivo":
                return new ComponentName("com.android.settings", "com.vivo.settings.VivoSubSettings");
            case "oppo":
            case "realme":
            case "oneplus":
                return new ComponentName("com.coloros.fingerprint", "com.coloros.fingerprint.FingerLockActivity");
            case "meizu":
                return new ComponentName("com.android.settings", "com.android.settings.Settings$SecuritySettingsActivity");
            case "samsung":
                return new ComponentName("com.android.settings", "com.android.settings.Settings$BiometricsAndSecuritySettingsActivity");
            default:
                return null;
        }
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag
     * is added to the intent itself. Returns false instead of throwing when the screen is missing
     * or not allowed.
     */
    private boolean start(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
