/*
 * Runs the password reset dialogs by SMS. verifyPhone collects a mobile number and asks
 * RequestPresenter to send a code. verifySMS stores the entered code on the UserInfo singleton and
 * then opens showDialogChangePwd, which checks the two password fields and passes the new password
 * to RequestPresenter.changePwd. verifySMS is not called from here, so the caller must show it
 * after a code is sent. Every dialog turns off auto-dismiss, so each handler closes its own dialog
 * and a failed check keeps it open with the field cleared and shaken by handleValidationError.
 */
package com.bradatro.htzhcw.utils

import android.animation.Animator
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.InputType
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.bean.UserInfo
import com.bradatro.htzhcw.ui.presenter.RequestPresenter
import java.util.regex.Pattern

object PhoneDialogUtils {
    /**
     * When isForce is true, no cancel button is added and taps outside are ignored, so only a
     * valid number closes the dialog.
     */
    fun verifyPhone(activity: Activity, isForce: Boolean) {
        val mDialog = MaterialDialog(activity)
        mDialog.title(text = "请输入手机号码接收验证码")
        mDialog.cancelOnTouchOutside(false)
        mDialog.noAutoDismiss()
        mDialog.input(
            hint = "请输入手机号",
            inputType = InputType.TYPE_CLASS_PHONE
        )
        mDialog.positiveButton(text = "确定") {
            val inputField = it.getInputField()
            val input = inputField.text.toString()
            // Only input that passes RegexUtils.isMobileExact reaches the request, and anything
            // else keeps the dialog open with an empty field.
            if (RegexUtils.isMobileExact(input)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    RequestPresenter.getInstance().sendSMS(input)
                }
                it.dismiss()
            } else {
                handleValidationError(inputField, "手机号格式不正确，请重新输入")
            }
        }
        if (!isForce) {
            mDialog.negativeButton(text = "取消") {
                it.dismiss()
            }
        }
        mDialog.show()
    }

    /**
     * phone appears only in the hint text, and the code it asks for goes through no local check
     * beyond not being blank.
     */
    fun verifySMS(phone: String, activity: Activity) {
        val mDialog = MaterialDialog(activity)
        mDialog.title(text = "验证码校验")
        mDialog.noAutoDismiss()
        mDialog.cancelOnTouchOutside(false)
        mDialog.input(
            hint = "请输入${phone}收到的短信验证码",
            inputType = InputType.TYPE_CLASS_NUMBER
        )
        mDialog.positiveButton(text = "确定") {
            var input = it.getInputField()
            // the backend checks the code with the password change
            if (input.text.isNotBlank()) {
                // The code is stored on the UserInfo singleton instead of being passed as an
                // argument, and the password dialog then opens forced, with no cancel button.
                UserInfo.getInstance().sendsms = input.text.toString()
                it.dismiss()
                showDialogChangePwd(activity, true)
            } else {
                handleValidationError(input, "您输入的验证码错误")
            }
        }
        mDialog.show()
    }

    /**
     * The checks run in order and stop at the first failure: empty new password, empty
     * confirmation, mismatch, then the complexity rule for one schoolid.
     */
    fun showDialogChangePwd(activity: Activity, isForce: Boolean) {
        val mDialog = MaterialDialog(activity)
        mDialog.title(text = "修改密码")
        mDialog.noAutoDismiss()
        mDialog.cancelOnTouchOutside(false)
        mDialog.customView(R.layout.dialog_password_layout)
        mDialog.positiveButton(text = "确认") {
            val new_password = it.findViewById<EditText>(R.id.new_password)
            val confirm_password = it.findViewById<EditText>(R.id.confirm_password)
            // Both values are trimmed, so leading or trailing spaces never become part of the
            // submitted password.
            val new_pwd = new_password?.text.toString().trim()
            val confirm_pwd = confirm_password?.text.toString().trim()
            if (new_pwd.isEmpty()) {
                new_password?.let { inputField ->
                    handleValidationError(inputField, "新密码不能为空")
                }
            } else if (confirm_pwd.isEmpty()) {
                confirm_password?.let { inputField ->
                    handleValidationError(inputField, "确认密码不能为空")
                }
            } else if (new_pwd != confirm_pwd) {
                // On a mismatch both fields are cleared and shaken, but only the confirmation
                // field gets the toast and the red tint.
                confirm_password?.let { inputField ->
                    handleValidationError(inputField, "两次密码输入不一致")
                }
                new_password?.let { inputField ->
                    inputField.setText("")
                    YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(inputField)
                }
            } else if (UserInfo.getInstance().schoolid == "36" && !Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[^a-zA-Z0-9]).{8,}$").matcher(new_pwd).matches()) {
                // This branch applies only when schoolid equals "36". The pattern needs a
                // lowercase letter, an uppercase letter, a character that is neither a letter nor
                // a digit, and at least 8 characters in total, so "abcDEF1!" passes and "abcdefgh"
                // fails.
                new_password?.let { inputField ->
                    handleValidationError(inputField, "密码必须包含大小写字母及符号且长度至少8位")
                }
            } else {
                // changePwd is called before dismiss, and its result is not checked here.
                RequestPresenter.getInstance().changePwd(new_pwd, activity)
                it.dismiss()
            }
        }
        if (!isForce) {
            mDialog.negativeButton(text = "取消") {
                it.dismiss()
            }
        }
        mDialog.show()
    }

    /**
     * The old tint is saved before the field turns red and is restored in onAnimationEnd, so the
     * red lasts only for the 500 ms shake. Below Lollipop no tint is touched, and only the toast,
     * the clearing and the shake happen.
     */
    private fun handleValidationError(inputField: EditText, message: String) {
        ToastUtils.showShort(message)
        val oldTintColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){null}else{
            inputField.backgroundTintList
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            inputField.backgroundTintList = ColorStateList.valueOf(Color.RED)
        }
        inputField.setText("")
        YoYo.with(Techniques.Shake)
            .duration(500)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inputField.backgroundTintList = oldTintColor
                    }
                }
            }).playOn(inputField)
    }

    /**
     * Unlike the other dialogs, this one keeps the library's auto-dismiss, so a press on the
     * positive button calls requestLocal and also closes the dialog.
     */
    fun requestLocal(activity: Activity){
        val mDialog = MaterialDialog(activity)
        mDialog.title(text = "测试本地")
        mDialog.positiveButton(){
            RequestPresenter.getInstance().requestLocal(activity)
        }
        mDialog.show()
    }
}
