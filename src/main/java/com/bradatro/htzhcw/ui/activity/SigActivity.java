/*
 * Runs one operation on a hardware key, chosen by an integer action extra, and walks the user
 * through it with a column of step text views. initialize() reads the action, the data and the
 * algorithm choices from the launching intent. onCreate then connects through UlanKey, and
 * handleCommand either runs the operation at once (certificate, seal, auto-tests, envelope
 * encryption) or shows a PIN prompt, which the confirm button uses to sign, decrypt or change the
 * PIN. Each outcome is recorded through setResultToCaller, and finishSignature disconnects the key
 * before the activity closes. The show-version action never connects. Key callbacks reach the
 * views only through helpers that post to the UI thread.
 */
package com.bradatro.htzhcw.ui.activity;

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
import com.bradatro.htzhcw.R;

import java.util.Date;

public class SigActivity extends Activity {

	public static final String TAG = SigActivity.class.getName();

	/**
	 * Action codes are read from the SIGNATURE_ACTION extra and echoed back in the result intent.
	 * handleCommand sends any code it does not match, unknown values included, to the PIN prompt.
	 */
	public static final int ACTION_SIGN_AUTO = 0x00;
	public static final int ACTION_SIGN_MANUAL = 0x01;
	public static final int ACTION_SIGN_EXTERN_HASH = 0x02;
	public static final int ACTION_FETCH_CERT = 0x03;
	public static final int ACTION_READ_PIC = 0x04;
	public static final int ACTION_AUTO_TEST = 0x05;
	public static final int ACTION_AUTO_FETCH_SEAL = 0x06;
	public static final int ACTION_CHANGE_PIN = 0x07;
	public static final int ACTION_ENCRYPT_ENVELOPE = 0x08;
	public static final int ACTION_DECRYPT_ENVELOPE = 0x09;
	public static final int ACTION_SHOW_VERSION = 0x0a;
	public static final int ACTION_AUTO_TEST_SIGN = 0x0b;
	public static final int ACTION_AUTO_TEST_ENC_ENVELOPE = 0x0c;
	public static final int ACTION_AUTO_TEST_DEC_ENVELOPE = 0x0d;

	public static final String SIGNATURE_COSTTIME = "UlanSignature.SigActivity.COSTTIME";

	/**
	 * Extra keys are shared by the launching intent, read in initialize, and the result intent,
	 * built by getIntent. SIGNATURE_ACTION and SIGNATURE_KEYID appear in both.
	 */
	public static final String SIGNATURE_ACTION = "UlanSignature.SigActivity.Action";
	public static final String SIGNATURE_DATA = "UlanSignature.SigActivity.SignatureData";
	public static final String SIGNATURE_KEYID = "UlanSignature.SigActivity.SignatureKeyID";
	public static final String SIGNATURE_RESULT = "UlanSignature.SigActivity.SignatureResult";
	public static final String SIGNATURE_ERRORCODE = "UlanSignature.SigActivity.ERRORCODE";
	public static final String SIGNATURE_SUCCESS = "UlanSignature.SigActivity.SUCCESS";
	public static final String SIGNATURE_FORMAT = "UlanSignature.SigActivity.SignatureFormat";
	public static final String SIGNATURE_CERT_TYPE = "UlanSignature.SigActivity.CertType";
	public static final String SIGNATURE_HASH = "UlanSignature.SigActivity.HashAlgorithm";
	public static final String SIGNATURE_IMAGE = "UlanSignature.SigActivity.ImageData";
	public static final String SIGNATURE_CONNECT_TYPE = "UlanSignature.SigActivity.ConnectType";
	public static final String SEAL_DATA = "UlanSignature.SigActivity.SealData";
	public static final String SYN_ALG_NAME = "UlanSignature.SigActivity.aynAlgName";


	/**
	 * The auto-test sign and decrypt actions pass this PIN to the key instead of asking the user
	 * for one.
	 */
	public static final String DEFAULT_PIN = "123456";

	private TextView step1TextView;
	private TextView step2TextView;
	private TextView step3TextView;
	private TextView step4TextView;
	private TextView resultTextView;
	private TextView stepConnectedTextView;
	private EditText pinEditText;
	/**
	 * Only updateChangePinStep makes this field visible, and the confirm button relies on that
	 * visibility to pick PIN change over sign or decrypt.
	 */
	private EditText newpinEditText;

	private Button confirmButton;
	private Button cancelButton;
	/**
	 * Shown as a cancel button while work is running and relabelled as done once a result is on
	 * screen. Both cancel buttons simply call finishSignature.
	 */
	private Button cancelOrDoneButton;

	/**
	 * Filled from intent extras by initialize. handleCommand later replaces connectType and keyid
	 * with what the connected key reports.
	 */
	private ConnectType connectType;
	private byte[] data;
	private SignHash signHash;
	private CertType certType;
	private String keyid;
	private SignFormat signFormat;

	private int signAction;
	/**
	 * Decides whether the confirm step shows the transaction text (updateStep3) or the generic
	 * processing text (updateRawStep3).
	 */
	private boolean isXML;
	private SymAlg symAlg;

	/**
	 * Stays null for ACTION_SHOW_VERSION, which is why finishSignature and onBackPressed check it.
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

		confirmButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pin = pinEditText.getText().toString();
				// The PIN change screen is the only one that shows the new-PIN box, so its
				// visibility marks change-PIN mode.
				if (newpinEditText.isShown()) {
					String newpin = newpinEditText.getText().toString();

					mUlanKey.changePin(pin, newpin, new UlanCallback<Boolean>() {
						@Override
						public void onResult(Boolean result) {
							// A true result becomes code 0 and a false result becomes -1, and
							// getIntent turns that code into the success flag. The activity stays
							// open until the user taps done.
							updateChangeStep4("修改密码" + (result ? "成功" : "失败"), result ? 0 : -1);
						}

						@Override
						public void onError(CodeException e) {
							showException(e);
						}
					});

					// The processing screen is posted as soon as the change has been started,
					// without waiting for the key's answer.
					updateRawStep3();
				} else {
					if (isXML) {
						updateStep3();
					} else {
						updateRawStep3();
					}

					// Decryption treats data as envelope text and shows the plaintext. It does not
					// call finishSignature, so the user closes the activity with done.
					if (signAction == ACTION_DECRYPT_ENVELOPE) {
						mUlanKey.decryptEnvelope(new String(data), certType, pin, new UlanCallback<byte[]>() {
							@Override
							public void onResult(byte[] result) {
								String decrypt = new String(result);
								updateStep4(decrypt);
							}

							@Override
							public void onError(CodeException e) {
								showException(e);
							}
						});

					} else {
						// Only the external-hash action passes data to the key as a hash computed
						// elsewhere; every other action passes false.
						final boolean isExternHash = signAction == ACTION_SIGN_EXTERN_HASH;
						// The start time is captured in a final variable so that the callback can
						// log the elapsed time. For example, a start of 1000 and an end of 1350
						// logs 350 ms.
						final Long startTime = new Date().getTime();
						Log.e("SignTime Start----->", startTime + "");

						mUlanKey.sign(new SignParams(certType, signHash, pin, data, signFormat, isExternHash), new UlanCallback<String>() {

									@Override
									public void onResult(String signature) {
										Long endTime = new Date().getTime();
										Log.e("SignTime End----->", endTime + "");
										Log.e("SignTime Spended----->", (endTime - startTime) + "");

										updateStep4(signature);
										// The signature has already been recorded as the result by
										// updateStep4, so the activity can disconnect and close
										// straight away.
										finishSignature();
									}

									@Override
									public void onError(final CodeException e) {
										// showException already records the failure and closes the
										// activity. The toast only adds the raw message on top of
										// that.
										showException(e);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
						);
					}
				}
			}
		});

		cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSignature();
			}
		});

		cancelOrDoneButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSignature();
			}
		});

		// Touches outside the window do not close it. Leaving goes through the buttons or back,
		// and both of those disconnect the key first.
		setFinishOnTouchOutside(false);

		// Must run before signAction, connectType or data are read below.
		initialize();

		// Shows the library version and returns before a key instance is created, so mUlanKey
		// stays null.
		if (signAction == ACTION_SHOW_VERSION) {
			step1TextView.setTextColor(Color.WHITE);
			step1TextView.setVisibility(View.VISIBLE);
			step1TextView.setText("版本号为:" + UlanKey.getVersion());
			return;
		}

		// The connection hint is chosen from the connectType passed in the intent, because no
		// connection exists yet.
		updateStep1();

		mUlanKey = UlanKey.getInstance(SigActivity.this);
		// A successful connection leads to handleCommand. A failed one goes to showException,
		// which records the error and closes the activity.
		mUlanKey.connect(keyid, connectType, new UlanCallback<ConnectionProps>() {
			@Override
			public void onResult(ConnectionProps result) {
				handleCommand(result);
			}

			@Override
			public void onError(CodeException e) {
				showException(e);
			}
		});

		// The listener only logs, so a dropped connection leaves the UI unchanged.
		mUlanKey.setDisconnectListener(new DisconnectListener() {

			@Override
			public void onDisconnected() {
				Log.i("SigActivity", "onDisconnected");
			}
		});

	}

	/**
	 * Runs after connect succeeds. It stores the connection's actual type and key id so the result
	 * intent carries them, then dispatches on signAction.
	 */
	private void handleCommand(ConnectionProps props) {
		connectType = props.getConnectType();

		if (props.getKeyId() != null) {
			// A missing key id is stored as an empty string, so getIntent never puts a null id in
			// the result.
			keyid = new String(props.getKeyId());
		} else {
			keyid = "";
		}

		updateConnectedStep(connectType);

		if (signAction == ACTION_FETCH_CERT) {
			updateFetchStep(R.string.processing);
			// Shows the fields of the key's signing certificate. The activity stays open until the
			// user taps done.
			mUlanKey.fetchCertificate(certType, CertUsage.Sign, new UlanCallback<Certificate>() {
				@Override
				public void onResult(Certificate cert) {
					String IssuerDN = cert.getIssuerDN();
					String DN = cert.getSubjectDN();
					String CN = cert.getSubjectCN();

					String notBefore = String.valueOf(cert.getNotBefore());
					String notAfter = String.valueOf(cert.getNotAfter());
					String serialNumber = cert.getSerialNumber();

					updateStep4("IssuerDN is : " + IssuerDN + "\n" +
							"SubjectDN is : " + DN + "\n" +
							"SubjectCN is : " + CN + "\n" +
							"开始时间" + " : " + notBefore + "\n" +
							"结束时间" + ": " + notAfter + "\n" +
							"证书序列号: " + serialNumber
					);
				}

				@Override
				public void onError(CodeException e) {
					showException(e);
				}
			});
		} else if (signAction == ACTION_READ_PIC) {
			updateFetchStep(R.string.processing_seal_image);
			// The seal text and its image bytes are returned to the caller, and then the activity
			// closes.
			mUlanKey.fetchSealImage(new UlanCallback<SealImage>() {
				@Override
				public void onResult(SealImage sealImage) {
					updateSealStep4(sealImage);
					finishSignature();
				}

				@Override
				public void onError(CodeException e) {
					showException(e);
				}
			});
		} else if (signAction == ACTION_CHANGE_PIN) {
			// activate pin change
			updateChangePinStep();
		} else if (signAction == ACTION_AUTO_TEST_DEC_ENVELOPE) {
			updateFetchStep(R.string.processing);
			// This auto-test decrypts with DEFAULT_PIN and no prompt, then closes.
			mUlanKey.decryptEnvelope(new String(data), certType, DEFAULT_PIN, new UlanCallback<byte[]>() {
				@Override
				public void onResult(byte[] result) {
					String decrypt = new String(result);
					updateStep4(decrypt);
					finishSignature();
				}

				@Override
				public void onError(CodeException e) {
					showException(e);
				}
			});
		} else if (signAction == ACTION_AUTO_TEST_SIGN) {
			updateFetchStep(R.string.processing);
			// This auto-test signs with DEFAULT_PIN, passing false because the data is never an
			// external hash here.
			mUlanKey.sign(new SignParams(certType, signHash, DEFAULT_PIN, data, signFormat, false), new UlanCallback<String>() {
				@Override
				public void onResult(String signature) {
					updateStep4(signature);
					finishSignature();
				}

				@Override
				public void onError(CodeException e) {
					showException(e);
				}
			});
		} else if (signAction == ACTION_AUTO_TEST_ENC_ENVELOPE) {
			// Unlike ACTION_ENCRYPT_ENVELOPE, this auto-test shows no processing hint and closes
			// once the envelope is built.
			mUlanKey.fetchCertificate(certType, CertUsage.Encrypt, new UlanCallback<Certificate>() {
				@Override
				public void onResult(Certificate cert) {
					try {
						// The certificate arrives as Base64 text and is decoded to raw bytes.
						// encryptEnvelope returns directly and throws CodeException instead of
						// using a callback, hence the try block.
						String encEnvelope = mUlanKey.encryptEnvelope(data, certType, Base64.decode(cert.getCertEncode().getBytes(), Base64.DEFAULT), symAlg);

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

		} else if (signAction == ACTION_ENCRYPT_ENVELOPE) {
			// Manual encryption with the key's encryption certificate. The envelope stays on
			// screen without closing the activity.
			updateFetchStep(R.string.processing);

			mUlanKey.fetchCertificate(certType, CertUsage.Encrypt, new UlanCallback<Certificate>() {
				@Override
				public void onResult(Certificate cert) {
					try {
						String encEnvelope = mUlanKey.encryptEnvelope(data, certType, Base64.decode(cert.getCertEncode().getBytes(), Base64.DEFAULT), symAlg);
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
			// Every remaining action ends up here: the auto and manual signs, external-hash
			// signing, decryption, ACTION_AUTO_TEST, ACTION_AUTO_FETCH_SEAL and unknown codes. The
			// PIN prompt is shown, and the confirm button does the work.
			updateStep2();
		}

	}

	/**
	 * Formats the code in hex, so code 26 becomes "0x1a". The same text is shown on screen and
	 * logged. updateErrorMessage then records the failure and closes the activity.
	 */
	private void showException(final CodeException e) {
		updateErrorMessage(
				e.getCode(), "ErrorCode: " + String.format("0x%x", e.getCode()) + "; ErrorMsg: " + e.getMessage()
		);
		Log.e("Error Message-->", "ErrorCode: " + String.format("0x%x", e.getCode()) + "; ErrorMsg: " + e.getMessage());
	}

	public void updateStep1() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// BLE and embedded devices share one hint, and OTG has its own. Any other value,
				// including a missing connect-type extra, gets the default hint.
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
	 * The parameter shadows the field. The label only distinguishes BLE from everything else, so
	 * OTG and embedded connections get the same label.
	 */
	public void updateConnectedStep(final ConnectType connectType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "updateConnectedStep");
				pinEditText.getText().clear();
				// Color.GRAY greys out a completed step, and Color.WHITE highlights the current
				// one.
				step1TextView.setTextColor(Color.GRAY);
				stepConnectedTextView.setTextColor(Color.WHITE);

				String connectedTypeString = ConnectType.BLE == connectType ? "蓝牙" : "USB OTG";
				String tips = "已通过" + connectedTypeString + "连接到蓝牙盾，正在进行安全认证";

				stepConnectedTextView.setText(tips);
				stepConnectedTextView.setVisibility(View.VISIBLE);
				Log.i(TAG, "update updateConnectedStep end");
			}
		});
	}

	/**
	 * PIN prompt for the sign and decrypt actions. The cancel button is shown and the
	 * cancel-or-done button is hidden, so only one way out is visible.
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
	 * Same as updateStep2 but also shows the new-PIN box, which switches the confirm button to
	 * changing the PIN.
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
	 * Generic processing screen. The done button stays visible, so the user can leave while the
	 * key is working.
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
	 * Transaction processing screen. Every button is hidden, so while the key works only the back
	 * key can leave.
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
	 * Shows the result and records it as a success. The result is set on the caller's thread right
	 * after the UI update is posted, not inside the runnable.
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
	 * Puts the message in the step-4 text rather than the result view, and records it with the
	 * code the caller passes in.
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
		// A change the key rejected (changePin returned false) is reported as a failure.
		setResultToCaller(errorCode, result, null);
	}

	/**
	 * Builds the seal description before posting, so the runnable only reads a final string.
	 */
	public void updateSealStep4(SealImage sealImage) {
		final String result = "User: " + sealImage.getUser()
				+ "\nOrganization: " + sealImage.getOrganization()
				+ "\nSubject" + sealImage.getSubject()
				+ "\n" + sealImage.getDescription()
				+ "\nDateFrom: " + sealImage.getDateFrom().toString()
				+ "\nDateTo: " + sealImage.getDateTo().toString()
				+ "\n";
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
		// The image bytes go with code 0, so getIntent attaches them under SIGNATURE_IMAGE.
		setResultToCaller(0, result, sealImage.getImageData());
	}

	/**
	 * Always returns RESULT_OK, so the caller must read SIGNATURE_SUCCESS to tell success from
	 * failure. Each call replaces the previous result, and the last one set before finish is what
	 * the caller receives.
	 */
	void setResultToCaller(int errorCode, String result, byte[] imageData) {
		setResult(RESULT_OK,
				getIntent(errorCode, result, imageData)
		);
	}


	/**
	 * Records the failure and starts closing from inside the UI runnable, so every error routed
	 * here ends the activity.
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
	 * Returns to the PIN prompt with a toast. Unlike updateErrorMessage, it sets no result and
	 * does not close the activity.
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
	 * Progress screen for actions that need no PIN. It hides every button, including done.
	 */
	public void updateFetchStep(final int hintId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stepConnectedTextView.setTextColor(Color.GRAY);
				step3TextView.setText(hintId);
				step3TextView.setVisibility(View.VISIBLE);
				pinEditText.setVisibility(View.INVISIBLE);
				confirmButton.setVisibility(View.INVISIBLE);
				cancelButton.setVisibility(View.INVISIBLE);
				cancelOrDoneButton.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Does nothing when mUlanKey is null, as in the version display. The activity then stays open
	 * after a cancel tap.
	 */
	private void finishSignature() {
		if (mUlanKey != null) {
			// finish() is called once the key answers the disconnect. A disconnect error closes the
			// activity too, keeping the result set before; showException would disconnect again.
			mUlanKey.disconnect(new UlanCallback<Boolean>() {
				@Override
				public void onResult(Boolean success) {
					SigActivity.this.finish();
					Log.i(success.toString(), "close ulan key");
				}

				@Override
				public void onError(CodeException e) {
					SigActivity.this.finish();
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
			super.onBackPressed();
		}
	}

	private void initialize() {
		Bundle b = this.getIntent().getExtras();
		// A missing connect-type extra passes -1 to withValue. The other integer extras default to
		// 0 when absent.
		connectType = ConnectType.withValue(b.getInt(SIGNATURE_CONNECT_TYPE, -1));
		data = b.getByteArray(SIGNATURE_DATA);
		keyid = b.getString(SIGNATURE_KEYID);
		signFormat = SignFormat.withValue(b.getInt(SIGNATURE_FORMAT));
		certType = CertType.withValue(b.getInt(SIGNATURE_CERT_TYPE));
		signHash = SignHash.withValue(b.getInt(SIGNATURE_HASH));
		signAction = b.getInt(SIGNATURE_ACTION);
		symAlg = SymAlg.withValue(b.getInt(SYN_ALG_NAME));
		Log.e("sign", "connectType" + connectType + "data" + data + "keyid" + keyid + "signFormat" + signFormat + "certType" + certType + "signHash" + signHash + "signAction" + signAction + "symAlg" + symAlg);
		// Computed once from the intent data. It only affects which step-3 text the confirm button
		// shows.
		isXML = new XMLParser().isTransaction(data);
	}

	/**
	 * A private three-argument overload, separate from Activity.getIntent(), that builds the
	 * result intent. For example, errorCode -1 gives SUCCESS false and ERRORCODE -1, and any image
	 * is left out.
	 */
	private Intent getIntent(int errorCode, String result, byte[] imageData) {
		Intent intent = new Intent();
		intent.putExtra(SIGNATURE_ACTION, signAction);
		if (0 == errorCode) {
			intent.putExtra(SIGNATURE_SUCCESS, true);

			if (null != imageData)
				intent.putExtra(SIGNATURE_IMAGE, imageData);

		} else {
			intent.putExtra(SIGNATURE_SUCCESS, false);
			intent.putExtra(SIGNATURE_ERRORCODE, errorCode);

		}
		intent.putExtra(SIGNATURE_RESULT, result);
		// This is the id reported by the connection once handleCommand has run, or the intent's id
		// if the connection never succeeded.
		intent.putExtra(SIGNATURE_KEYID, keyid);
		return intent;
	}

}
