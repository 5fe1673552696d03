/*
 * Shows the user's email, phone and tax values from the UserInfo singleton plus the cache size,
 * and lets each value be edited in an input dialog. A valid entry goes to the presenter's
 * updateInfo with a field key, and the presenter replies through updateEmail, which reloads the
 * labels from UserInfo. The screen also clears caches, opens the about page and starts the
 * password flow through PhoneDialogUtils. The SMS step of that flow comes back as a SendSmsEvent
 * over EventBus while the activity is registered, between onCreate and onDestroy.
 */
package com.bradatro.htzhcw.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.just.agentweb.AgentWebConfig
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.base.BaseActivity
import com.bradatro.htzhcw.bean.UserInfo
import com.bradatro.htzhcw.even.SendSmsEvent
import com.bradatro.htzhcw.ui.presenter.SettingPresenter
import com.bradatro.htzhcw.ui.view.SettingView
import com.bradatro.htzhcw.utils.CleanDataUtils
import com.bradatro.htzhcw.utils.PhoneDialogUtils
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.regex.Matcher
import java.util.regex.Pattern

class SettingActivity : BaseActivity<SettingView, SettingPresenter>(), SettingView {
    override fun provideContentViewId(): Int = R.layout.activity_setting

    /**
     * Registration lets Event receive SendSmsEvent. The matching unregister is in onDestroy;
     * without it the bus would keep holding the destroyed activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册
        EventBus.getDefault().register(this)
    }

    override fun createPresenter(): SettingPresenter = SettingPresenter()

    /**
     * Labels show UserInfo as it is at this moment; later edits reach the screen only through
     * updateEmail.
     */
    override fun initView() {
        super.initView()
        tvEmail.text = UserInfo.getInstance().email
        tvPhone.text = UserInfo.getInstance().phone
        tvTax.text = UserInfo.getInstance().tax
        tvFileSize.text = CleanDataUtils.getTotalCacheSize(this)
    }

    override fun initListener() {
        super.initListener()
        rlEmail.setOnClickListener { showDialogEmail() }
        rlPhone.setOnClickListener { showDialogPhone() }
        rlTax.setOnClickListener { showDialogTax() }

        titleBar.leftTextView.setOnClickListener {
            ActivityUtils.finishActivity(this@SettingActivity)
        }

        // Clears the app caches and the AgentWeb disk cache, then writes a fixed "0.00MB" instead
        // of asking CleanDataUtils for the new size.
        rlClear.setOnClickListener {
            //清理缓存
            CleanDataUtils.clearAllCache(this@SettingActivity)
            AgentWebConfig.clearDiskCache(this@SettingActivity)
            ToastUtils.showShort("清理缓存成功！")
            tvFileSize.text = "0.00MB"
        }

        rlAboutUs.setOnClickListener {
            val intent: Intent = Intent(this@SettingActivity, AboutUsAty::class.java)
            ActivityUtils.startActivity(intent)
        }

        rlChangePwd.setOnClickListener {
            // The password flow opens only when ischangepwd is "0"; any other value, null
            // included, shows the toast. Inside it, schoolid "36" goes to phone verification and
            // any other school goes to the change-password dialog.
            if (UserInfo.getInstance().ischangepwd == "0"){
                LogUtils.e("changePwd: "+UserInfo.getInstance().ischangepwd)

                if (UserInfo.getInstance().schoolid == "36"){
                    PhoneDialogUtils.verifyPhone(this@SettingActivity,false)
                }else{
                    PhoneDialogUtils.showDialogChangePwd(this@SettingActivity,false)
                }


            }else{
                ToastUtils.showShort("修改密码模块未开通")
            }
        }
    }

    /**
     * Runs on the main thread because it opens UI, and hands the event's msg to
     * PhoneDialogUtils.verifySMS.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(info: SendSmsEvent) {
        PhoneDialogUtils.verifySMS(info.msg,this@SettingActivity)
    }

    /**
     * 修改邮箱
     */
    fun showDialogEmail() {
        MaterialDialog(this@SettingActivity).show {
            title(R.string.updateemail)

            // The callback runs on confirm; only text RegexUtils accepts as an email is sent under
            // the key "email", otherwise a toast asks for re-entry.
            input(
                hint = "请输入您的邮箱",
                inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ){dialog,text->
                if (RegexUtils.isEmail(text)){
                    mPresenter.updateInfo("email", text.toString())
                }else{
                    ToastUtils.showShort("邮箱格式不正确，请重新输入")
                }
            }

            cancelOnTouchOutside(false)
            negativeButton(R.string.dialogfalse) {
                it.dismiss()
            }
        }
    }

    /**
     * 修改手机号码
     */
    fun showDialogPhone() {
        MaterialDialog(this@SettingActivity).show {
            title(R.string.updatephone)
            input(
                hint = "请输入您的手机号",
                inputType = InputType.TYPE_CLASS_PHONE
            ){dialog,text->
                val pattern: Pattern = Pattern.compile("^1([358][0-9]|4[579]|66|7[0135678]|9[89])[0-9]{8}$")
                // The whole input must be "1", a prefix from the listed set, then eight digits,
                // eleven in all. For example, 13812345678 passes through "38", while 12812345678
                // fails on "28".
                val matcher: Matcher = pattern.matcher(text)
                if (matcher.matches()) {
                     mPresenter.updateInfo("phone", text.toString())
                }else{
                    ToastUtils.showShort("手机格式不正确，请重新输入")
                }

            }

            cancelOnTouchOutside(false)
            negativeButton(R.string.dialogfalse) {
                it.dismiss()
            }
        }
    }

    /**
     * 修改税号
     */
    fun showDialogTax() {
        MaterialDialog(this@SettingActivity).show {
            title(R.string.updatetax)
            input(
                hint = "请输入您的税号",
                inputType = InputType.TYPE_CLASS_TEXT
            ){dialog,text->
                val pattern: Pattern = Pattern.compile("[0-9]*")
                // matches() needs the whole text to be digits, so "12345" passes and "12A45"
                // fails. Because the pattern uses *, an empty entry also passes and is sent as
                // "taxId".
                val matcher: Matcher = pattern.matcher(text)
                if (matcher.matches()) {
                     mPresenter.updateInfo("taxId", text.toString())
                }else{
                    ToastUtils.showShort("税号格式不正确，请重新输入")
                }
            }
            cancelOnTouchOutside(false)
            negativeButton(R.string.dialogfalse) {
                it.dismiss()
            }

        }
    }

    /**
     * 更新邮箱信息
     */
    override fun updateEmail(msg: String) {
        // Shows the message, then reloads all three labels from UserInfo, so whichever field
        // changed appears once UserInfo holds the new value.
        ToastUtils.showShort(msg)
        tvEmail.text = UserInfo.getInstance().email
        tvPhone.text = UserInfo.getInstance().phone
        tvTax.text = UserInfo.getInstance().tax
    }

    override fun onDestroy() {
        super.onDestroy()
        //反注册
        EventBus.getDefault().unregister(this)
    }
}
