/*
 * Lists personal or platform messages in one pull-to-refresh screen, chosen by the "type" extra.
 * initView sets the title to match, and every later branch reads that title text back to pick the
 * adapter, the request and the list to update. A refresh asks the presenter for page "1" and a
 * load-more asks for the stored page. Replies come back through updateView (personal) or update
 * (platform), which replace or append according to mRefreshIng and then advance the page counter.
 * A NotifyUpdateEvent and the clear-unread dialog both start a fresh page-1 load.
 */
package com.bradatro.htzhcw.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.bradatro.htzhcw.APP
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.base.BaseActivity
import com.bradatro.htzhcw.bean.MsgData
import com.bradatro.htzhcw.bean.PlatformMsg
import com.bradatro.htzhcw.even.NotifyUpdateEvent
import com.bradatro.htzhcw.ui.adapter.MsgListAdapter
import com.bradatro.htzhcw.ui.adapter.PlatformAdapter
import com.bradatro.htzhcw.ui.presenter.MsgListPresenter
import com.bradatro.htzhcw.ui.view.MsgListView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.recyclerview.widget.RecyclerView

/**
 * 个人消息和平台消息
 */
class MsgListAty : BaseActivity<MsgListView, MsgListPresenter>(), MsgListView {
    override fun createPresenter(): MsgListPresenter = MsgListPresenter()

    override fun provideContentViewId(): Int {
       return R.layout.activity_msglistaty
    }
    /**
     * Holds null when the "unread" extra is absent; only the empty string counts as having no
     * unread messages.
     */
    var unreadNum:String?=""
    var mAdatper:MsgListAdapter?=null
    lateinit var dataList :ArrayList<MsgData.BizResponseBean>
    var mPlatformAdapter:PlatformAdapter?=null
    lateinit var platformData :ArrayList<PlatformMsg.BizResponseBean>

    //分页
    var personPage =""
    /**
     * Page counters are kept as strings. A non-empty reply raises them by one, a refresh resets
     * them to "1", and the presenter can overwrite them through platformPage and personPage.
     */
    var platformPage ="1"
    var mRefreshIng=0//0 刷新1 加载更多
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // It is unregistered in onDestroy, so the Event subscriber receives nothing after the
        // activity is gone.
        EventBus.getDefault().register(this)

    }
    override fun initView() {
        super.initView()
        unreadNum=intent.extras!!.getString("unread")

        // Type 1 gives the platform title and 2 the personal one. Any other value leaves the
        // layout's title, which then takes the platform branch below.
        when(intent.extras!!.getInt("type")){
            1->{//平台消息
                findViewById<TextView>(R.id.titleBar).setText("平台消息")
            }
            2->{
                findViewById<TextView>(R.id.titleBar).setText("个人消息")
            }

        }

        findViewById<SmartRefreshLayout>(R.id.mRefresh).setDragRate(0.5f)//显示下拉高度/手指真实下拉高度=阻尼效果
        // Rebound animation time in milliseconds.
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setReboundDuration(300)
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setEnableHeaderTranslationContent(true)//内容区拖动

        findViewById<RecyclerView>(R.id.mRecycview).layoutManager=
            LinearLayoutManager(this)
        var mDivider: RecyclerView.ItemDecoration = RecyclerViewDivider.Builder(this)
            .setStyle(3)
            .setMarginLeft(72f)
            .setMarginRight(8f)
            .build()
        findViewById<RecyclerView>(R.id.mRecycview).addItemDecoration(mDivider)
        dataList=ArrayList()
        platformData=ArrayList()
        // Only one adapter is created and the other stays null, so only the reply method for the
        // title-selected list can run.
        if (findViewById<TextView>(R.id.titleBar).text=="个人消息"){
            mAdatper= MsgListAdapter(R.layout.item_msglist,dataList)
            findViewById<RecyclerView>(R.id.mRecycview).adapter=mAdatper
        }else{
            mPlatformAdapter= PlatformAdapter(R.layout.item_msglist,platformData)
            findViewById<RecyclerView>(R.id.mRecycview).adapter=mPlatformAdapter
        }
        // autoRefresh shows the header and fires the refresh listener from initListener, which
        // loads page "1".
        findViewById<SmartRefreshLayout>(R.id.mRefresh).autoRefresh()
    }
    /**
     * Runs on the main thread. It ends any load-more in progress and reloads page 1 in replace
     * mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: NotifyUpdateEvent) {
        if (findViewById<SmartRefreshLayout>(R.id.mRefresh).isLoading){
            findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
       }
       mRefreshIng=0
       if (findViewById<TextView>(R.id.titleBar).text=="个人消息"){
           mPresenter.getPersonalMes("1")
       }else{
           mPresenter.getPlatformMes("1")
       }
    }
    override fun onResume() {
        super.onResume()
        // Reloads page 1 each time the screen comes back to the foreground.
        findViewById<SmartRefreshLayout>(R.id.mRefresh).autoRefresh()
    }
    override fun initListener() {
        super.initListener()
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.ivClean).setOnClickListener {//清空未读消息
            // Clearing is skipped only when unreadNum is exactly "". updateAllRead sets it that
            // way, so a second tap shows the toast instead of the dialog.
            if (unreadNum==""){
                ToastUtils.showShort("没有未读消息")
            }else{
                MaterialDialog(this).show {
                    title(R.string.tips)
                    message(R.string.is_cleanmsg)
                    positiveButton(R.string.ok) {
                        if (this@MsgListAty.findViewById<TextView>(R.id.titleBar).text=="个人消息"){
                            mPresenter.allReadPersonal()
                        }else{
                            mPresenter.allReadPlatform()
                        }
                    }
                    negativeButton(R.string.no) {
                        dismiss()
                    }
                    cancelOnTouchOutside(false)
                }
            }
        }

        //   刷新
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setOnRefreshListener {
            // Replace mode: the reply clears the list before adding items.
            mRefreshIng=0
            if (findViewById<SmartRefreshLayout>(R.id.mRefresh).isLoading){
                findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
            }
            if (findViewById<TextView>(R.id.titleBar).text=="平台消息"){
                mPresenter.getPlatformMes("1")
                platformPage="1"
            }else{
                mPresenter.getPersonalMes("1")
                personPage="1"
            }
        }
        //加载
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setOnLoadMoreListener {
            // Append mode: the reply adds to the list, and the current page counter is requested.
            mRefreshIng=1
            if (findViewById<SmartRefreshLayout>(R.id.mRefresh).isRefreshing){
                findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
            }
            if (findViewById<TextView>(R.id.titleBar).text=="平台消息"){
                mPresenter.getPlatformMes(platformPage)
            }else{
                mPresenter.getPersonalMes(personPage)
            }
        }
    }

    /**
     * Example: a refresh sets personPage to "1". A reply with 10 items replaces the list and makes
     * it "2", so the next load-more requests "2". An empty reply leaves it at "2" and marks the
     * footer as having no more data.
     */
    override fun updateView(data: List<MsgData.BizResponseBean>?) {
       if (mRefreshIng==0){
           dataList.clear()
       }
        dataList.addAll(data!!)
        mAdatper!!.notifyDataSetChanged()
    //PAGE
        if (data.size>0)personPage = (personPage.toInt() +1).toString() else findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMoreWithNoMoreData()
        // Whichever indicator is still active is stopped once the list is updated.
        if (findViewById<SmartRefreshLayout>(R.id.mRefresh).isRefreshing){
            findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
        }
        if (findViewById<SmartRefreshLayout>(R.id.mRefresh).isLoading){
            findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
        }

    }

    /**
     * Platform counterpart of updateView, using platformData and platformPage.
     */
    override fun update(data: List<PlatformMsg.BizResponseBean>?) {
        if (mRefreshIng==0){
            platformData.clear()
        }
        platformData.addAll(data!!)
        mPlatformAdapter!!.notifyDataSetChanged()
        //PAGE
        if (data.size>0)platformPage = (platformPage.toInt() +1).toString() else findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMoreWithNoMoreData()
        if (findViewById<SmartRefreshLayout>(R.id.mRefresh).isRefreshing){
            findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
        }
        if (findViewById<SmartRefreshLayout>(R.id.mRefresh).isLoading){
            findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
        }

    }

    override fun updateAllRead() {
        unreadNum=""
        // Also zeroes the app-wide APP.num counter before reloading page 1.
        APP.num=0
        mRefreshIng=0
        if (findViewById<TextView>(R.id.titleBar).text=="个人消息"){
            mPresenter.getPersonalMes("1")
        }else{
            mPresenter.getPlatformMes("1")
        }
    }

    /**
     * Lets the presenter set the page counter directly.
     */
    override fun platformPage(page: String) {
       platformPage=page
    }

    override fun personPage(page: String) {
        personPage=page
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
