/*
 * Shows one message in detail. The extras choose which presenter request loads it, and the reply
 * arrives in updateView, which fills in the title, time and content and sets up the action button.
 * The title, source and status extras are kept in fields because updateView runs later and still
 * needs them.
 */
package com.bradatro.htzhcw.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.base.BaseActivity
import com.bradatro.htzhcw.bean.MsgDetail
import com.bradatro.htzhcw.ui.presenter.MsgDetailPersenter
import com.bradatro.htzhcw.ui.view.MsgDetailView
import com.bradatro.htzhcw.ui.web.MainWebActivity

class MsgDetailAty : BaseActivity<MsgDetailView, MsgDetailPersenter>(), MsgDetailView {
    override fun createPresenter(): MsgDetailPersenter = MsgDetailPersenter()
  var source=""
  var title=""
    var stauts=""
    override fun initView() {
        super.initView()
        var msgid=intent.extras?.getString("msgid")
        // A missing extra becomes the string "null" here, so a missing source matches no branch
        // below and no request is sent.
        title=intent.extras?.getString("title").toString()
        source=intent.extras?.getString("source").toString()
        stauts=intent.extras?.getString("status").toString()
        // Source "1" loads a platform message; "2" and "3" both load a personal one.
        when(source){
            "1"->mPresenter.getPlatformMsg(msgid)
            "2"->mPresenter.getPersonalMsg(msgid)
            "3"->mPresenter.getPersonalMsg(msgid)
        }
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }
    }
    override fun updateView(data: MsgDetail?) {
        // The reply and its biz_response are unwrapped with !!, so both must be present.
        findViewById<TextView>(R.id.tvTitle).text=data!!.biz_response!!.title
        findViewById<TextView>(R.id.tvTime).text=data!!.biz_response!!.createTime
        findViewById<TextView>(R.id.tvContent).text=data!!.biz_response!!.content

        findViewById<Button>(R.id.btnOk).text=title

        if (source=="1") findViewById<Button>(R.id.btnOk).visibility=View.GONE
        // This check runs after the source check, so status alone decides the final visibility:
        // "1" shows the button and anything else hides it.
        if (stauts=="1"){
            findViewById<Button>(R.id.btnOk).visibility=View.VISIBLE
        }else{
            findViewById<Button>(R.id.btnOk).visibility=View.GONE
        }
        // The button opens MainWebActivity with the url from the message extras.
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            val intent = Intent(this, MainWebActivity::class.java)
            intent.putExtra("url", data!!.biz_response!!.extras.url)
            ActivityUtils.startActivity(intent)
        }

    }

    override fun provideContentViewId(): Int {
        return R.layout.activty_msgdetail
    }


}
