package com.bradatro.htzhcw.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.base.BaseActivity
import com.bradatro.htzhcw.even.NotifyUpdateEvent
import com.bradatro.htzhcw.ui.adapter.MessageAdpater
import com.bradatro.htzhcw.ui.presenter.MessagePresenter
import com.bradatro.htzhcw.ui.view.MessageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 消息中心
 */
class MessageAty : BaseActivity<MessageView, MessagePresenter>(), MessageView {
    var mAdatper: MessageAdpater? = null


    override fun createPresenter(): MessagePresenter {
        return MessagePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        mPresenter.getPersonalMsgStatus()
        mPresenter.getPlatformMsgStatus()
    }

    override fun initView() {
        super.initView()

        findViewById<RelativeLayout>(R.id.rlPlatform).setOnClickListener {
            jumpTo(1)
        }

        findViewById<RelativeLayout>(R.id.rlPersonal).setOnClickListener {
            jumpTo(2)
        }

    }

    /**
     * 跳转到平台、个人消息列表
     */
    private fun jumpTo(num: Int) {
        val intent = Intent(this, MsgListAty::class.java)
        intent.putExtra("type",num)
        if (num == 1){
            intent.putExtra("unread",findViewById<TextView>(R.id.tvPlatformNum).text)
        }else{
            intent.putExtra("unread",findViewById<TextView>(R.id.tvPersonalNum).text)
        }
        ActivityUtils.startActivity(intent)
    }

    override fun initListener() {
        super.initListener()
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }
    }

    /**
     * 个人
     */
    override fun updatePersonal(num: String) {
        if (num != "0") {
            findViewById<TextView>(R.id.tvPersonalNum).text = num
            findViewById<RelativeLayout>(R.id.rlPersonal_Red).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvPersonalNum).text = ""
            findViewById<RelativeLayout>(R.id.rlPersonal_Red).visibility = View.GONE
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: NotifyUpdateEvent?) {
        mPresenter.getPersonalMsgStatus()
        mPresenter.getPlatformMsgStatus()
    }


    /**
     * 平台
     */
    override fun updatePlatform(num: String) {
        if (num != "0") {
            findViewById<TextView>(R.id.tvPlatformNum).text=num
            findViewById<RelativeLayout>(R.id.rlPlatformRed).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvPlatformNum).text = ""
            findViewById<RelativeLayout>(R.id.rlPlatformRed).visibility = View.GONE
        }
    }

    override fun provideContentViewId(): Int {
        return R.layout.activity_message
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
