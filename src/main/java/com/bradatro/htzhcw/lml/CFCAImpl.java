/*
 * Connects a WebView page to the CFCA HKE cloud-certificate SDK and to a SOAP service whose
 * address comes from stored login data. The public entry points show a progress dialog, set the
 * isUpdatePIN and type flags, and call getCFCA. getCFCA initializes the SDK and asks it for a
 * server random. Chained AsyncTasks then run getUserAutherInfo, then getP1SignValue, then the
 * SDK's authenticateWithServerSignature, handing results on through instance fields. The outcome
 * decides between a certificate download, a PIN screen, signing or returning the public key, and
 * each result reaches the page as a javascript: URL held in the shared url field.
 */
package com.bradatro.htzhcw.lml;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import cn.com.cfca.sdk.hke.Callback;
import cn.com.cfca.sdk.hke.HKEException;
import cn.com.cfca.sdk.hke.HKEServiceType;
import cn.com.cfca.sdk.hke.HKEWithPasswordApi;
import cn.com.cfca.sdk.hke.data.AuthenticateInfo;
import cn.com.cfca.sdk.hke.data.CFCACertificate;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.bean.CfcaInfo;
import com.bradatro.htzhcw.bean.Users;
import com.bradatro.htzhcw.bean.VerifyP7;
import com.bradatro.htzhcw.ui.activity.cfca.CheckPasswordAty;
import com.bradatro.htzhcw.ui.activity.cfca.InputPasswordAty;
import com.bradatro.htzhcw.ui.activity.cfca.UpdatePINAty;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.RequestCode;
import com.bradatro.htzhcw.utils.SPUtils;
import com.bradatro.htzhcw.utils.fun.LocalUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CFCAImpl {
    /**
     * Host activity; used for preferences, dialogs and toasts, and for starting the PIN screens
     * with startActivityForResult.
     */
    private Activity mActivity;
    /**
     * Script for the next page callback, shared by every step. The posted lambdas read this field
     * when they run, not when they are posted, so a later assignment made before the post executes
     * decides which script runs.
     */
    private String url;
    private WebView mWebView;
    /**
     * Parsed from the useInfo JSON in getCFCA. Its name, id type, id number and phone feed the
     * server-random and auth requests, and its data decides whether signing follows
     * authentication.
     */
    private Users usersInfo;
    /**
     * Filled only when READ_PHONE_STATE is already granted at the moment getCFCA runs.
     */
    private String deviceId;
    /**
     * True only in the changePassword flow. It sends a found certificate to have, and have then
     * opens UpdatePINAty instead of CheckPasswordAty when a PIN already exists.
     */
    private boolean isUpdatePIN = false;
    /**
     * Progress dialog created by the public entry points and by setSignMethod, and dismissed
     * wherever the chain ends or fails.
     */
    private SweetAlertDialog loadDialog;
    /**
     * Raw useInfo of the last getCFCA call; after a certificate download, notHava rebuilds a Users
     * object from it.
     */
    private String cfcaJson;
    /**
     * The request's "data" text, or the data of a VerifyP7 payload; verifyP7SignMethod sends it as
     * orgContent.
     */
    private String businessText;
    /**
     * Stays empty until readYztUrl finds a yztUrl member; all three SOAP calls post to this
     * address.
     */
    private String yztUrl = "";//云证通接口地址

    //命名空间
    private String namespace = "http://service.bradatro.com/";
    ///匹配密钥结果
    private String AuthResult = "";
    private String getUserAutherInfoMethod = "getUserAutherInfo";
    //获取匹配密钥值
    private String p1Result = "";
    /**
     * P1 value of the business text jsonResult, set by setSignMethod before signing. The p1Result
     * field above holds the P1 value of AuthResult, which authSignture passes to the SDK.
     */
    private String p1Result2 = "";

    private String getP1SignValueMethod = "getP1SignValue";

    /**
     * Payload last passed to getCertPublicKey, reused when authSignture finds a certificate while
     * type is 1.
     */
    private String zhengshuJson;

    /**
     * Set to 1 while a getCertPublicKey request runs through the chain, so that authSignture
     * returns the key instead of signing; changePassword and the signing entry point reset it to
     * 0.
     */
    private int type = 0;

    //验证签名
    private String jsonResult = "";
    /**
     * Written by the background step of requestP7AsyncJson and read in its onPostExecute.
     */
    private boolean p7Result;
    private String verifyP7SignMethod = "verifyP7Sign";

    /**
     * Stores the activity and WebView only; nothing is initialized until an entry point reaches
     * getCFCA.
     */
    public CFCAImpl(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    public void getCFCA(String useInfo) {

        LogUtils.i("getCFCA:" + useInfo);
        // The SDK settings (name, code, service type) are stored as JSON in this preference. When
        // nothing is stored, the flow ends here and the page is told to stop its loading
        // indicator.
        SharedPreferences sp = mActivity.getSharedPreferences("caiwu_YZTKey", Context.MODE_PRIVATE);
        String infoStr = sp.getString("json", "");
        if ("".equals(infoStr)) {
            showToast("云证通初始化失败", 1);
            // Each public entry point that leads here creates loadDialog before calling getCFCA.
            loadDialog.dismiss();
            url = "javascript:cancel_loading()";

            // evaluateJavascript needs API 19 (KITKAT), so older systems run the same script
            // through loadUrl. The same two-branch pattern is used for every page callback below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.post(() -> {
                    mWebView.evaluateJavascript(url, value -> {
                    });
                });
            } else {
                mWebView.post(() -> {
                    mWebView.loadUrl(url);
                });
            }
            return;
        }

        try {

            //初始化
            CfcaInfo cfcaInfo = new Gson().fromJson(infoStr, CfcaInfo.class);

            // Type "0", "1" and "2" select the PRODUCT, TEST and DEBUG service. Any other value
            // leaves the SDK state unchanged, and a parse or init exception is only printed, so
            // the flow goes on.
            if ("0".equals(cfcaInfo.getType())) {
                HKEWithPasswordApi.initialize(mActivity, cfcaInfo.getName(), cfcaInfo.getCode(), HKEServiceType.PRODUCT);
                APP.hkeWithPasswordApi = HKEWithPasswordApi.getInstance();
            } else if ("1".equals(cfcaInfo.getType())) {
                HKEWithPasswordApi.initialize(mActivity, cfcaInfo.getName(), cfcaInfo.getCode(), HKEServiceType.TEST);
                APP.hkeWithPasswordApi = HKEWithPasswordApi.getInstance();
            } else if ("2".equals(cfcaInfo.getType())) {
                HKEWithPasswordApi.initialize(mActivity, cfcaInfo.getName(), cfcaInfo.getCode(), HKEServiceType.DEBUG);
                APP.hkeWithPasswordApi = HKEWithPasswordApi.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept for notHava, which rebuilds the user record from it after a download.
        cfcaJson = useInfo;


        /////获取服务地址
        readYztUrl();

        // Any address other than null, empty or the literal text "null" is accepted. Otherwise the
        // page's loading state is cancelled and no request is made.
        if (yztUrl != null && !yztUrl.equals("") && !yztUrl.equals("null")) {

        } else {
            showToast("当前没配置云证通服务地址", 1);
            loadDialog.dismiss();
            url = "javascript:cancel_loading()";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.post(() -> {
                    mWebView.evaluateJavascript(url, value -> {
                    });
                });
            } else {
                mWebView.post(() -> {
                    mWebView.loadUrl(url);
                });
            }
            return;
        }


        // Requesting the permission does not wait for the user's answer. Execution goes straight
        // on to the server-random request with whatever deviceId already holds.
        if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            //取得权限，进行操作
            deviceId = getLocaldeviceId(mActivity);
        } else {
            LocalUtils.getInstance().getPermission(mActivity, Manifest.permission.READ_PHONE_STATE);

        }

        Gson gson = new Gson();
        usersInfo = gson.fromJson(useInfo, Users.class);
        // Falls back to the SDK singleton when the initialization above did not set the shared
        // reference.
        if (APP.hkeWithPasswordApi == null) {
            APP.hkeWithPasswordApi = HKEWithPasswordApi.getInstance();
        }

        // With no name, no server random is requested; getPassword only cancels the page's loading
        // state.
        if(usersInfo.getName() ==null){
            loadDialog.dismiss();
            getPassword();
            return;
        }

        // The SDK returns a server random through this callback. onResult starts the SOAP chain,
        // and onError reports the failure through showLogTo.
        APP.hkeWithPasswordApi.requestHKEServerRandom(usersInfo.getName(), usersInfo.getIdType(), usersInfo.getIdNo(), usersInfo.getPhoneNo(), deviceId, new Callback<String>() {

            @Override
            public void onResult(String s) {
                jsonResult = null; // a signer without data has nothing to sign
                // jsonResult stays null when the request has no data and otherwise becomes the raw
                // "data" text. setSignMethod later sends that text to getP1SignValue, and the SDK
                // signs it.
                if (usersInfo.getData() != null) {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(useInfo);
                    businessText = jsonObject.getString("data");
                    jsonResult = businessText;
                }
                // The server random and the user's identity move on to the first SOAP step.
                requestUserAuthAsync(s, usersInfo.getIdType(), usersInfo.getIdNo(), usersInfo.getPhoneNo());
            }

            @Override
            public void onError(HKEException e) {
                loadDialog.dismiss();
                showLogTo(e);
            }
        });
    }

    /** The unit's service address (yztUrl), from the stored login record. */
    private void readYztUrl() {
        // The login record is JSON stored under the key data. An empty record, or one without
        // yztUrl, leaves the field as it was, so an address read earlier stays in use.
        String ll = mActivity.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("data", "");
        if (!"".equals(ll.trim())) {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(ll);
            if (jsonObject.getString("yztUrl") != null) {
                yztUrl = jsonObject.getString("yztUrl");
            }
        }
    }

    /**
     * 获取用户的登陆授权信息
     */
    private String requestUserAuth(String random, String idType, String idNo, String phoneNo) throws SoapFault {
        // Stays empty when getResponse returns null, and that empty string is then what the caller
        // receives.
        String Result = "";
        // 指定WebService的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(namespace, getUserAutherInfoMethod);

        // 设置需调用WebService接口需要传入的参数
        rpc.addProperty("random", random);
        rpc.addProperty("idType", idType);
        rpc.addProperty("idNo", idNo);
        rpc.addProperty("phoneNo", phoneNo);

        // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);  // SoapEnvelope.VER11是SOAP协议版本,这里也可以用10
        envelope.bodyOut = rpc;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(rpc);
        // Each SOAP call posts to yztUrl and uses yztUrl plus a RequestCode suffix as the SOAP
        // action; here the suffix is soapUserAction.
        HttpTransportSE ht = new HttpTransportSE(yztUrl);
        try {
            // 调用WebService
            ht.call(yztUrl + RequestCode.soapUserAction, envelope);
        } catch (IOException e) {
            // Transport and parse errors are only printed; the method then goes on to read
            // whatever the envelope holds.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        if (envelope.getResponse() != null) {
            // The answer is the first property of the response body, taken as text.
            SoapObject result = (SoapObject) envelope.bodyIn;
            Result = result.getProperty(0).toString();
            LogUtils.e("requestUserAuth  -->", "返回值-->" + Result + "<--");
        }

        return Result;
    }

    /**
     * Runs the auth request off the main thread. The result goes into the AuthResult field; the
     * task itself always returns null.
     */
    private void requestUserAuthAsync(String random, String idType, String idNo, String phone) {
        //开启异步线程
        //三个参数的类型
        //1、doinBack 的参数类型，数量可变
        //2、数值变化时候调用onProgress方法的参数类型，声明了参数类型，就有了接口方法  publishProgress（）
        //3、onPostExecute 接收的参数的类型
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    AuthResult = requestUserAuth(random, idType, idNo, phone);
                } catch (SoapFault soapFault) {
                    soapFault.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // onPostExecute runs on the main thread after doInBackground finishes, so
                // AuthResult is already written when requestP1Async reads it. It also runs when
                // the request failed, in which case the next step uses the old or empty value.
                requestP1Async();
                super.onPostExecute(s);
            }

        }.execute();
    }

    ///获取匹配密钥值
    public String getP1SignValue(String orgSignContent) throws SoapFault {
        // Returns the service's P1 value for the given text, or an empty string when no response
        // arrives. It is called with AuthResult during authentication and with jsonResult before
        // signing.
        String Result = "";
        // 指定WebService的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(namespace, getP1SignValueMethod);
        // 设置需调用WebService接口需要传入的参数
        rpc.addProperty("orgSignContent", orgSignContent);
        LogUtils.e("getP1SignValue    " + orgSignContent);

        // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);  // SoapEnvelope.VER11是SOAP协议版本,这里也可以用10
        envelope.bodyOut = rpc;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE ht = new HttpTransportSE(yztUrl);
        try {
            // 调用WebService
            ht.call(yztUrl + RequestCode.soapP1Action, envelope);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        if (envelope.getResponse() != null) {
            SoapObject result = (SoapObject) envelope.bodyIn;
            Result = result.getProperty(0).toString();

        }
        return Result;
    }


    /**
     * Second step of the chain: gets the P1 value of AuthResult into p1Result, then calls
     * authSignture on the main thread.
     */
    public void requestP1Async() {
        //开启异步线程
        //三个参数的类型
        //1、doinBack 的参数类型，数量可变
        //2、数值变化时候调用onProgress方法的参数类型，声明了参数类型，就有了接口方法  publishProgress（）
        //3、onPostExecute 接收的参数的类型
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    p1Result = getP1SignValue(AuthResult);
                } catch (SoapFault soapFault) {
                    soapFault.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                authSignture();
                super.onPostExecute(s);
            }
        }.execute();
    }

    private void authSignture() {
        // The SDK checks the P1 value and reports a certificate state code. Code 0 continues with
        // the stored certificate, codes 1 to 3 open notHava with a matching prompt, and any other
        // code leads nowhere.
        APP.hkeWithPasswordApi.authenticateWithServerSignature(p1Result, new Callback<AuthenticateInfo>() {
            @Override
            public void onResult(AuthenticateInfo authenticateInfo) {
                int code = authenticateInfo.getNoCertificateReasonCode();
                switch (code) {
                    case 0:
                        //有证书
                        String certPublicKey = authenticateInfo.getCertificates().get(0).getContentBase64();
                        SPUtils.getInstance(mActivity).putString("certPublicKey", certPublicKey);

                        // Order matters here: a pending public-key request comes before a PIN
                        // change, and a PIN change comes before signing.
                        if (type == 1) {
                            // The key has just been cached, so this call takes the branch of
                            // getCertPublicKey that sends the key to the page.
                            getCertPublicKey(zhengshuJson);
                        } else if (isUpdatePIN) {
                            have(authenticateInfo);
                        } else {
                            // When there is no data or no usePIN value, signing starts at once
                            // with an empty password and random. Otherwise have decides which PIN
                            // step comes first.
                            if (usersInfo.getData() == null || usersInfo.getData().getUsePIN() == null) {
                                setSignMethod("", "");
                            } else {
                                have(authenticateInfo);
                            }
                        }

                        break;
                    case 1:
                        //表示没有证书状态
                        notHava("您尚未下载证书，是否现在下载？");
                        break;
                    case 2:
                        //证书过期被删除
                        notHava("您本地证书过期被删除，是否重新下载？");
                        break;
                    case 3:
                        //您本地证书文件被改变导致安全监测失败被删除
                        notHava("您本地证书文件被改变导致安全监测失败被删除，是否重新下载？");
                        break;
                }
            }

            @Override
            public void onError(HKEException e) {
                loadDialog.dismiss();
                showLogTo(e);
            }
        });
    }

    /**
     * 使用以及设置口令的模块
     */
    public void have(AuthenticateInfo authenticateInfo) {
        final CFCACertificate cCertificate = authenticateInfo.getCertificates().get(0);
        // A PIN state of 0 only closes the progress dialog, 1 offers to set a PIN, and 2 opens the
        // PIN change or PIN check screen. Each screen gets the SDK's PIN server random as the
        // extra random, and its result returns to the activity under the MainWebActivity request
        // code.
        if (authenticateInfo.getPinState() == 0) {
            // 本地PIN存在

            loadDialog.dismiss();

        } else if (authenticateInfo.getPinState() == 1) {
            //PIN未设置

            loadDialog.dismiss();
            SweetAlertDialog pDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("");
            pDialog.setContentText("您尚未设置PIN码，是否现在设置？")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            Intent intent = new Intent(mActivity, InputPasswordAty.class);
                            intent.putExtra("random", authenticateInfo.getPinServerRandom());
                            mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_SET_PIN);
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // Declining tells the page to stop its loading indicator.
                            url = "javascript:cancel_loading()";

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mWebView.post(() -> {
                                    mWebView.evaluateJavascript(url, value -> {
                                    });
                                });
                            } else {
                                mWebView.post(() -> {
                                    mWebView.loadUrl(url);
                                });
                            }
                        }
                    })
                    .show();
        } else if (authenticateInfo.getPinState() == 2) {
            //已有PIN
            if (isUpdatePIN) {
                loadDialog.dismiss();
                Intent intent = new Intent(mActivity, UpdatePINAty.class);
                intent.putExtra("random", authenticateInfo.getPinServerRandom());
                mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_UPDATE_PIN);
            } else {
                loadDialog.dismiss();
                //跳转到验证PIN密码界面
                Intent intent = new Intent(mActivity, CheckPasswordAty.class);
                intent.putExtra("random", authenticateInfo.getPinServerRandom());
                mActivity.startActivityForResult(intent, MainWebActivity.REQUEST_CHECK_PIN);

            }
        }
    }

    /**
     * Shows the given prompt. Confirming downloads a certificate through the SDK; cancelling ends
     * the page's loading state.
     */
    public void notHava(String content) {
        loadDialog.dismiss();
        SweetAlertDialog pDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("");
        pDialog.setContentText(content)
                .setCancelText("取消")
                .setConfirmText("确定")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        final SweetAlertDialog sweetAlertDialog1 = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
                        sweetAlertDialog1.setTitleText("");
                        sweetAlertDialog1.setContentText("正在下载证书,请稍后...")
                                .showCancelButton(true);
                        sweetAlertDialog1.show();

                        APP.hkeWithPasswordApi.downloadCertificate(new Callback<CFCACertificate>() {
                            @Override
                            public void onResult(final CFCACertificate cfcaCertificate) {

                                cfcaCertificate.getNotAfter();

                                sweetAlertDialog1.dismiss();
                                // The page's loading state is cancelled as soon as the download
                                // succeeds, before the success dialog is shown.
                                url = "javascript:cancel_loading()";

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    mWebView.post(() -> {
                                        mWebView.evaluateJavascript(url, value -> {
                                        });
                                    });
                                } else {
                                    mWebView.post(() -> {
                                        mWebView.loadUrl(url);
                                    });
                                }

                                final SweetAlertDialog warnDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.SUCCESS_TYPE);
                                warnDialog.setTitleText("");
                                warnDialog.setContentText("下载证书成功!")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                warnDialog.dismiss();
                                                // 把证书有效期写入用户信息后回传给页面
                                                Users users = new Gson().fromJson(cfcaJson, Users.class);
                                                // The pattern, in Locale.US, matches the text that
                                                // java.util.Date.toString produces. Each validity
                                                // value's text is parsed back into a Date and stored
                                                // as epoch milliseconds in string form.
                                                SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                                                Date date3 = null;
                                                Date date4 = null;
                                                try {
                                                    date3 = format.parse(cfcaCertificate.getNotAfter().toString());
                                                    date4 = format.parse(cfcaCertificate.getNotBefore().toString());
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                users.setNotAfter(String.valueOf(date3.getTime()));
                                                users.setNotBefore(String.valueOf(date4.getTime()));
                                                String se = users.toString();

                                                // setDN receives users.toString() wrapped in single
                                                // quotes.
                                                url = "javascript:setDN('" + se + "')";

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    mWebView.post(() -> {
                                                        mWebView.evaluateJavascript(url, new ValueCallback<String>() {
                                                            @Override
                                                            public void onReceiveValue(String value) {

                                                            }
                                                        });
                                                    });
                                                } else {
                                                    mWebView.post(() -> {
                                                        mWebView.loadUrl(url);
                                                    });
                                                }

                                            }
                                        })
                                        .show();

                                cfcaCertificate.getContentBase64();
                                cfcaCertificate.getSubjectCN();
                                cfcaCertificate.getSubjectDN();


                            }

                            @Override
                            public void onError(HKEException e) {
                                // On failure the download dialog closes, and showLogTo reports the
                                // error to the page through the signing callback with state 0.
                                sweetAlertDialog1.dismiss();
                                showLogTo(e);
                            }
                        });

                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        url = "javascript:cancel_loading()";

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mWebView.post(() -> {
                                mWebView.evaluateJavascript(url, value -> {
                                });
                            });
                        } else {
                            mWebView.post(() -> {
                                mWebView.loadUrl(url);
                            });
                        }
                    }
                }).show();
    }

    /**
     * 使用原文以及签名接口
     */
    public void signMessageWithBusinessMessage(String password, String random) {
        // Passes jsonResult, p1Result2, the password and the random to the SDK. setSignMethod
        // fills p1Result2 just before calling this method.
        APP.hkeWithPasswordApi.signMessageWithBusinessMessage(jsonResult, p1Result2, password, random, new Callback<String>() {
            @Override
            public void onResult(String signature) {
                org.json.JSONObject jsonObject_ = new org.json.JSONObject();
                try {
                    // On success the page receives {"state":"1","result":signature} through
                    // signMessageWithBusinessMessage_callBack.
                    jsonObject_.put("state", "1");
                    jsonObject_.put("result", signature);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                url = "javascript:signMessageWithBusinessMessage_callBack('" + jsonObject_.toString() + "')";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.post(() -> {
                        mWebView.evaluateJavascript(url, value -> {
                        });
                    });
                } else {
                    mWebView.post(() -> {
                        mWebView.loadUrl(url);
                    });
                }
            }

            @Override
            public void onError(HKEException e) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                try {
                    jsonObject.put("state", "0");
                    // Only the text after the first ']' is kept, so an exception text "[E1]PIN
                    // error" gives "PIN error". Text without ']' is used whole.
                    if (e.toString().contains("]")) {
                        jsonObject.put("result", e.toString().substring(e.toString().indexOf("]") + 1));
                    } else {
                        jsonObject.put("result", e.toString());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The same state-0 JSON is shown in an error dialog and then sent to the page.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("提示")
                        .setContentText(jsonObject.toString() + "!")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .show();

                url = "javascript:signMessageWithBusinessMessage_callBack('" + jsonObject.toString() + "')";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.post(() -> {
                        mWebView.evaluateJavascript(url, value -> {
                        });
                    });
                } else {
                    mWebView.post(() -> {
                        mWebView.loadUrl(url);
                    });
                }

            }
        });
    }

    ////解析p7签名
    public void requestP7AsyncJson(String p7ResultStr) {
        //开启异步线程
        //三个参数的类型
        //1、doinBack 的参数类型，数量可变
        //2、数值变化时候调用onProgress方法的参数类型，声明了参数类型，就有了接口方法  publishProgress（）
        //3、onPostExecute 接收的参数的类型
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Reset before each call, so a request that throws reports failure rather than the
                // previous result.
                p7Result = false;
                try {
                    p7Result = verifyP7SignMethod(p7ResultStr);
                } catch (SoapFault soapFault) {
                    soapFault.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Either branch calls verifyP7Sign_callBack: state 1 with a success text, or state
                // 0 with a failure text. A service that gives no response also leads to the
                // failure branch.
                if (p7Result) {
                    org.json.JSONObject jsonObject_ = new org.json.JSONObject();
                    try {
                        jsonObject_.put("state", "1");
                        jsonObject_.put("result", "验签成功");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    url = "javascript:verifyP7Sign_callBack('" + jsonObject_.toString() + "')";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.post(() -> {
                            mWebView.evaluateJavascript(url, value -> {
                            });
                        });
                    } else {
                        mWebView.post(() -> {
                            mWebView.loadUrl(url);
                        });
                    }

                } else {
                    org.json.JSONObject jsonObject_ = new org.json.JSONObject();
                    try {
                        jsonObject_.put("state", "0");
                        jsonObject_.put("result", "验签失败");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    url = "javascript:verifyP7Sign_callBack('" + jsonObject_.toString() + "')";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.post(() -> {
                            mWebView.evaluateJavascript(url, value -> {
                            });
                        });
                    } else {
                        mWebView.post(() -> {
                            mWebView.loadUrl(url);
                        });
                    }
                }
                super.onPostExecute(s);
            }

        }.execute();
    }

    ////解析p7签名
    public boolean verifyP7SignMethod(String p7SignValue) throws SoapFault {
        // Sends the signature together with businessText as the original content. The result is
        // true only when the first response property reads true, ignoring case, as
        // Boolean.parseBoolean decides.
        boolean b = false;
        String Result = "";
        // 指定WebService的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(namespace, verifyP7SignMethod);
        rpc.addProperty("p7SignValue", p7SignValue);
        rpc.addProperty("orgContent", businessText);

        // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);  // SoapEnvelope.VER11是SOAP协议版本,这里也可以用10
        envelope.bodyOut = rpc;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(rpc);

        HttpTransportSE ht = new HttpTransportSE(yztUrl);
        try {
            // 调用WebService
            ht.call(yztUrl + RequestCode.soapP7Action, envelope);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        if (envelope.getResponse() != null) {
            SoapObject result = (SoapObject) envelope.bodyIn;
            Result = result.getProperty(0).toString();
            b = Boolean.parseBoolean(Result);
        }
        return b;
    }

    /**
     * 使用原文以及签名接口
     */
    public void setSignMethod(final String password, final String random) {

        // A new progress dialog appears only when both password and random are non-empty. The call
        // from authSignture passes empty strings and keeps the dialog the entry point opened.
        if ("".equals(password) || "".equals(random)) {

        } else {
            loadDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
            loadDialog.setTitleText("");
            loadDialog.setContentText("请稍候...");
            loadDialog.show();
        }
        //开启异步线程
        //三个参数的类型
        //1、doinBack 的参数类型，数量可变
        //2、数值变化时候调用onProgress方法的参数类型，声明了参数类型，就有了接口方法  publishProgress（）
        //3、onPostExecute 接收的参数的类型
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                try {
                    // P1 value of the business text jsonResult. Signing follows on the main thread
                    // once it is stored.
                    p1Result2 = getP1SignValue(jsonResult);
                } catch (SoapFault soapFault) {
                    soapFault.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                signMessageWithBusinessMessage(password, random);
                super.onPostExecute(s);
            }

        }.execute();
    }

    /**
     * Only cancels the page's loading state; getCFCA uses it when the user record has no name.
     */
    public void getPassword() {
        url = "javascript:cancel_loading()";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.post(() -> {
                mWebView.evaluateJavascript(url, value -> {
                });
            });
        } else {
            mWebView.post(() -> {
                mWebView.loadUrl(url);
            });
        }
    }

    /**
     * Reads the telephony device id, which needs READ_PHONE_STATE. A null or blank id is replaced
     * by the current time in milliseconds as a decimal string, so this fallback differs on every
     * call.
     */
    public String getLocaldeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null || deviceId.trim().length() == 0) {
            deviceId = String.valueOf(System.currentTimeMillis());
        }
        return deviceId;
    }

    public void showToast(String etxt, int type) {
        // Type 1 gives a short toast; any other value gives a long one.
        if (type == 1) {
            Toast.makeText(mActivity, etxt, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, etxt, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports an SDK error as a short toast and also to the page through
     * signMessageWithBusinessMessage_callBack with state 0, whichever flow failed.
     */
    private void showLogTo(HKEException e) {
        // indexOf returns -1 when there is no ']', and adding 1 makes the substring start at 0, so
        // the whole text is kept. Otherwise everything after the first ']' is kept.
        String result = e.toString().substring(e.toString().indexOf("]") + 1);
        showToast(result, 1);
        org.json.JSONObject jsonObject_ = new org.json.JSONObject();
        try {
            jsonObject_.put("state", "0");
            jsonObject_.put("result", result);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
        url = "javascript:signMessageWithBusinessMessage_callBack('" + jsonObject_.toString() + "')";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.post(() -> {
                mWebView.evaluateJavascript(url, value -> {
                });
            });
        } else {
            mWebView.post(() -> {
                mWebView.loadUrl(url);
            });
        }
    }

    /**
     * Starts the PIN-change flow. With isUpdatePIN true, authSignture sends a found certificate to
     * have, which opens UpdatePINAty when a PIN exists.
     */
    public void changePassword(String useInfo) {
        loadDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
        loadDialog.setTitleText("");
        loadDialog.setContentText("请稍候...");
        loadDialog.show();
        isUpdatePIN = true;
        type = 0;
        getCFCA(useInfo);
    }

    /**
     * Signing entry point. It clears isUpdatePIN and type, so authSignture either signs at once or
     * asks for the PIN first.
     */
    public void signMessageWithBusinessMessage(String useInfo) {
        LogUtils.e("signMessageWithBusinessMessage    " + useInfo);
        loadDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
        loadDialog.setTitleText("");
        loadDialog.setContentText("请稍候...");
        loadDialog.show();
        isUpdatePIN = false;
        type = 0;
        getCFCA(useInfo);
    }

    /**
     * Needs no SDK session: it only reloads the service address, because verification can run
     * before any getCFCA call has set yztUrl.
     */
    public void verifyP7Sign(String useInfo) {
        isUpdatePIN = false;
        readYztUrl(); // a fresh page has not signed yet
        VerifyP7 verifyP7 = new Gson().fromJson(useInfo, VerifyP7.class);

        // businessText keeps its previous value when the payload has no data, and no request is
        // sent when the payload has no result.
        if (verifyP7.getData() != null) {
            businessText = verifyP7.getData();
        }
        if (verifyP7.getResult() != null) {
            requestP7AsyncJson(verifyP7.getResult());
        }
    }

    /**
     * A cached key is sent straight to GetYZTPublicKey_callBack. Without one, the full getCFCA
     * flow runs with type 1, and authSignture then caches the key and calls back here.
     */
    public void getCertPublicKey(String zhengshuJson) {
        this.zhengshuJson = zhengshuJson;
        type = 1;
        String certPublicKey = SPUtils.getInstance(mActivity).getString("certPublicKey");
        if (TextUtils.isEmpty(certPublicKey)) {
            showToast("当前用户没有证书，请先下载", 1);
            loadDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
            loadDialog.setTitleText("");
            loadDialog.setContentText("请稍候...");
            loadDialog.show();
            isUpdatePIN = false;
            getCFCA(zhengshuJson);
        } else {
            Log.e("certPublicKey", certPublicKey);
            url = "javascript:GetYZTPublicKey_callBack('" + certPublicKey + "')";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.post(() -> {
                    mWebView.evaluateJavascript(url, value -> {
                    });
                });
            } else {
                mWebView.post(() -> {
                    mWebView.loadUrl(url);
                });
            }
        }
    }
}
