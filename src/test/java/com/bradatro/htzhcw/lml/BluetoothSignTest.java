package com.bradatro.htzhcw.lml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

    /** Signs the document with the key and the given PIN; returns the screen after it answered. */
    private SigActivity sign(MainWebActivity web, String doc, String pin) throws Exception {
        TestBackend.bridge(() -> web.getFunctionlmpl().callsign(doc));
        assertEquals("0", signature(web)); // nothing signed yet for this document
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

    /** What the page's getSign() answers. */
    private static String signature(MainWebActivity web) throws Exception {
        return TestBackend.bridge(web.getFunctionlmpl()::getSign);
    }

    @Test
    public void keySignsWithPinAndPageReadsEachNewSignature() throws Exception {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        sign(web, "合同 7", "123456");
        String first = signature(web);
        assertTrue(first.length() > 100); // base64 RSA-2048 signature
        sign(web, "合同 8", "123456");
        assertTrue(signature(web).length() > 100);
        assertNotEquals(first, signature(web));
    }

    /** The key reads its certificate or seals an envelope; done hands the answer back to the page's screen. */
    private static void keyAnswers(MainWebActivity web) throws Exception {
        Intent started = shadowOf(web).getNextStartedActivity();
        SigActivity key = Robolectric.buildActivity(SigActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the key connects and answers
        key.findViewById(R.id.cancel2).performClick();
        TestBackend.await(key::isFinishing);
        shadowOf(web).receiveResult(started, shadowOf(key).getResultCode(), shadowOf(key).getResultIntent());
    }

    @Test
    public void keysCertificateAndEnvelopeReachGetDnAndGetEncryptRes() throws Exception {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        BluetoothImpl bluetooth = web.getFunctionlmpl().bluetoothImpl;
        bluetooth.calldn();
        keyAnswers(web);
        assertTrue(bluetooth.getDn(), bluetooth.getDn().contains("SubjectDN"));
        bluetooth.callencrypt("合同 9");
        keyAnswers(web);
        assertTrue(bluetooth.getEncryptRes(), bluetooth.getEncryptRes().length() > 100);
    }

    @Test
    public void wrongPinShowsKeysErrorAndLeavesNoSignature() throws Exception {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        sign(web, "合同 7", "123456");
        SigActivity key = sign(web, "合同 8", "000000");
        String error = ((TextView) key.findViewById(R.id.result)).getText().toString();
        assertTrue(error, error.contains("PIN码错误"));
        assertEquals(error, TestBackend.toast()); // the page's activity shows it too
        assertEquals("0", signature(web));
    }
}
