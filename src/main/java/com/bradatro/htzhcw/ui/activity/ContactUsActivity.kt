package com.bradatro.htzhcw.ui.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.even.ContactEvent
import com.bradatro.htzhcw.ui.presenter.RequestPresenter
import com.bradatro.htzhcw.utils.`fun`.LocalUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contactus)
        EventBus.getDefault().register(this)
        RequestPresenter.getInstance().getContactInfo()
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tvJavaPhone).setOnClickListener {
            toPhone(findViewById<TextView>(R.id.tvJavaPhone).text.toString()) }
        findViewById<TextView>(R.id.tvAndroidPhone).setOnClickListener {
            toPhone(findViewById<TextView>(R.id.tvAndroidPhone).text.toString())
        }
        findViewById<CommonTitleBar>(R.id.titleBar).leftTextView.setOnClickListener { ActivityUtils.finishActivity(this) }
        findViewById<TextView>(R.id.tvJavaQQ).setOnClickListener {  joinQQ(findViewById<TextView>(R.id.tvJavaQQ).text.toString()) }
        findViewById<TextView>(R.id.tvAndroidQQ).setOnClickListener { joinQQ(findViewById<TextView>(R.id.tvAndroidQQ).text.toString()) }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: ContactEvent) {
        if (event.msg == null) {
            findViewById<RelativeLayout>(R.id.rlAndroid).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlJava).visibility = View.GONE
            return
        }
        val phoneText = event.msg.phone.toString()
        val qqText = event.msg.qq.toString()
        val phoneCsv = phoneText.replace("[", "").replace("]", "")
        val qqCsv = qqText.replace("[", "").replace("]", "")
        val phones = phoneCsv.split(",").toTypedArray()
        val qqs = qqCsv.split(",").toTypedArray()
        if (phones.size > 1) {
            val phone1 = phones[0].replace("\"", "")
            val phone2 = phones[1].replace("\"", "")
            val qq1 = qqs[0].replace("\"", "")
            val qq2 = qqs[1].replace("\"", "")
            findViewById<TextView>(R.id.tvJavaPhone).text = phone1
            findViewById<TextView>(R.id.tvAndroidPhone).text = phone2
            findViewById<TextView>(R.id.tvJavaQQ).text = qq1
            findViewById<TextView>(R.id.tvAndroidQQ).text = qq2
            findViewById<RelativeLayout>(R.id.rlAndroid).visibility = View.VISIBLE
        } else if (phones.size == 1) {
            val phone1 = phones[0].replace("\"", "")
            val qq1 = qqs[0].replace("\"", "")
            findViewById<TextView>(R.id.tvJavaPhone).text = phone1
            findViewById<TextView>(R.id.tvJavaQQ).text = qq1
            findViewById<RelativeLayout>(R.id.rlAndroid).visibility = View.GONE
        }
    }


    /**
     * 打开拨号器
     * @param num 电话号码
     */
    private fun toPhone(num: String) {
        if (PermissionUtils.isGranted(Manifest.permission.CALL_PHONE)) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_DIAL
                intent.data = Uri.parse("tel:$num")
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.e("当前设备不支持打电话功能")
                ToastUtils.showShort("当前设备不支持打电话功能")
            }
        } else {
            AlertDialog.Builder(this)
                .setTitle("示例应用提示您")
                .setMessage("该功能会调用拨打电话等权限，是否继续？")
                .setPositiveButton("是") { dialog, which ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        LocalUtils.getInstance()
                            .getPermission(this, Manifest.permission.CALL_PHONE)
                    }
                }
                .setNegativeButton(
                    "否"
                ) { dialog, which ->

                }
                .show()
        }
    }


    /**
     * 打开QQ会话
     */
    fun joinQQ(qqNum: String) {
        try {
            val url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("请检查是否安装QQ")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
