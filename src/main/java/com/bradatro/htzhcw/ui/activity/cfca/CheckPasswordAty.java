/*
 * Builds its form entirely from InputPasswordAty's static helpers, using one PIN field instead of
 * two. The random extra from the starting intent is carried through to the result unchanged.
 */
package com.bradatro.htzhcw.ui.activity.cfca;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bradatro.htzhcw.R;

/**
 * Asks the CFCA PIN before signing (request 1006) and returns it with RESULT_OK as extras
 * "password" and "random"; the HKE service checks it when CFCAImpl.setSignMethod(password, random)
 * signs (a wrong PIN is refused there). Back/cancel returns RESULT_CANCELED.
 */
public class CheckPasswordAty extends Activity {
    private EditText pinEdit;
    private String random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra may be absent; returnPin then sends an empty string in its place.
        random = getIntent().getStringExtra(InputPasswordAty.EXTRA_RANDOM);
        LinearLayout root = InputPasswordAty.form(this, R.string.cfca_check_pin_title);
        pinEdit = InputPasswordAty.pinField(this, R.string.cfca_pin_hint);
        root.addView(pinEdit);
        InputPasswordAty.buttons(this, root, v -> confirm());
        setContentView(root);
    }

    private void confirm() {
        String pin = pinEdit.getText().toString();
        // Only the six-digit format is checked here, since there is no second entry to compare.
        if (!InputPasswordAty.isPin(pin)) {
            Toast.makeText(this, R.string.cfca_pin_rule, Toast.LENGTH_SHORT).show();
            return;
        }
        InputPasswordAty.returnPin(this, pin, random);
    }
}
