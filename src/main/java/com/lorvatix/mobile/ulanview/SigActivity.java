/*
 * Runs one hardware-key operation chosen by the caller's intent extras and hands the outcome back
 * through setResult. onCreate wires the buttons and reads the extras in initialize, then connects
 * through the UlanKey instance. The connect callback calls handleCommand, which either starts an
 * operation at once (certificate fetch, seal image, auto tests, envelope encryption) or shows the
 * PIN step, so that the confirm button starts signing, envelope decryption or a PIN change. The
 * update methods post their view changes with runOnUiThread, so they can be called from the
 * library's callbacks, and they move the screen from connecting through PIN entry and processing
 * to the result. Each outcome builds its reply with getIntent, and finishSignature ends the
 * activity only from the disconnect callback, so the result has to be set before it runs.
 */
package com.lorvatix.mobile.ulanview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatix.mobile.ulankey.UlanKey;
import com.lorvatix.mobile.ulantoolkit.DisconnectListener;
import com.lorvatix.mobile.ulantoolkit.UlanCallback;
import com.lorvatix.mobile.ulantoolkit.certificate.Certificate;
import com.lorvatix.mobile.ulantoolkit.common.CertType;
import com.lorvatix.mobile.ulantoolkit.common.CertUsage;
import com.lorvatix.mobile.ulantoolkit.common.CodeException;
import com.lorvatix.mobile.ulantoolkit.common.ConnectType;
import com.lorvatix.mobile.ulantoolkit.common.ConnectionProps;
import com.lorvatix.mobile.ulantoolkit.common.SignFormat;
import com.lorvatix.mobile.ulantoolkit.common.SignHash;
import com.lorvatix.mobile.ulantoolkit.common.SignParams;
import com.lorvatix.mobile.ulantoolkit.common.SymAlg;
import com.lorvatix.mobile.ulantoolkit.seal.SealImage;
import com.lorvatix.mobile.ulantoolkit.util.XMLParser;

import java.util.Date;

public class SigActivity extends Activity {
    public static final String TAG = SigActivity.class.getName();
    /**
     * Used in place of a typed PIN by ACTION_AUTO_TEST_SIGN and ACTION_AUTO_TEST_DEC_ENVELOPE,
     * which never show the PIN field.
     */
    public static final String DEFAULT_PIN = "123456";

    // 调用方传入的参数
    public final static String SIGNATURE_DATA = "UlanSignature.SigActivity.SignatureData";
    /**
     * Read as the key to connect to, and also written into every reply intent, by then holding the
     * id that handleCommand took from the connection.
     */
    public final static String SIGNATURE_KEYID = "UlanSignature.SigActivity.SignatureKeyID";
    /**
     * This and the next two are read as ints in initialize and turned into enums with withValue.
     */
    public final static String SIGNATURE_CERT_TYPE = "UlanSignature.SigActivity.CertType";
    public final static String SIGNATURE_HASH = "UlanSignature.SigActivity.HashAlgorithm";
    public final static String SIGNATURE_FORMAT = "UlanSignature.SigActivity.SignatureFormat";
    /**
     * Read with a default of -1 when absent, while the other int extras default to 0.
     */
    public final static String SIGNATURE_CONNECT_TYPE = "UlanSignature.SigActivity.ConnectType";
    /**
     * Holds one of the ACTION_ codes below, and is echoed back in every reply intent.
     */
    public final static String SIGNATURE_ACTION = "UlanSignature.SigActivity.Action";
    /**
     * Symmetric algorithm passed to encryptEnvelope in both envelope-encryption actions.
     */
    public final static String SYN_ALG_NAME = "UlanSignature.SigActivity.aynAlgName";

    // 操作成功时后向调用方返回的参数
    public final static String SIGNATURE_RESULT = "UlanSignature.SigActivity.SignatureResult";
    /**
     * True exactly when getIntent receives error code 0.
     */
    public final static String SIGNATURE_SUCCESS = "UlanSignature.SigActivity.SUCCESS";
    /**
     * Added only on success with non-null image bytes, which only updateSealStep4 passes.
     */
    public final static String SIGNATURE_IMAGE = "UlanSignature.SigActivity.ImageData";
    public final static String SEAL_DATA = "UlanSignature.SigActivity.SealData";

    // 操作失败时后向调用方返回的参数
    public final static String SIGNATURE_ERRORCODE = "UlanSignature.SigActivity.ERRORCODE";

    public final static String SIGNATURE_COSTTIME = "UlanSignature.SigActivity.COSTTIME";

    /**
     * Values of SIGNATURE_ACTION. Codes that handleCommand does not match (ACTION_SIGN_AUTO,
     * ACTION_SIGN_MANUAL, ACTION_SIGN_EXTERN_HASH, ACTION_AUTO_TEST, ACTION_AUTO_FETCH_SEAL,
     * ACTION_DECRYPT_ENVELOPE) reach the PIN step, and the confirm button then decrypts for
     * ACTION_DECRYPT_ENVELOPE and signs for every other code.
     */
    public static final int ACTION_SIGN_AUTO = 0;
    public static final int ACTION_SIGN_MANUAL = 1;
    /**
     * The only code for which the confirm button passes isExternHash true to SignParams.
     */
    public static final int ACTION_SIGN_EXTERN_HASH = 2;
    public static final int ACTION_FETCH_CERT = 3;
    public static final int ACTION_READ_PIC = 4;
    public static final int ACTION_AUTO_TEST = 5;
    public static final int ACTION_AUTO_FETCH_SEAL = 6;
    public static final int ACTION_CHANGE_PIN = 7;
    public static final int ACTION_ENCRYPT_ENVELOPE = 8;
    public static final int ACTION_DECRYPT_ENVELOPE = 9;
    /**
     * onCreate shows the version and returns before the key is created or connected, so mUlanKey
     * stays null.
     */
    public static final int ACTION_SHOW_VERSION = 10;
    public static final int ACTION_AUTO_TEST_SIGN = 11;
    public static final int ACTION_AUTO_TEST_ENC_ENVELOPE = 12;
    public static final int ACTION_AUTO_TEST_DEC_ENVELOPE = 13;

    /**
     * These fields are filled once by initialize from the caller's extras.
     */
    private int signAction;
    private SignFormat signFormat;
    private CertType certType;
    private SignHash signHash;
    private SymAlg symAlg;
    private ConnectType connectType;
    /**
     * Starts as the caller's extra; handleCommand replaces it with the connected key's id, or ""
     * when the connection reports none.
     */
    private String keyid;
    /**
     * Payload: signed as given, turned into a String with new String for decryption, or used as
     * plaintext for envelope encryption.
     */
    private byte[] data;
    /**
     * Chooses which processing label the confirm button shows: step3 for transaction XML, the
     * generic processing text otherwise.
     */
    private boolean isXML;

    private EditText pinEditText;
    /**
     * Its visibility doubles as the mode switch: while it is shown, a confirm click changes the
     * PIN instead of signing or decrypting.
     */
    private EditText newpinEditText;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Acts as cancel while connecting and processing, and as done once a result is shown; both
     * labels lead to finishSignature.
     */
    private Button cancelOrDoneButton;
    private TextView resultTextView;
    private TextView step1TextView;
    private TextView stepConnectedTextView;
    private TextView step2TextView;
    private TextView step3TextView;
    private TextView step4TextView;

    /**
     * Null until onCreate has passed the show-version check, and finishSignature and onBackPressed
     * test for that.
     */
    private UlanKey mUlanKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);
        step1TextView = findViewById(R.id.step1);
        step2TextView = findViewById(R.id.step2);
        step3TextView = findViewById(R.id.step3);
        step4TextView = findViewById(R.id.step4);
        resultTextView = findViewById(R.id.result);
        stepConnectedTextView = findViewById(R.id.connect_step);
        pinEditText = findViewById(R.id.pin);
        newpinEditText = findViewById(R.id.newpin);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel1);
        cancelOrDoneButton = findViewById(R.id.cancel2);
        // The flow is chosen at click time: PIN change if the new-PIN field is visible, otherwise
        // decryption or signing by signAction.
        confirmButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = pinEditText.getText().toString();
                // Only updateChangePinStep makes this field visible, and updateRawStep3 and
                // updateStep4 hide it again.
                if (newpinEditText.isShown()) {
                    String newpin = newpinEditText.getText().toString();
                    mUlanKey.changePin(pin, newpin, new UlanCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            // A false result (the key rejected the change) returns
                            // SIGNATURE_SUCCESS false, with the failure text as the result.
                            updateChangeStep4("修改密码" + (result ? "成功" : "失败"), result ? 0 : -1);
                        }

                        @Override
                        public void onError(CodeException e) {
                            showException(e);
                        }
                    });
                    // Hides the PIN fields and confirm/cancel while the key works, leaving the
                    // cancel/done button reachable.
                    updateRawStep3();
                } else {
                    // Both variants hide the PIN controls; only updateRawStep3 keeps the
                    // cancel/done button visible.
                    if (isXML) {
                        updateStep3();
                    } else {
                        updateRawStep3();
                    }
                    if (signAction == ACTION_DECRYPT_ENVELOPE) {
                        // Success here sets the result but does not call finishSignature, so the
                        // activity stays until the done button is tapped.
                        mUlanKey.decryptEnvelope(new String(data), certType, pin, new UlanCallback<byte[]>() {
                            @Override
                            public void onResult(byte[] result) {
                                String decEnvelope = new String(result);
                                updateStep4(decEnvelope);
                            }

                            @Override
                            public void onError(CodeException e) {
                                showException(e);
                            }
                        });
                    } else {
                        // True only for ACTION_SIGN_EXTERN_HASH; every other code reaching this
                        // branch signs with it false.
                        boolean isExternHash = (signAction == ACTION_SIGN_EXTERN_HASH);
                        // Wall-clock start in milliseconds, kept final for the callback; e.g.
                        // start 1000 and end 1850 log 850. The time is only logged, never returned
                        // to the caller.
                        final Long startTime = (new Date()).getTime();
                        Log.e("SignTime Start----->", "" + startTime);
                        mUlanKey.sign(new SignParams(certType, signHash, pin, data, signFormat, isExternHash), new UlanCallback<String>() {
                            @Override
                            public void onResult(String result) {
                                Long endTime = (new Date()).getTime();
                                Log.e("SignTime End----->", "" + endTime);
                                Log.e("SignTime Spended----->", endTime - startTime + "");
                                updateStep4(result);
                                // updateStep4 sets the result before it returns, so it is in place
                                // when the disconnect callback finishes the activity.
                                finishSignature();
                            }

                            @Override
                            public void onError(final CodeException e) {
                                // showException already sets the error result and starts
                                // finishing; the toast then uses the application context, since
                                // the activity is on its way out.
                                showException(e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSignature();
            }
        });
        cancelOrDoneButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSignature();
            }
        });
        // Keeps a touch outside the window from finishing the activity, which would skip
        // finishSignature and its disconnect.
        this.setFinishOnTouchOutside(false);
        // Has to run before the version check and updateStep1, which read signAction and
        // connectType.
        initialize();
        if (signAction == ACTION_SHOW_VERSION) {
            step1TextView.setTextColor(Color.WHITE);
            step1TextView.setVisibility(View.VISIBLE);
            step1TextView.setText("版本号为:" + UlanKey.getVersion());
            return;
        } else {
            updateStep1();
        }

        mUlanKey = UlanKey.getInstance(this);

        // Uses the key id and connect type from the extras; errors go to showException, which
        // reports the error and finishes.
        mUlanKey.connect(keyid, connectType, new UlanCallback<ConnectionProps>() {
            @Override
            public void onResult(ConnectionProps connectionProps) {
                handleCommand(connectionProps);
            }

            @Override
            public void onError(CodeException e) {
                showException(e);
            }
        });
        // The listener only logs; the screen and the result do not change on disconnect.
        mUlanKey.setDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnected() {
                Log.i("SigActivity", "onDisconnected");
            }
        });
    }

    /**
     * Runs in the connect callback: it records the connection's actual type and key id, marks the
     * screen as connected, then dispatches on signAction. Actions needing a PIN stop at a visible
     * step and wait for the confirm button.
     */
    private void handleCommand(ConnectionProps connectionProps) {
        connectType = connectionProps.getConnectType();
        // A missing id becomes "", so the reply's SIGNATURE_KEYID is never null once connected.
        if (connectionProps.getKeyId() != null) {
            keyid = new String(connectionProps.getKeyId());
        } else {
            keyid = "";
        }
        updateConnectedStep(connectType);
        if (signAction == ACTION_FETCH_CERT) {
            updateFetchStep(R.string.processing);
            // The signing certificate is fetched without a PIN; its details become the result, and
            // the activity stays until done is tapped.
            mUlanKey.fetchCertificate(certType, CertUsage.Sign, new UlanCallback<Certificate>() {
                @Override
                public void onResult(Certificate certificate) {
                    String issuerDN = certificate.getIssuerDN();
                    String subjectDN = certificate.getSubjectDN();
                    String subjectCN = certificate.getSubjectCN();
                    // String.valueOf turns a null date into the text "null" instead of throwing.
                    String notBefore = String.valueOf(certificate.getNotBefore());
                    String notAfter = String.valueOf(certificate.getNotAfter());
                    String serialNumber = certificate.getSerialNumber();
                    updateStep4("IssuerDN is : " + issuerDN +
                            "\nSubjectDN is : " + subjectDN +
                            "\nSubjectCN is : " + subjectCN +
                            "\n开始时间 : " + notBefore +
                            "\n结束时间: " + notAfter +
                            "\n证书序列号: " + serialNumber);
                }

                @Override
                public void onError(CodeException e) {
                    showException(e);
                }
            });
        } else if (signAction == ACTION_READ_PIC) {
            updateFetchStep(R.string.processing_seal_image);
            mUlanKey.fetchSealImage(new UlanCallback<SealImage>() {
                @Override
                public void onResult(SealImage sealImage) {
                    // updateSealStep4 sets the result, image bytes included, before
                    // finishSignature starts the disconnect.
                    updateSealStep4(sealImage);
                    finishSignature();
                }

                @Override
                public void onError(CodeException e) {
                    showException(e);
                }
            });
        } else if (signAction == ACTION_CHANGE_PIN) {
            // Nothing is sent to the key yet; the confirm button does the change with both PIN
            // fields.
            updateChangePinStep();
        } else if (signAction == ACTION_AUTO_TEST_SIGN) {
            updateFetchStep(R.string.processing);
            // Auto test signing needs no user input: DEFAULT_PIN, and external hash always false.
            mUlanKey.sign(new SignParams(certType, signHash, DEFAULT_PIN, data, signFormat, false), new UlanCallback<String>() {
                @Override
                public void onResult(String result) {
                    updateStep4(result);
                    finishSignature();
                }

                @Override
                public void onError(CodeException e) {
                    showException(e);
                }
            });
        } else if (signAction == ACTION_AUTO_TEST_ENC_ENVELOPE) {
            // Unlike the other automatic branches, no processing label is shown before this fetch.
            mUlanKey.fetchCertificate(certType, CertUsage.Encrypt, new UlanCallback<Certificate>() {
                @Override
                public void onResult(Certificate certificate) {
                    try {
                        // The certificate's encoding is Base64 text, decoded back to DER bytes for
                        // encryptEnvelope; that call returns at once and reports failure by
                        // throwing CodeException, hence the try.
                        String encEnvelope = mUlanKey.encryptEnvelope(data, certType, Base64.decode(certificate.getCertEncode().getBytes(), Base64.DEFAULT), symAlg);
                        updateStep4(encEnvelope);
                        finishSignature();
                    } catch (CodeException e) {
                        showException(e);
                    }
                }

                @Override
                public void onError(CodeException e) {
                    showException(e);
                }
            });
        } else if (signAction == ACTION_AUTO_TEST_DEC_ENVELOPE) {
            updateFetchStep(R.string.processing);
            // data is taken as the envelope text and opened with DEFAULT_PIN; the decrypted bytes
            // become a String for display and the result.
            mUlanKey.decryptEnvelope(new String(data), certType, DEFAULT_PIN, new UlanCallback<byte[]>() {
                @Override
                public void onResult(byte[] result) {
                    String decEnvelope = new String(result);
                    updateStep4(decEnvelope);
                    finishSignature();
                }

                @Override
                public void onError(CodeException e) {
                    showException(e);
                }
            });
        } else if (signAction == ACTION_ENCRYPT_ENVELOPE) {
            updateFetchStep(R.string.processing);
            // Same flow as the auto test, but the result stays on screen and the activity is
            // finished only by the done button.
            mUlanKey.fetchCertificate(certType, CertUsage.Encrypt, new UlanCallback<Certificate>() {
                @Override
                public void onResult(Certificate certificate) {
                    try {
                        String encEnvelope = mUlanKey.encryptEnvelope(data, certType, Base64.decode(certificate.getCertEncode().getBytes(), Base64.DEFAULT), symAlg);
                        updateStep4(encEnvelope);
                    } catch (CodeException e) {
                        showException(e);
                    }
                }

                @Override
                public void onError(CodeException e) {
                    showException(e);
                }
            });
        } else {
            // Every remaining action code needs a PIN, so the PIN entry step is shown.
            updateStep2();
        }
    }

    /**
     * Formats the code in hex, e.g. code 255 gives "ErrorCode: 0xff; ErrorMsg: ...". The raw int
     * goes on as the reply's error code, so any non-zero code makes SIGNATURE_SUCCESS false.
     */
    private void showException(final CodeException cfcamobileException) {
        updateErrorMessage(cfcamobileException.getCode(), "ErrorCode: " + String.format("0x%x", cfcamobileException.getCode()) + "; ErrorMsg: " + cfcamobileException.getMessage());
        Log.e("Error Message-->", "ErrorCode: " + String.format("0x%x", cfcamobileException.getCode()) + "; ErrorMsg: " + cfcamobileException.getMessage());
    }

    /**
     * Runs before connecting, so connectType here is the caller's requested one; BLE and embedded
     * devices share one prompt.
     */
    public void updateStep1() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connectType == ConnectType.BLE || connectType == ConnectType.EMBEDDED_DEVICE) {
                    step1TextView.setText(R.string.step1_ble);
                } else if (connectType == ConnectType.OTG) {
                    step1TextView.setText(R.string.step1_otg);
                } else {
                    step1TextView.setText(R.string.step1);
                }
                step1TextView.setTextColor(Color.WHITE);
                step1TextView.setVisibility(View.VISIBLE);
                cancelOrDoneButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The parameter is the connection's actual type from handleCommand; any type other than BLE is
     * named USB OTG in the hint.
     */
    public void updateConnectedStep(final ConnectType connectType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "updateConnectedStep");
                pinEditText.getText().clear();
                step1TextView.setTextColor(Color.GRAY);
                stepConnectedTextView.setTextColor(Color.WHITE);
                String connectedTypeString = connectType == ConnectType.BLE ? "蓝牙" : "USB OTG";
                String hintString = "已通过" + connectedTypeString + "连接到蓝牙盾，正在进行安全认证";
                stepConnectedTextView.setText(hintString);
                stepConnectedTextView.setVisibility(View.VISIBLE);
                Log.i(TAG, "update updateConnectedStep end");
            }
        });
    }

    /**
     * Clears any earlier PIN and swaps the cancel/done button for the confirm and cancel pair.
     */
    public void updateStep2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "updateStep2");
                pinEditText.getText().clear();
                stepConnectedTextView.setTextColor(Color.GRAY);
                step2TextView.setText(R.string.step2);
                step2TextView.setTextColor(Color.WHITE);
                step2TextView.setVisibility(View.VISIBLE);
                pinEditText.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                cancelOrDoneButton.setVisibility(View.INVISIBLE);
                Log.i(TAG, "update step2 end");
            }
        });
    }

    /**
     * Same layout as updateStep2, plus the new-PIN field whose visibility later tells the confirm
     * button to change the PIN.
     */
    public void updateChangePinStep() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "updateChangePinStep");
                stepConnectedTextView.setTextColor(Color.GRAY);
                step2TextView.setText("请修改密码");
                step2TextView.setTextColor(Color.WHITE);
                step2TextView.setVisibility(View.VISIBLE);
                pinEditText.setVisibility(View.VISIBLE);
                newpinEditText.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                cancelOrDoneButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Also hides the new-PIN field, which ends PIN-change mode for later confirm clicks.
     */
    public void updateRawStep3() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepConnectedTextView.setTextColor(Color.GRAY);
                step2TextView.setTextColor(Color.GRAY);
                step3TextView.setTextColor(Color.WHITE);
                step3TextView.setVisibility(View.VISIBLE);
                step3TextView.setText(R.string.processing);
                pinEditText.setVisibility(View.INVISIBLE);
                newpinEditText.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                cancelOrDoneButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Leaves no button visible, so only back or a library callback moves on from this state.
     */
    public void updateStep3() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepConnectedTextView.setTextColor(Color.GRAY);
                step2TextView.setTextColor(Color.GRAY);
                step3TextView.setTextColor(Color.WHITE);
                step3TextView.setVisibility(View.VISIBLE);
                step3TextView.setText(R.string.step3);
                pinEditText.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                cancelOrDoneButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The view changes are posted, but setResultToCaller runs on the calling thread right away, so
     * a finishSignature call right after this sees the result already set.
     */
    public void updateStep4(final String sig) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepConnectedTextView.setTextColor(Color.GRAY);
                step2TextView.setTextColor(Color.GRAY);
                step3TextView.setTextColor(Color.GRAY);
                pinEditText.setVisibility(View.INVISIBLE);
                newpinEditText.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                step4TextView.setVisibility(View.VISIBLE);
                step4TextView.setTextColor(Color.WHITE);
                resultTextView.setVisibility(View.VISIBLE);
                cancelOrDoneButton.setVisibility(View.VISIBLE);
                resultTextView.setText(sig);
                cancelOrDoneButton.setText(R.string.done);
            }
        });
        setResultToCaller(0, sig, null);
    }

    /**
     * errorCode 0 reports success and -1 failure; the text goes into the step4 label rather than
     * resultTextView.
     */
    public void updateChangeStep4(final String result, int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepConnectedTextView.setTextColor(Color.GRAY);
                step2TextView.setTextColor(Color.GRAY);
                step3TextView.setTextColor(Color.GRAY);
                pinEditText.setVisibility(View.INVISIBLE);
                newpinEditText.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                step4TextView.setText(result);
                step4TextView.setVisibility(View.VISIBLE);
                step4TextView.setTextColor(Color.WHITE);
                cancelOrDoneButton.setVisibility(View.VISIBLE);
                cancelOrDoneButton.setText(R.string.done);
            }
        });
        setResultToCaller(errorCode, result, null);
    }

    /**
     * The text is built on the calling thread before posting; the image bytes go to the caller
     * under SIGNATURE_IMAGE.
     */
    public void updateSealStep4(SealImage sealImage) {
        final String result = "User: " + sealImage.getUser() +
                "\nOrganization: " + sealImage.getOrganization() +
                "\nSubject" + sealImage.getSubject() +
                "\n" + sealImage.getDescription() +
                "\nDateFrom: " + sealImage.getDateFrom().toString() +
                "\nDateTo: " + sealImage.getDateTo().toString() +
                "\n";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                step3TextView.setTextColor(Color.GRAY);
                pinEditText.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                step4TextView.setVisibility(View.VISIBLE);
                step4TextView.setTextColor(Color.WHITE);
                resultTextView.setVisibility(View.VISIBLE);
                cancelOrDoneButton.setVisibility(View.VISIBLE);
                resultTextView.setText(result);
                cancelOrDoneButton.setText(R.string.done);
            }
        });
        setResultToCaller(0, result, sealImage.getImageData());
    }

    /**
     * Always RESULT_OK, with success or failure carried in the extras; each call replaces the
     * earlier result, so the last call before finish wins.
     */
    void setResultToCaller(final int errorCode, final String result, byte[] imageData) {
        setResult(RESULT_OK, getIntent(errorCode, result, imageData));
    }

    /**
     * This sets the error result and then starts the disconnect, so every error path ends the
     * activity once disconnect answers. Both steps run inside the runnable on the UI thread.
     */
    public void updateErrorMessage(final int errorCode, final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                step3TextView.setTextColor(Color.GRAY);
                resultTextView.setText(errorMsg);
                resultTextView.setTextColor(Color.RED);
                resultTextView.setVisibility(View.VISIBLE);
                pinEditText.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                cancelOrDoneButton.setVisibility(View.VISIBLE);
                cancelOrDoneButton.setText(R.string.done);
                setResultToCaller(errorCode, errorMsg, null);
                finishSignature();
            }
        });
    }

    /**
     * Returns the screen to PIN entry, clearing the field and hiding the processing step, and
     * shows the message as a long toast.
     */
    public void updatePinErrorMessage(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pinEditText.getText().clear();
                stepConnectedTextView.setTextColor(Color.GRAY);
                step2TextView.setTextColor(Color.WHITE);
                step2TextView.setVisibility(View.VISIBLE);
                step3TextView.setVisibility(View.INVISIBLE);
                pinEditText.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                cancelOrDoneButton.setVisibility(View.INVISIBLE);
                Toast.makeText(SigActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used by the automatic actions: hides every button while the key works, so only a callback or
     * back leaves this state.
     */
    public void updateFetchStep(final int stringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepConnectedTextView.setTextColor(Color.GRAY);
                step3TextView.setText(stringId);
                step3TextView.setVisibility(View.VISIBLE);
                pinEditText.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                cancelOrDoneButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The activity finishes from the disconnect callback, also when disconnecting fails (the
     * result set before stands). Any setResult call has to happen before this method is called.
     * When mUlanKey is null, nothing is disconnected and finish() is not reached from here.
     */
    private void finishSignature() {
        if (mUlanKey != null) {
            mUlanKey.disconnect(new UlanCallback<Boolean>() {
                // The Boolean's text serves as the log tag.
                public void onResult (Boolean result){
                    finish();
                    Log.i(result.toString(), "close ulan key");
                }

                public void onError (CodeException e){
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves like the cancel buttons, so the key is disconnected first.
        if (mUlanKey != null) {
            finishSignature();
        } else {
            // Only the show-version path gets here, where the default back handling finishes the
            // activity.
            super.onBackPressed();
        }
    }

    /**
     * Reads each caller extra. Absent int extras other than the connect type give 0, so a missing
     * SIGNATURE_ACTION means ACTION_SIGN_AUTO.
     */
    private void initialize() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        connectType = ConnectType.withValue(bundle.getInt(SIGNATURE_CONNECT_TYPE, -1));
        data = bundle.getByteArray(SIGNATURE_DATA);
        keyid = bundle.getString(SIGNATURE_KEYID);
        signFormat = SignFormat.withValue(bundle.getInt(SIGNATURE_FORMAT));
        certType = CertType.withValue(bundle.getInt(SIGNATURE_CERT_TYPE));
        signHash = SignHash.withValue(bundle.getInt(SIGNATURE_HASH));
        signAction = bundle.getInt(SIGNATURE_ACTION);
        symAlg = SymAlg.withValue(bundle.getInt(SYN_ALG_NAME));
        Log.e("sign", "connectType" + connectType +
                "data" + data +
                "keyid" + keyid +
                "signFormat" + signFormat +
                "certType" + certType +
                "signHash" + signHash +
                "signAction" + signAction +
                "symAlg" + symAlg);
        XMLParser xmlParser = new XMLParser();
        // The check is made once, on the raw payload, and read again at each confirm click.
        isXML = xmlParser.isTransaction(data);
    }

    /**
     * For example, error code 16 gives SIGNATURE_SUCCESS false, SIGNATURE_ERRORCODE 16 and the
     * message as SIGNATURE_RESULT. Code 0 gives SIGNATURE_SUCCESS true, plus SIGNATURE_IMAGE when
     * image bytes are given.
     */
    private Intent getIntent(final int errorCode, final String result, final byte[] imageData) {
        Intent intent = new Intent();
        intent.putExtra(SIGNATURE_ACTION, signAction);
        if (errorCode == 0) {
            intent.putExtra(SIGNATURE_SUCCESS, true);
            if (imageData != null) {
                intent.putExtra(SIGNATURE_IMAGE, imageData);
            }
        } else {
            intent.putExtra(SIGNATURE_SUCCESS, false);
            intent.putExtra(SIGNATURE_ERRORCODE, errorCode);
        }
        intent.putExtra(SIGNATURE_RESULT, result);
        // Carries the id stored by handleCommand, or the caller's own extra if no connection has
        // completed.
        intent.putExtra(SIGNATURE_KEYID, keyid);
        return intent;
    }
}
