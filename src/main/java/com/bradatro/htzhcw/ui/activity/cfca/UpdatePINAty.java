/*
 * Builds the form with InputPasswordAty's shared helpers and checks the PINs locally. Only then
 * does it hand them to the HKE password API, whose asynchronous callback decides whether the
 * screen finishes or stays. The random from the starting intent goes unchanged to changePassword
 * and is echoed in the result. The busy flag is the only state shared between the button handler
 * and the callback: it is set just before the call and cleared in both callback branches.
 */
package com.bradatro.htzhcw.ui.activity.cfca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.R;

import cn.com.cfca.sdk.hke.Callback;
import cn.com.cfca.sdk.hke.HKEException;
import cn.com.cfca.sdk.hke.HKEWithPasswordApi;

/**
 * Changes the CFCA PIN (request 1007): asks the old PIN and the new one twice, has the HKE service
 * change it (it checks the old PIN against the "random" of this authentication), and then returns
 * the new PIN with RESULT_OK as extras "password" and "random" (plus "oldPassword"), so that
 * CFCAImpl.setSignMethod(password, random) signs with the new PIN. A refused change is shown and the
 * screen stays for another try. Back/cancel returns RESULT_CANCELED.
 */
public class UpdatePINAty extends Activity {
    public static final String EXTRA_OLD_PASSWORD = "oldPassword";

    private EditText oldPinEdit;
    private EditText newPinEdit;
    private EditText newPinAgainEdit;
    private String random;
    private boolean busy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the starter put no random extra; the result then carries an empty
        // string in its place.
        random = getIntent().getStringExtra(InputPasswordAty.EXTRA_RANDOM);
        LinearLayout root = InputPasswordAty.form(this, R.string.cfca_update_pin_title);
        oldPinEdit = InputPasswordAty.pinField(this, R.string.cfca_old_pin_hint);
        newPinEdit = InputPasswordAty.pinField(this, R.string.cfca_new_pin_hint);
        newPinAgainEdit = InputPasswordAty.pinField(this, R.string.cfca_new_pin_again_hint);
        root.addView(oldPinEdit);
        root.addView(newPinEdit);
        root.addView(newPinAgainEdit);
        InputPasswordAty.buttons(this, root, v -> confirm());
        setContentView(root);
    }

    private void confirm() {
        // Ignores further taps while a changePassword call is outstanding, so one confirmation
        // never starts two changes.
        if (busy) {
            return;
        }
        final String oldPin = oldPinEdit.getText().toString();
        final String newPin = newPinEdit.getText().toString();
        // The checks run in a fixed order and stop at the first failure: the format of both PINs,
        // then the repeat, then old against new. Only the repeat field is cleared on a mismatch.
        if (!InputPasswordAty.isPin(oldPin) || !InputPasswordAty.isPin(newPin)) {
            toast(getString(R.string.cfca_pin_rule));
            return;
        }
        if (!newPin.equals(newPinAgainEdit.getText().toString())) {
            newPinAgainEdit.getText().clear();
            toast(getString(R.string.cfca_pin_mismatch));
            return;
        }
        if (newPin.equals(oldPin)) {
            toast(getString(R.string.cfca_pin_same));
            return;
        }
        // Uses the app-wide API object when APP holds one, otherwise the SDK singleton.
        HKEWithPasswordApi api = APP.hkeWithPasswordApi != null ? APP.hkeWithPasswordApi : HKEWithPasswordApi.getInstance();
        busy = true;
        api.changePassword(oldPin, newPin, random, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean changed) {
                busy = false;
                Intent intent = new Intent();
                intent.putExtra(EXTRA_OLD_PASSWORD, oldPin);
                intent.putExtra(InputPasswordAty.EXTRA_PASSWORD, newPin);
                intent.putExtra(InputPasswordAty.EXTRA_RANDOM, random == null ? "" : random);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(HKEException e) {
                busy = false;
                oldPinEdit.getText().clear();
                String msg = e.toString();
                // Shows only the text after the first ']' of the exception's string, so "[E12]PIN
                // wrong" becomes "PIN wrong"; without a ']' the whole string is shown. The old PIN
                // field was cleared just before, so it must be typed again.
                toast(msg.contains("]") ? msg.substring(msg.indexOf("]") + 1) : msg);
            }
        });
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
