/*
 * Builds its view in code, starts FingerprintManager.authenticate in onResume and cancels it in
 * onPause, so the sensor is only used while the dialog is in front. cancellationSignal doubles as
 * the listening flag: non-null means a request is active, and every path that ends a request sets
 * it back to null. Results reach the page only through the web screen's FunctionImpl; when the
 * host is not a MainWebActivity they are dropped.
 */
package com.bradatro.htzhcw.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.bean.BiometricsEntity;
import com.bradatro.htzhcw.lml.BiometricsImpl;
import com.bradatro.htzhcw.lml.FunctionImpl;
import com.bradatro.htzhcw.ui.web.MainWebActivity;


import javax.crypto.Cipher;

/**
 * The fingerprint dialog of the page's doBiometrics: it listens with FingerprintManager, using the Cipher that
 * BiometricsImpl prepared. A recognised finger sends the page setDoBiometricsResult (through the bridge's
 * setDoBiometricsResult); a finger not recognised shows a hint and listens on; an error (too many tries, the
 * sensor gone) shows the reason and stops. When the page gave a callbackMethod, a second button (labelled with its
 * callbackTitle) closes the dialog and calls that method on the page (the bridge's otherTxtMethord).
 * The bridge is the FunctionImpl of the web screen (MainWebActivity) that shows the dialog.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogFragment extends DialogFragment {

    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private Cipher cipher;
    private BiometricsEntity biometricsEntity;
    private TextView statusText;
    /** Set once a finger was recognised or the sensor gave up, so no listening restarts on resume. */
    private boolean finished;

    /**
     * Must be set before the dialog resumes; without a cipher the sensor is asked with no
     * CryptoObject.
     */
    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * Read when the view is built, so it must be set before that for the second button to appear.
     */
    public void setBiometricsEntity(BiometricsEntity biometricsEntity) {
        this.biometricsEntity = biometricsEntity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        // Back presses and outside taps do not close the dialog; only its buttons or a recognised
        // finger do.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        int pad = dp(20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(activity);
        title.setText(R.string.fingerprint_title);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        statusText = new TextView(activity);
        statusText.setText(R.string.fingerprint_hint);
        statusText.setTextSize(15);
        statusText.setTextColor(Color.DKGRAY);
        statusText.setGravity(Gravity.CENTER);
        statusText.setPadding(0, pad, 0, pad);
        root.addView(statusText);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        // An empty callbackTitle falls back to the fingerprint_other string.
        if (biometricsEntity != null && !TextUtils.isEmpty(biometricsEntity.getCallbackMethod())) {
            Button other = new Button(activity);
            other.setText(TextUtils.isEmpty(biometricsEntity.getCallbackTitle())
                    ? getString(R.string.fingerprint_other) : biometricsEntity.getCallbackTitle());
            // Listening is cancelled before the page is called and the dialog closes. The pending
            // request therefore ends with a cancel error, which the callback ignores.
            other.setOnClickListener(v -> {
                stopListening();
                otherMethod();
                dismissAllowingStateLoss();
            });
            buttons.addView(other);
        }
        Button cancel = new Button(activity);
        cancel.setText(R.string.fingerprint_cancel);
        cancel.setOnClickListener(v -> {
            stopListening();
            dismissAllowingStateLoss();
        });
        buttons.addView(cancel);
        root.addView(buttons);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!finished) {
            startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private void startListening() {
        // Does nothing without a fingerprint service or while a request is already running, so
        // repeated onResume calls never stack requests.
        if (fingerprintManager == null || cancellationSignal != null) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        FingerprintManager.CryptoObject crypto = cipher == null ? null : new FingerprintManager.CryptoObject(cipher);
        try {
            fingerprintManager.authenticate(crypto, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    cancellationSignal = null;
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return; // we stopped listening ourselves (pause, dismiss)
                    }
                    // Any other error is final: its message stays shown, and finished keeps
                    // onResume from trying again, leaving the buttons as the way out.
                    finished = true;
                    showStatus(errString);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    // Help messages only update the text; the request stays active.
                    showStatus(helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    cancellationSignal = null;
                    finished = true;
                    // The request has already ended here, so nothing is cancelled before
                    // dismissing.
                    authenticated();
                    dismissAllowingStateLoss();
                }

                @Override
                public void onAuthenticationFailed() {
                    // The same request keeps listening after a non-matching finger, so no restart
                    // is needed.
                    showStatus(getString(R.string.fingerprint_failed));
                }
            }, null);
        } catch (SecurityException e) {
            // authenticate throws this when the app lacks the fingerprint permission; it is
            // handled like a final error.
            cancellationSignal = null;
            finished = true;
            showStatus(e.getMessage());
        }
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void showStatus(CharSequence text) {
        // Guards against callbacks that arrive before the view exists or carry no text.
        if (statusText != null && text != null) {
            statusText.setText(text);
        }
    }

    /** A recognised finger: the page gets setDoBiometricsResult. */
    private void authenticated() {
        FunctionImpl bridge = bridge();
        if (bridge != null) {
            bridge.setDoBiometricsResult();
        }
    }

    /** The second button: the page's callbackMethod. */
    private void otherMethod() {
        FunctionImpl bridge = bridge();
        if (bridge != null) {
            bridge.otherTxtMethord();
        }
    }

    /** The page's bridge of the web screen that shows this dialog. */
    private FunctionImpl bridge() {
        Activity activity = getActivity();
        // Any other host activity yields null, and the callers then do nothing.
        return activity instanceof MainWebActivity ? ((MainWebActivity) activity).getFunctionImpl() : null;
    }

    private int dp(int value) {
        // For example, dp(20) at density 2.75 gives 55 pixels.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
