/*
 * Fills each home menu tile from a MenuListBean and decides what a tap on it does. convert hides
 * the unread badge, picks an icon and background by matching the label against a chain of texts,
 * and then installs a click listener that routes by label. The notice tile opens MessageAty, the
 * identity tile calls a new HomePresenter, and the ticket tile launches a WeChat mini program
 * through WXImpl. Any other tile opens MainWebActivity with the item's mkdz as its URL. Mini
 * program settings travel from binding to click through the UserInfo singleton, so a matching tile
 * must be bound before a tap can launch anything.
 */
package com.bradatro.htzhcw.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.bean.HomeMenuBean
import com.bradatro.htzhcw.bean.UserInfo
import com.bradatro.htzhcw.lml.WXImpl
import com.bradatro.htzhcw.ui.activity.MessageAty
import com.bradatro.htzhcw.ui.fragment.HomeFragment
import com.bradatro.htzhcw.ui.presenter.HomePresenter
import com.bradatro.htzhcw.ui.web.MainWebActivity

/**
 * The layout passed in must provide every view that convert looks up by id: rlUnRead, label, icon,
 * rl and tvUnreadNum.
 */
class HomeMenuAdapter(layoutResId: Int, data: MutableList<HomeMenuBean.MenuListBean>) : BaseQuickAdapter<HomeMenuBean.MenuListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: HomeMenuBean.MenuListBean) {
        // Rows are recycled, so the badge is hidden on every bind. Only the 信息通知 branch shows it
        // again, and only with a positive count, so a reused row never keeps another tile's badge.
        holder.getView<RelativeLayout>(R.id.rlUnRead).visibility = View.GONE
        holder.setText(R.id.label, item.label)
        // Binding this tile copies its mini program settings into the UserInfo singleton, and the
        // click handler reads them back. A null field is stored blank, so the later blank check
        // rejects it.
        if (item.mkmc.equals("云票据管家")) {
            // This test is on mkmc, while the icon chain and the click handler test label. The
            // click therefore uses the values stored by whichever item with this mkmc was bound
            // most recently.
            UserInfo.getInstance().wxminiProgramType = item.by8?.toString() ?: ""
            UserInfo.getInstance().wxpath = item.by9?.toString() ?: ""
            UserInfo.getInstance().wxuserName = item.by10?.toString() ?: ""
        }

        // The first matching branch wins, so order matters. The contains test for 网 catches any
        // label with that character before the exact tests below it. A label that merely contains
        // 云票据管家, such as 云票据管家A, skips the exact match and reaches the later contains branch. A
        // label that matches nothing gets the ywsp icon on green.
        if(item.label.equals("工资收入查询")){
            // Every branch sets both the icon and the background, so a recycled row never shows
            // the previous tile's visuals.
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_con)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_bg))
        }
        else if(item.label.equals("项目查询")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_xmcx)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_pink))
        }
        else if(item.label.contains("网")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_wsbx)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_blue))
        }else if(item.label.equals("云票据管家")) {
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_ypj)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_blue))
        }
        else if(item.label.equals("信息通知")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_xxtz)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_pink))
            // unReadNum is the static count on HomeFragment, read at bind time. A new count
            // appears only after this tile is bound again, and zero or a negative count leaves the
            // badge hidden by the reset above.
            if (HomeFragment.unReadNum > 0) {
                holder.getView<RelativeLayout>(R.id.rlUnRead).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tvUnreadNum).text = "${HomeFragment.unReadNum}"
            }
        }else if(item.label.equals("商务差旅")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_swcl)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_blue))
        }
        else if(item.label.contains("授权管理")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_sqgl)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_green))
        }else if(item.label.equals("劳务费申报")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_lwf)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_bg))
        }else if(item.label.equals("预借票据")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_yjpj)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_purple))
        }
        else if(item.label.equals("发票助手")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_fpzs)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_bg))
        }
        else if(item.label.equals("财务服务中心")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_cwfw)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_purple))
        }
        else if(item.label.equals("接口测试")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_jkcs)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_blue))
        }
        else if(item.label.equals("业务审批")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_ywsp)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_green))
        }
        else if(item.label.equals("订单信息")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_ddxx)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_pink))
        }
        else if(item.label.equals("身份切换")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_sfqh)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_bg))
        }
        else if(item.label.equals("工资查询")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_gzcx)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_bg))
        }else if(item.label.equals("物流查询")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_wlcx)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_green))
        }else if(item.label.equals("其他收入查询")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_qtsrcx)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_blue))
        }else if(item.label.equals("来款查询")){
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_lkcx)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_purple))
        } else if(item.label.contains("云票据管家")){
            // Logs the mini program type currently stored in UserInfo when such a tile is bound.
            LogUtils.e("-------云票据管家----------"+UserInfo.getInstance().wxminiProgramType)
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_qtsrcx)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_blue))
        } else{
            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_home_ywsp)).into(holder.getView<ImageView>(R.id.icon))
            holder.getView<RelativeLayout>(R.id.rl).setBackgroundDrawable(context.resources.getDrawable(R.mipmap.ic_home_green))
        }
        // Each bind installs a fresh listener that replaces the earlier one, so the closure always
        // refers to the item now shown in this row.
        holder.itemView.setOnClickListener {
            // This is a substring test and it runs first, so any label containing 通知 opens the
            // message screen, even one that would match a later test.
            if(item.label.contains("通知")){
                ActivityUtils.startActivity(Intent(context, MessageAty::class.java))
            }else if(item.label.contains("身份切换")){
                // A new HomePresenter is built on every tap, and getIdentity is called on it
                // directly.
                HomePresenter().getIdentity()
            }else if(item.label.equals("云票据管家")){
                // The adapter's context must be an AppCompatActivity, or this cast throws
                // ClassCastException. WXImpl is built before the check below, even when nothing is
                // then launched.
                val wxImpl = WXImpl(context as AppCompatActivity)
                // isTrimEmpty treats null, empty and whitespace-only text alike. If any of the
                // three stored values is blank, for example because no tile with the matching mkmc
                // has been bound yet, the tap does nothing.
                if (StringUtils.isTrimEmpty(UserInfo.getInstance().wxuserName) ||
                    StringUtils.isTrimEmpty(UserInfo.getInstance().wxpath)||
                    StringUtils.isTrimEmpty(UserInfo.getInstance().wxminiProgramType)) {
                    return@setOnClickListener
                }
                // The arguments go in the order user name, path and program type, all read back
                // from what binding stored in UserInfo.
                wxImpl.WXLaunchMiniProgram(UserInfo.getInstance().wxuserName,UserInfo.getInstance().wxpath,UserInfo.getInstance().wxminiProgramType,context as AppCompatActivity)
            }else{
                // The label is stored in UserInfo before the web screen starts, and mkdz is passed
                // on as the url extra exactly as it is.
                UserInfo.getInstance().mkmz = item.label.toString()
                val intent = Intent(context, MainWebActivity::class.java)
                intent.putExtra("url",item.mkdz)
                ActivityUtils.startActivity(intent)
            }
        }

    }

}
