package com.bradatro.htzhcw.lml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.lorvatix.mobile.ulanview.SigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The Bluetooth key screen (issue 9 b): the page's getSign reads what the key signed. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSignTest {

    /** Signs "合同 7" with the key and the given PIN; returns the screen after it answered. */
    private SigActivity sign(MainWebActivity web, String pin) throws Exception {
        web.getFunctionlmpl().callsign("合同 7");
        Intent started = shadowOf(web).getNextStartedActivity();
        SigActivity key = Robolectric.buildActivity(SigActivity.class, started).setup().get();
        EditText pinField = key.findViewById(R.id.pin);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the key connects
        assertTrue(pinField.isShown());
        pinField.setText(pin);
        key.findViewById(R.id.confirm).performClick();
        TestBackend.await(key::isFinishing);
        shadowOf(web).receiveResult(started, shadowOf(key).getResultCode(), shadowOf(key).getResultIntent());
        return key;
    }

    @Test
    public void keySignsWithPinAndPageReadsSignature() throws Exception {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        assertEquals("0", web.getFunctionlmpl().getSign());
        sign(web, "123456");
        assertTrue(web.getFunctionlmpl().getSign().length() > 100); // base64 RSA-2048 signature
    }

    @Test
    public void wrongPinShowsKeysError() throws Exception {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        SigActivity key = sign(web, "000000");
        String error = ((TextView) key.findViewById(R.id.result)).getText().toString();
        assertTrue(error, error.contains("PIN码错误"));
        assertEquals(error, TestBackend.toast()); // the page's activity shows it too
        assertEquals("0", web.getFunctionlmpl().getSign());
    }
}
