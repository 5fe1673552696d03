/*
 * Turns a JSON command string into a SweetAlertDialog, with the "m" field choosing the dialog kind
 * and "msg" its text. The one long-lived dialog, the loading spinner, is kept in APP's static
 * slot: "load" creates it only when the slot is empty, "close" clears the slot and dismisses it,
 * and every other kind dismisses it first. The "confirm" kind runs JavaScript strings from the
 * command in mWebView, depending on which button is pressed.
 */
package com.bradatro.htzhcw.utils.fun;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.bradatro.htzhcw.APP;

public class SweetAlert {

    private Activity mActivity;
    /**
     * Used only by the "confirm" kind, to run the callback script chosen by the pressed button.
     */
    private WebView mWebView;

    public SweetAlert(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }


    /**
     * 根据参数中的 m 字段显示对应类型的弹框
     */
    public void callSweetalert(String parma) {
        // Each branch reads "m" again; a value matching none of the kinds does nothing.
        final JSONObject jsonParma = JSONObject.parseObject(parma);
        // Only the "load" branch ever stores a dialog in this slot, so it holds the spinner or
        // null.
        SweetAlertDialog sweetAlertDialog = APP.getSweetAlertDialog();
        if ("load".equals(jsonParma.getString("m"))) {
            // A second "load" while a spinner is stored is ignored, and its "msg" does not replace
            // the shown title.
            if (sweetAlertDialog != null) {
                return;
            } else {
                sweetAlertDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
                sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                sweetAlertDialog.setTitleText(jsonParma.getString("msg"));
                // Not cancelable, so the spinner goes away only through "close" or another dialog
                // kind.
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
                APP.setSweetAlertDialog(sweetAlertDialog);
            }
        } else if ("showText".equals(jsonParma.getString("m"))) {
            // Removing the spinner before the message keeps the two from stacking on screen.
            if (sweetAlertDialog != null) {
                sweetAlertDialog.dismiss();
                APP.setSweetAlertDialog(null);
            }
            // Message dialogs are never stored in APP, so "close" cannot reach them; only their
            // own button closes them.
            sweetAlertDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE);
            sweetAlertDialog.setContentText(jsonParma.getString("msg"));
            sweetAlertDialog.setConfirmText("\u786e\u5b9a");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            sweetAlertDialog.show();
        } else if ("warning".equals(jsonParma.getString("m"))) {
            if (sweetAlertDialog != null) {
                sweetAlertDialog.dismiss();
                APP.setSweetAlertDialog(null);
            }
            sweetAlertDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setContentText(jsonParma.getString("msg"));
            sweetAlertDialog.setConfirmText("\u786e\u5b9a");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            sweetAlertDialog.show();
        } else if ("error".equals(jsonParma.getString("m"))) {
            if (sweetAlertDialog != null) {
                sweetAlertDialog.dismiss();
                APP.setSweetAlertDialog(null);
            }
            sweetAlertDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setContentText(jsonParma.getString("msg"));
            sweetAlertDialog.setConfirmText("\u786e\u5b9a");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            sweetAlertDialog.show();
        } else if ("confirm".equals(jsonParma.getString("m"))) {
            if (sweetAlertDialog != null) {
                sweetAlertDialog.dismiss();
                APP.setSweetAlertDialog(null);
            }
            sweetAlertDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setContentText(jsonParma.getString("msg"));
            sweetAlertDialog.setConfirmText("\u786e\u5b9a");
            sweetAlertDialog.setCancelText("\u53d6\u6d88");
            // Read now and captured as finals for the click listeners below; a missing key gives
            // null, which isEmpty treats like "".
            final String mcbconfirm = jsonParma.getString("mcbconfirm");
            final String mcbcancel = jsonParma.getString("mcbcancel");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    if (!TextUtils.isEmpty(mcbconfirm)) {
                        // 回调页面中的确认方法
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {

                                String url = "javascript:" + mcbconfirm;
                                mWebView.loadUrl(url);
                            }
                        });

                    }
                }
            });
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    // With no cancel callback, pressing cancel only dismisses the dialog.
                    if (!TextUtils.isEmpty(mcbcancel)) {
                        // 回调页面中的取消方法
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {

                                String url = "javascript:" + mcbcancel;
                                mWebView.loadUrl(url);
                            }
                        });

                    }
                }
            });
            sweetAlertDialog.show();
        } else if ("close".equals(jsonParma.getString("m"))) {
            SweetAlertDialog finalSweetAlertDialog = APP.getSweetAlertDialog();
            // The slot is cleared before dismissing so the next "load" builds a new spinner;
            // "close" with no spinner stored is a no-op.
            APP.setSweetAlertDialog(null);
            if (finalSweetAlertDialog != null) {
                finalSweetAlertDialog.dismiss();
            }
        }
    }

}
