/*
 * Binds platform messages into rows showing the title, the time and an unread dot. A tap opens the
 * message URL in WebViewAty when pushedProjectSource is "0", and otherwise opens MsgDetailAty with
 * the message id and source. Unread messages are then reported through a new MsgListPresenter.
 */
package com.bradatro.htzhcw.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.bean.PlatformMsg
import com.bradatro.htzhcw.ui.activity.MsgDetailAty
import com.bradatro.htzhcw.ui.activity.WebViewAty
import com.bradatro.htzhcw.ui.presenter.MsgListPresenter

class PlatformAdapter(layoutResId: Int, data: MutableList<PlatformMsg.BizResponseBean>?) : BaseQuickAdapter<PlatformMsg.BizResponseBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: PlatformMsg.BizResponseBean) {
        holder.setText(R.id.content, item.title)
                .setText(R.id.time, item.createTime)
        if (item.isRead) {
            holder.getView<ImageView>(R.id.ivPoint).visibility = View.GONE
        } else {
            holder.getView<ImageView>(R.id.ivPoint).visibility = View.VISIBLE
        }
        holder.itemView.setOnClickListener {
            if (item.pushedProjectSource == "0") {
                val intent = Intent(context, WebViewAty::class.java)
                intent.putExtra("url", item.extras.url)
                ActivityUtils.startActivity(intent)
            } else {
                val intent = Intent(context, MsgDetailAty::class.java)
                // The id is converted to text, so MsgDetailAty reads msgid as a string extra.
                intent.putExtra("msgid", item.id.toString())
                intent.putExtra("source", item.pushedProjectSource)
                ActivityUtils.startActivity(intent)
            }
            // This calls isReadPlatform, where the personal list calls isReadPersonal. The item's
            // isRead is left unchanged, so the dot stays until the data is refreshed.
            if (!item.isRead) {
                val presenter = MsgListPresenter()
                presenter.isReadPlatform(item.id)
            }
        }
    }

}
