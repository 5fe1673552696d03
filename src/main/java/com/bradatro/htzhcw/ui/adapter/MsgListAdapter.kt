/*
 * Binds personal push messages into list rows and handles taps on them. convert writes the title,
 * time and content, picks an icon from extras.pushedProjectSource, and then shows either an action
 * label or an unread dot. A tap opens extras.url in one of two web screens, and for unread items a
 * new MsgListPresenter marks the message read.
 */
package com.bradatro.htzhcw.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.bean.MsgData
import com.bradatro.htzhcw.ui.activity.WebViewAty
import com.bradatro.htzhcw.ui.presenter.MsgListPresenter
import com.bradatro.htzhcw.ui.web.MainWebActivity

class MsgListAdapter(layoutResId: Int, data: MutableList<MsgData.BizResponseBean>?) : BaseQuickAdapter<MsgData.BizResponseBean, BaseViewHolder>(layoutResId, data) {
    /**
     * Set to "1" when an unread source-2 link row is bound. Nothing in this class clears it, so it
     * stays "1" after any such row has been bound.
     */
    var status: String = ""
    override fun convert(holder: BaseViewHolder, item: MsgData.BizResponseBean) {
        holder.setText(R.id.content, item.title)
                .setText(R.id.time, item.createTime)
                .setText(R.id.tvContent, item.content)
        // Sources "2", "3" and "4" each get their own icon; any other value, including null, falls
        // back to the app logo.
        if (item.extras.pushedProjectSource == "2") {
            holder.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ic_home_wsbx)
        } else if (item.extras.pushedProjectSource == "3") {
            holder.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ic_home_ywsp)
        } else if (item.extras.pushedProjectSource == "4") {
            holder.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ic_yysp)
        } else {
            holder.getView<ImageView>(R.id.img).setImageResource(R.mipmap.logo)
        }
        // Only link pushes from source 2 get the action label. Their dot is always removed, so the
        // label alone marks them as unread.
        if (item.extras.pushType == "link" && (item.extras.pushedProjectSource == "2")) {
            holder.getView<ImageView>(R.id.ivPoint).visibility = View.GONE
            if (!item.isRead) {
                if (item.extras.userType == "1") {
                    holder.getView<TextView>(R.id.tvSkip).text = "审批"
                } else {
                    holder.getView<TextView>(R.id.tvSkip).text = "查看"
                }
                holder.getView<TextView>(R.id.tvSkip).visibility = View.VISIBLE
                status = "1"
            } else {
                holder.getView<TextView>(R.id.tvSkip).visibility = View.INVISIBLE
                holder.getView<ImageView>(R.id.ivPoint).visibility = View.INVISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tvSkip).visibility = View.INVISIBLE
            if (item.isRead) {
                holder.getView<ImageView>(R.id.ivPoint).visibility = View.GONE
            } else {
                holder.getView<ImageView>(R.id.ivPoint).visibility = View.VISIBLE
            }
        }
        holder.itemView.setOnClickListener {
            // Routing here tests the item's own pushedProjectSource, not the extras field used for
            // the icon. A value of "0" opens WebViewAty, and any other value opens
            // MainWebActivity; both receive extras.url.
            if (item.pushedProjectSource == "0") {
                val intent = Intent(context, WebViewAty::class.java)
                intent.putExtra("url", item.extras.url)
                ActivityUtils.startActivity(intent)
            } else {
                val intent = Intent(context, MainWebActivity::class.java)
                intent.putExtra("url", item.extras.url)
                ActivityUtils.startActivity(intent)
            }
            // item.isRead is not changed here, so the row's dot or label stays until the list data
            // is reloaded.
            if (!item.isRead) {
                val presenter = MsgListPresenter()
                presenter.isReadPersonal(item.id)
            }
        }
    }

}
