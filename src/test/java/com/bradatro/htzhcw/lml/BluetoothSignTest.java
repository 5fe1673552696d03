/*
 * Drives the Bluetooth key screens under Robolectric with the bridge calls a web page makes. sign
 * calls callsign on the bridge thread, opens the SigActivity the web screen started, gives the key
 * two looper seconds to connect, enters the PIN and confirms. It then waits for that screen to
 * finish and feeds its result back to the web screen. keyAnswers does the same but clicks cancel2
 * instead of entering a PIN. The tests cover a rejected PIN change, back while waiting, signing
 * twice, reading the certificate and the envelope, and a wrong PIN.
 */
package com.bradatro.htzhcw.lml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Bluetooth key screen (issue 9 b): the page's getSign reads what the key signed. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSignTest {

    /** Signs the document with the key and the given PIN; returns the screen after it answered. */
    private SigActivity sign(MainWebActivity web, String doc, String pin) throws Exception {
        TestBackend.bridge(() -> web.getFunctionImpl().callsign(doc));
        assertEquals("0", signature(web)); // nothing signed yet for this document
        Intent started = shadowOf(web).getNextStartedActivity();
        SigActivity key = Robolectric.buildActivity(SigActivity.class, started).setup().get();
        EditText pinField = key.findViewById(R.id.pin);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the key connects
        assertTrue(pinField.isShown());
        pinField.setText(pin);
        key.findViewById(R.id.confirm).performClick();
        TestBackend.await(key::isFinishing);
        // Robolectric does not pass results between activities by itself, so receiveResult hands
        // the key's result code and intent to the web screen.
        shadowOf(web).receiveResult(started, shadowOf(key).getResultCode(), shadowOf(key).getResultIntent());
        return key;
    }

    /** What the page's getSign() answers. */
    private static String signature(MainWebActivity web) throws Exception {
        // Invoked through TestBackend.bridge, on a JavaBridge thread, as a page would call it.
        return TestBackend.bridge(web.getFunctionImpl()::getSign);
    }

    /** The two key screens: the SDK's own and the app's copy. */
    private static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(SigActivity.class, com.bradatro.htzhcw.ui.activity.SigActivity.class);

    /** A key screen started for that action, once the key has connected. */
    private static Activity connected(Class<? extends Activity> screen, int action) {
        // Each screen gets the action and the bytes of a fixed document in the platform's default
        // charset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(SigActivity.SIGNATURE_ACTION, action).putExtra(SigActivity.SIGNATURE_DATA, "合同 9".getBytes());
        Activity key = Robolectric.buildActivity(screen, intent).setup().get();
        // Two seconds of looper time let the key connect before the caller enters anything.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return key;
    }

    @Test
    public void pinChangeTheKeyRejectsIsReportedAsFailed() {
        // The SDK screen and the app's copy must both report a rejected PIN change the same way: a
        // failure message and SIGNATURE_SUCCESS false.
        for (Class<? extends Activity> screen : SCREENS) {
            Activity key = connected(screen, SigActivity.ACTION_CHANGE_PIN);
            ((EditText) key.findViewById(R.id.pin)).setText("123456");
            ((EditText) key.findViewById(R.id.newpin)).setText("1234"); // too short: the key answers false
            key.findViewById(R.id.confirm).performClick();
            ShadowLooper.idleMainLooper();
            Intent result = shadowOf(key).getResultIntent();
            assertEquals("修改密码失败", result.getStringExtra(SigActivity.SIGNATURE_RESULT));
            // The default is true, so this passes only if the extra is present and set to false.
            assertFalse(result.getBooleanExtra(SigActivity.SIGNATURE_SUCCESS, true));
        }
    }

    @Test
    public void backWhileWaitingForThePinDisconnectsTheKey() {
        // Only the app's copy is checked for disconnecting on back.
        Activity key = connected(com.bradatro.htzhcw.ui.activity.SigActivity.class, SigActivity.ACTION_SIGN_MANUAL);
        key.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(key.isFinishing());
        // The disconnect is detected through the "onDisconnected" message logged under the
        // SigActivity tag.
        assertTrue(ShadowLog.getLogsForTag("SigActivity").stream().anyMatch(l -> "onDisconnected".equals(l.msg)));
    }

    @Test
    public void keySignsWithPinAndPageReadsEachNewSignature() throws Exception {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        // Each callsign resets the stored signature to "0", so the second document needs a fresh
        // signature, and the two must differ.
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
        // The Bluetooth part is read directly from the function object's field, so these calls run
        // on the test thread rather than through bridge.
        BluetoothImpl bluetooth = web.getFunctionImpl().bluetoothImpl;
        bluetooth.calldn();
        keyAnswers(web);
        // Each assertion's message is the value itself, so a failure shows what came back.
        assertTrue(bluetooth.getDn(), bluetooth.getDn().contains("SubjectDN"));
        bluetooth.callencrypt("合同 9");
        keyAnswers(web);
        assertTrue(bluetooth.getEncryptRes(), bluetooth.getEncryptRes().length() > 100);
    }

    @Test
    public void wrongPinShowsKeysErrorAndLeavesNoSignature() throws Exception {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        sign(web, "合同 7", "123456");
        // The first signing succeeds and leaves a signature, so the final "0" shows that the
        // wrong-PIN attempt cleared it and did not store a new one.
        SigActivity key = sign(web, "合同 8", "000000");
        String error = ((TextView) key.findViewById(R.id.result)).getText().toString();
        assertTrue(error, error.contains("PIN码错误"));
        assertEquals(error, TestBackend.toast()); // the page's activity shows it too
        assertEquals("0", signature(web));
    }
}
