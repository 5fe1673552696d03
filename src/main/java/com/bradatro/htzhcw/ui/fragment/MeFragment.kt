/*
 * Shows the signed-in user's profile tab, reading every displayed value from the UserInfo
 * singleton. The fragment registers with EventBus in onCreate and unregisters in onDestroy, so
 * SwitchMeInfo events re-run mPresenter.getUserInfo and SendSmsEvent events open the SMS check.
 * Profile text is written both in onResume and in updateUserInfo, but only updateUserInfo also
 * enables or disables the settings row and the tax toggle. Click handlers set in initListener
 * cover logout, settings, support, clipboard copies and flipping between the profile and tax
 * views.
 */
package com.bradatro.htzhcw.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.base.BaseFragment
import com.bradatro.htzhcw.bean.UserInfo
import com.bradatro.htzhcw.even.SendSmsEvent
import com.bradatro.htzhcw.even.SwitchMeInfo
import com.bradatro.htzhcw.ui.activity.ContactUsActivity
import com.bradatro.htzhcw.ui.activity.LoginAty
import com.bradatro.htzhcw.ui.activity.SettingActivity
import com.bradatro.htzhcw.ui.presenter.HttpPresenter
import com.bradatro.htzhcw.ui.presenter.MePresenter
import com.bradatro.htzhcw.ui.view.MeView
import com.bradatro.htzhcw.utils.PhoneDialogUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : BaseFragment<MeView, MePresenter>(), MeView {

    /**
     * 是否展示纳税人识别号
     */
    private var isShowTax: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with the unregister in onDestroy. Registering the same subscriber twice on the
        // default bus throws, so this must not move into a method that can run more than once per
        // instance, such as onResume.
        EventBus.getDefault().register(this)
    }

    override fun createPresenter(): MePresenter {
        return MePresenter()
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        mPresenter.getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Refills the text from UserInfo on every return to the tab. Unlike updateUserInfo, it
        // leaves the enabled state of rlSetting and ivRotate untouched.
        view!!.findViewById<TextView>(R.id.tvUserId).text = UserInfo.getInstance().userId
        view!!.findViewById<TextView>(R.id.tvPhone).text = UserInfo.getInstance().phone
        view!!.findViewById<TextView>(R.id.tvCompany).text = UserInfo.getInstance().schoolName
        view!!.findViewById<TextView>(R.id.tvUserName).text = UserInfo.getInstance().userName
        view!!.findViewById<TextView>(R.id.tvPushId).text = UserInfo.getInstance().regId
        view!!.findViewById<TextView>(R.id.TaxNum).text = UserInfo.getInstance().tax
        // isTrimEmpty counts null, empty and whitespace-only strings as blank. Once showDialog has
        // stored "no" in enoughinfo, this condition stays false on later resumes.
        if (StringUtils.isTrimEmpty(UserInfo.getInstance().phone)
            && StringUtils.isTrimEmpty(UserInfo.getInstance().enoughinfo)
        ) {
            showDialog()
        }
        // Applies only when schoolid is "36". It fires on every resume for as long as the stored
        // password fails verifyPwd.
        if (UserInfo.getInstance().schoolid=="36"&&!verifyPwd(UserInfo.getInstance().pwd)){
            ToastUtils.showLong("当前密码弱，请修改您的密码")
            PhoneDialogUtils.verifyPhone(requireActivity(), true)
        }
    }

    /**
     * 校验密码强度
     * @param pwd 密码原文
     */
    fun verifyPwd(pwd:String):Boolean{
        // Each of the four lookaheads requires at least one lowercase letter, uppercase letter,
        // digit and non-alphanumeric character, and .{8,} needs eight or more characters.
        // "Abcdef1!" passes, while "abcdef1!" fails because it has no uppercase letter.
        val flag = pwd.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[^a-zA-Z0-9]).{8,}$".toRegex())
        if (flag) {
            LogUtils.e("密码格式正确")
        }
        return flag
    }
    /**
     * Changes only enoughinfo and shows nothing.
     */
    fun showDialog() {
        UserInfo.getInstance().enoughinfo = "no"
    }

    override fun initListener() {
        super.initListener()
        view!!.findViewById<RelativeLayout>(R.id.rlLogout).setOnClickListener {
            MaterialDialog(requireContext())
                .title(R.string.tips)
                .message(R.string.isture_logout)
                .positiveButton(R.string.ok) {
                    // Runs before UserInfo.clear(), so anything this call reads from UserInfo
                    // still sees the account being logged out.
                    HttpPresenter.getInstance().updateRegId("", "")
                    // 退出登录时保留单位信息
                    val schoolName = UserInfo.getInstance().schoolName
                    // These four values are read before clear() and written back right after it,
                    // together with firstopen = "no". The login screen therefore keeps the
                    // organisation fields, and the rest of UserInfo is left to clear().
                    val schoolid = UserInfo.getInstance().schoolid
                    val by1 = UserInfo.getInstance().by1
                    val mkdz = UserInfo.getInstance().mkdz
                    UserInfo.getInstance().clear()
                    UserInfo.getInstance().firstopen = "no"
                    UserInfo.getInstance().schoolName = schoolName
                    UserInfo.getInstance().schoolid = schoolid
                    UserInfo.getInstance().by1 = by1
                    UserInfo.getInstance().mkdz = mkdz
                    // Also wipes the disk cache. The host activity is then finished, so back
                    // navigation from LoginAty does not return here.
                    CacheDiskStaticUtils.clear()
                    startActivity(Intent(context, LoginAty::class.java))
                    requireActivity().finish()
                }
                .negativeButton(R.string.no) { dialog -> dialog.dismiss() }
                .cancelOnTouchOutside(false)
                .show()
        }
        view!!.findViewById<RelativeLayout>(R.id.rlSetting).setOnClickListener {
            ActivityUtils.startActivity(Intent(context, SettingActivity::class.java))
        }

        view!!.findViewById<ImageView>(R.id.ivRotate).setOnClickListener {
            showTax()
        }

        view!!.findViewById<RelativeLayout>(R.id.rlKefu).setOnClickListener {
            ActivityUtils.startActivity(Intent(context, ContactUsActivity::class.java))
        }

        view!!.findViewById<TextView>(R.id.TaxNum).setOnClickListener {
            ClipboardUtils.copyText(view!!.findViewById<TextView>(R.id.TaxNum).text.toString())
            ToastUtils.showShort("复制成功")
        }

        view!!.findViewById<TextView>(R.id.TaxTitle).setOnClickListener {
            ClipboardUtils.copyText(view!!.findViewById<TextView>(R.id.TaxTitle).text.toString())
            ToastUtils.showShort("复制成功")
        }


        view!!.findViewById<TextView>(R.id.tvPushId).setOnClickListener {
            ClipboardUtils.copyText(view!!.findViewById<TextView>(R.id.tvPushId).text.toString())
            ToastUtils.showShort("复制成功")
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(info: SwitchMeInfo) {
        // Repeats the request made in initView. MAIN delivery keeps the call on the UI thread.
        mPresenter.getUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(info: SendSmsEvent) {
        // Only while the tab is in front: from settings (on top) the code is asked there alone.
        activity?.takeIf { isResumed }?.let {
            PhoneDialogUtils.verifySMS(info.msg, it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration spans the whole fragment instance, not just its view.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        fun newInstance(): MeFragment {
            return MeFragment()
        }
    }

    override fun provideContentViewId(): Int {
        return R.layout.fragment_mine
    }

    override fun updateUserInfo() {
        view!!.findViewById<TextView>(R.id.tvUserId).text = UserInfo.getInstance().userId
        view!!.findViewById<TextView>(R.id.tvPhone).text = UserInfo.getInstance().phone
        view!!.findViewById<TextView>(R.id.tvCompany).text = UserInfo.getInstance().schoolName
        view!!.findViewById<TextView>(R.id.tvUserName).text = UserInfo.getInstance().userName
        view!!.findViewById<TextView>(R.id.tvPushId).text = UserInfo.getInstance().regId
        view!!.findViewById<TextView>(R.id.TaxNum).text = UserInfo.getInstance().tax
        // An exact match against either string resource disables the settings row and the tax
        // toggle. Any other name re-enables them, so the state follows the latest schoolName in
        // both directions.
        if (UserInfo.getInstance().schoolName == resources.getString(R.string.hangzhoucompany)||UserInfo.getInstance().schoolName == resources.getString(R.string.hunancompany)) {
            view!!.findViewById<RelativeLayout>(R.id.rlSetting).isEnabled = false
            view!!.findViewById<ImageView>(R.id.ivRotate).isEnabled = false
        }else{
            view!!.findViewById<RelativeLayout>(R.id.rlSetting).isEnabled = true
            view!!.findViewById<ImageView>(R.id.ivRotate).isEnabled = true
        }
    }

    override fun showError() {
        ToastUtils.showShort("获取数据错误，请稍后再试")
    }

    /**
     * 切换纳税人识别号元素
     */
    private fun showTax() {
        // A null flag counts as false, so the first tap shows the tax row and hides the name,
        // company, phone and id views. Each later tap flips back.
        if (isShowTax == true) {
            view!!.findViewById<RelativeLayout>(R.id.rlTax).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvUserName).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvCompany).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.rlPhone).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.rlUserId).visibility = View.VISIBLE
            isShowTax = false
        } else {
            view!!.findViewById<RelativeLayout>(R.id.rlTax).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvUserName).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvCompany).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rlPhone).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rlUserId).visibility = View.GONE
            isShowTax = true
        }

        // Plays a 1000 ms FlipInY on rlTitle after every toggle, whichever direction it went.
        val composer = YoYo.with(Techniques.FlipInY)
        composer.duration(1000)
        composer.playOn(view?.findViewById<View>(R.id.rlTitle))
    }

    private fun share() {
        // trimIndent drops the blank first and last lines and the shared indentation, leaving
        // three lines with name, unit and phone.
        var content = """
                 姓名：${UserInfo.getInstance().userName}
                 单位:${UserInfo.getInstance().schoolName}
                 电话:${UserInfo.getInstance().phone}
                 """.trimIndent()
        println(content)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        var subject = "f分享"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, "分享的联系人信息:\n$content")
        startActivity(Intent.createChooser(intent, "分享"))
    }
}
