/*
 * Builds the PIN screen in code rather than from a layout, and also provides the static helpers
 * that CheckPasswordAty uses: form, pinField, buttons, isPin and returnPin. onCreate reads the
 * random extra and builds the views. confirm then checks the format and the match before returnPin
 * sets the result and finishes. The extra keys and PIN_LENGTH defined here form the contract with
 * whoever starts these screens and reads their results.
 */
package com.bradatro.htzhcw.ui.activity.cfca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.htzhcw.R;

/**
 * Sets the CFCA PIN (request 1005): the PIN is entered twice and, when both agree and are 6 digits,
 * returned with RESULT_OK as extras "password" and "random" (the pinServerRandom passed in as
 * "random"); MainWebActivity hands both to CFCAImpl.setSignMethod(password, random), whose first
 * signature makes it the PIN. Back/cancel returns RESULT_CANCELED.
 */
public class InputPasswordAty extends Activity {
    /**
     * The same key names the incoming random and the outgoing copy in the result.
     */
    public static final String EXTRA_RANDOM = "random";
    public static final String EXTRA_PASSWORD = "password";
    /**
     * Drives both the input length filter and the isPin check, so changing it changes what both
     * screens accept.
     */
    static final int PIN_LENGTH = 6;

    private EditText pinEdit;
    private EditText pinAgainEdit;
    private String random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        random = getIntent().getStringExtra(EXTRA_RANDOM);
        LinearLayout root = form(this, R.string.cfca_set_pin_title);
        pinEdit = pinField(this, R.string.cfca_pin_hint);
        pinAgainEdit = pinField(this, R.string.cfca_pin_again_hint);
        root.addView(pinEdit);
        root.addView(pinAgainEdit);
        buttons(this, root, v -> confirm());
        setContentView(root);
    }

    private void confirm() {
        String pin = pinEdit.getText().toString();
        if (!isPin(pin)) {
            Toast.makeText(this, R.string.cfca_pin_rule, Toast.LENGTH_SHORT).show();
            return;
        }
        // The format is checked on the first field only, and the second must equal it exactly. On
        // a mismatch only the second field is cleared, so the first entry is kept.
        if (!pin.equals(pinAgainEdit.getText().toString())) {
            pinAgainEdit.getText().clear();
            Toast.makeText(this, R.string.cfca_pin_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        returnPin(this, pin, random);
    }

    /** A PIN is exactly 6 digits. */
    static boolean isPin(String pin) {
        // matches needs the whole string to fit, so the pattern asks for exactly six digits:
        // "012345" passes, while "12345" and "12a456" fail; null is rejected before the match.
        return pin != null && pin.matches("\\d{" + PIN_LENGTH + "}");
    }

    /** Hands the PIN and the server random back to the caller and closes. */
    static void returnPin(Activity activity, String pin, String random) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PASSWORD, pin);
        // A null random becomes "", so the result always carries a non-null extra.
        intent.putExtra(EXTRA_RANDOM, random == null ? "" : random);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    /** A vertical form with a title line. */
    static LinearLayout form(Context context, int titleRes) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px, and the cast drops any
        // fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(titleRes);
        // setTextSize with a plain number is in sp, so the title scales with the user's font
        // setting.
        title.setTextSize(18);
        root.addView(title);
        return root;
    }

    /** A masked 6-digit field. */
    static EditText pinField(Context context, int hintRes) {
        EditText edit = new EditText(context);
        edit.setHint(hintRes);
        // The number class with the password variation gives a numeric keyboard and masked digits.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Typing stops at six characters, so a longer PIN can't be entered, but a shorter one can,
        // and isPin catches it.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        edit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** The confirm and cancel buttons (cancel closes with RESULT_CANCELED). */
    static void buttons(Activity activity, LinearLayout root, android.view.View.OnClickListener onConfirm) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        Button confirm = new Button(activity);
        confirm.setText(R.string.ok);
        confirm.setOnClickListener(onConfirm);
        Button cancel = new Button(activity);
        cancel.setText(R.string.no);
        cancel.setOnClickListener(v -> {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        });
        // Width 0 with weight 1 on both buttons splits the row evenly.
        row.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(row);
    }
}
