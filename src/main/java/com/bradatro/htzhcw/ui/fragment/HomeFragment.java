/*
 * Builds the home screen: a pull-to-refresh layout over a three-column menu grid, plus an image
 * banner and a school-name label. Each refresh that finds a network connection asks the presenter
 * for the unread count, the menu and the banner. Results come back through the HomeView callbacks
 * or through EventBus events, which this fragment receives between onCreate and onDestroy. An
 * IdentityInfo event opens a bottom list of schools. Picking a different school writes its rybh
 * and schoolid into the UserInfo singleton, and then asks the presenter to switch identity.
 * switchData later re-tags push, refreshes, and posts a sticky SwitchMeInfo.
 */
package com.bradatro.htzhcw.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.base.BaseFragment;
import com.bradatro.htzhcw.bdpush.BDUtils;
import com.bradatro.htzhcw.bean.BannerPic;
import com.bradatro.htzhcw.bean.CheckVersion;
import com.bradatro.htzhcw.bean.HomeMenuBean;
import com.bradatro.htzhcw.bean.IdentityInfo;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.even.NotifyUpdateEvent;
import com.bradatro.htzhcw.even.SwitchMeInfo;
import com.bradatro.htzhcw.mixpush.PushTagUtils;
import com.bradatro.htzhcw.ui.activity.WebViewAty;
import com.bradatro.htzhcw.ui.adapter.HomeMenuAdapter;
import com.bradatro.htzhcw.ui.presenter.HomePresenter;
import com.bradatro.htzhcw.ui.view.HomeView;
import com.bradatro.htzhcw.utils.LocalUtils;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment<HomeView, HomePresenter> implements
        HomeView {

    /**
     * Static, so the value set by getUnReadNum is shared by every instance and readable without a
     * fragment reference; it starts at 0.
     */
    public static int unReadNum = 0;
    private ImageView mIvBg;
    private RecyclerView mRecycview;
    private SmartRefreshLayout mRefresh;
    /**
     * The same list instance is handed to the adapter, so updates must change it in place rather
     * than replace the reference.
     */
    private List<HomeMenuBean.MenuListBean> mList;
    private HomeMenuAdapter menuAdapter;
    private MZBannerView mMZBanner;
    private TextView tvSchoolName;
    /**
     * Parallel to identityList: the name at index i belongs to the bean at index i. Both stay null
     * until the first IdentityInfo event arrives.
     */
    private List<IdentityInfo.DataBean> mIdentityData;
    private String[] identityList=null;
    private List<BannerPic.BizResponseBean> mBanerList;
    public static final int[] RES = {
            R.mipmap.ic_home_banner,
            R.mipmap.ic_home_banner,
            R.mipmap.ic_home_banner,
    };


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so events posted while the
        // fragment object exists reach the three Event handlers on the main thread.
        EventBus.getDefault().register(this);
    }


    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        // isTrimEmpty treats null, empty and whitespace-only ids alike, so a push token is
        // requested only when no usable id is stored.
        if(StringUtils.isTrimEmpty(UserInfo.getInstance().getRegId())){
            PushTagUtils.getInstance().getToken(APP.context);
        }
        mMZBanner = rootView.findViewById(R.id.banner);

        mRefresh = rootView.findViewById(R.id.refresh);
        tvSchoolName = rootView.findViewById(R.id.tvSchoolName);
        mRefresh.setDragRate(0.5f);//显示下拉高度/手指真实下拉高度=阻尼效果
        mRefresh.setReboundDuration(300);//回弹动画时长（毫秒）
        mRefresh.finishRefresh(3000);
        mRefresh.setRefreshHeader(new MaterialHeader(getContext()));
        mRefresh.setEnableHeaderTranslationContent(true);//内容跟随偏移
        mRecycview = rootView.findViewById(R.id.recycview);
        mList = new ArrayList<>();

        menuAdapter = new HomeMenuAdapter(R.layout.item_homemenu, mList);
        // Three columns, so seven menu items lay out as three rows, the last holding one cell.
        mRecycview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecycview.setAdapter(menuAdapter);
        // Starts the header animation and fires the OnRefreshListener registered in initListener,
        // which issues the presenter requests.
        mRefresh.autoRefresh();
        LogUtils.e("网络类型：" + NetworkUtils.getNetworkType());
        LogUtils.e("设备厂商：" + DeviceUtils.getManufacturer());
        LogUtils.e("设备型号：" + DeviceUtils.getModel());
        LogUtils.e("ip地址：" + NetworkUtils.getIpAddressByWifi());
        LogUtils.e("ip地址：" + NetworkUtils.getIPAddress(true));

    }


    @Override
    public void updateMenuList(List<HomeMenuBean.MenuListBean> menuListBeanList) {
        // Clearing and refilling keeps the adapter's list reference valid; notifyDataSetChanged
        // then redraws every cell.
        mList.clear();
        mList.addAll(menuListBeanList);
        menuAdapter.notifyDataSetChanged();
        // Plain string concatenation, so a school name of "A" shows as "(A)" and a null name shows
        // as "(null)".
        tvSchoolName.setText("(" + UserInfo.getInstance().getSchoolName() + ")");
        // Only the menu response ends the refresh animation; the count and banner replies do not.
        mRefresh.finishRefresh();

    }

    @Override
    public void switchData() {
        // Applies push tags and alias for the newly chosen identity, after showPop cleared the old
        // ones. The event is sticky, so subscribers that register later still receive it.
        BDUtils.getInstance().setBDPushTag("setTags");
        BDUtils.getInstance().setBDalias();
        mRefresh.autoRefresh();
        SwitchMeInfo info = new SwitchMeInfo();
        EventBus.getDefault().postSticky(info);
    }

    @Override
    public void getUnReadNum(int num) {
        unReadNum = num;
        // Redraws the whole grid, so any cell that reads unReadNum picks up the new value.
        menuAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(IdentityInfo data) {
        // Both lists are rebuilt from scratch on every event, so stale schools from an earlier
        // event never remain.
        mIdentityData = new ArrayList<>();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < data.getData().size(); i++) {
            list.add(data.getData().get(i).getSchoolName());
            mIdentityData.add(data.getData().get(i));
        }
        identityList=list.toArray(new String[list.size()]);
        // With no schools no popup appears, though identityList is still replaced by an empty
        // array.
        if (list.size()>0){
            showPop();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(NotifyUpdateEvent event) {
        mRefresh.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(BannerPic data) {
        LogUtils.e("data=====================" + data.getBiz_response());
        // A null response leaves the list empty, which banner() turns into a single placeholder
        // page.
        mBanerList = new ArrayList<>();
        if (data.getBiz_response() != null){
            for (int i = 0; i < data.getBiz_response().size(); i++) {
                mBanerList.add(data.getBiz_response().get(i));
            }
        }

        banner(mBanerList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes every time the fragment resumes, not only on first display; when offline the
        // refresh is ended at once with a toast.
        mRefresh.autoRefresh();
        if (!NetworkUtils.isConnected()) {
            mRefresh.finishRefresh();
            ToastUtils.showShort("获取数据失败，请检查您的网络状态");
            LogUtils.e("获取数据失败，请检查您的网络状态");
            mPresenter.getAPPMsgNum();
        }
    }


    private void showPop() {
        // The popup lists identityList and reads it only when shown, so it reflects the most
        // recent IdentityInfo event.
        new XPopup.Builder(getActivity())
                .isDarkTheme(true)
                .hasShadowBg(true)
                .popupAnimation(PopupAnimation.TranslateAlphaFromBottom)
                .asBottomList("请选择", identityList,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                System.out.println("----" + position+"-----"+text);
                                // Choosing the school already active only shows a toast; no switch
                                // or push change happens.
                                if (UserInfo.getInstance().getSchoolName().equals(text)){
                                    ToastUtils.showShort("您当前身份已经是\n"+text);
                                }else {
                                    // getSchoolID must succeed first so UserInfo already holds the
                                    // new rybh and schoolid when swtichInfo runs; on "fail"
                                    // nothing changes.
                                    if (getSchoolID(text).equals("success")){
                                        mPresenter.swtichInfo();
                                        BDUtils.getInstance().cleanBDTag();
                                        BDUtils.getInstance().deleteBDAlias();
                                    }
                                }
                            }
                        })
                .show();
    }

    /**
     * Linear search by school name, returning the string "success" or "fail". If two entries share
     * a name, the first one wins.
     */
    private String getSchoolID(String text){
        for (int i = 0; i < mIdentityData.size(); i++) {
            if (mIdentityData.get(i).getSchoolName().equals(text)){
                UserInfo.getInstance().setRybh(mIdentityData.get(i).getRybh());
                UserInfo.getInstance().setSchoolid(mIdentityData.get(i).getSchoolid());
                return "success";
            }
        }
        return "fail";
    }

    @Override
    public void initListener() {
        super.initListener();
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // Checking the connection first avoids the three requests and ends the animation
                // immediately instead.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.e("1-----------");
                    mRefresh.finishRefresh();
                    ToastUtils.showShort("获取数据失败，请检查您的网络状态");
                    LogUtils.e("获取数据失败，请检查您的网络状态");
                } else {
                    // The three requests are independent; their replies may arrive in any order.
                    mPresenter.getAPPMsgNum();
                    mPresenter.getMenuList();
                    mPresenter.getBanner();
                }

            }
        });
    }

    private void banner(List<BannerPic.BizResponseBean> data) {
        ArrayList<String> list = new ArrayList<String>();
        list.add("https://img2.baidu.com/it/u=2513024551,2896067572&fm=253&fmt=auto&app=138&f=JPEG?w=667&h=500");
        list.add("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.jj20.com%2Fup%2Fallimg%2F4k%2Fs%2F02%2F2109242342133248-0-lp.jpg&refer=http%3A%2F%2Fimg.jj20.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1655659544&t=68914a86f22859280b3eda1f9841c886");
        list.add("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.jj20.com%2Fup%2Fallimg%2F1114%2F0R620115Q8%2F200R6115Q8-7-1200.jpg&refer=http%3A%2F%2Fimg.jj20.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1655659507&t=e31564c3cdf3a740a01b2413cc1c4c92");
        // The page indicator stays hidden for both the placeholder and real banners.
        mMZBanner.setIndicatorVisible(false);
        // The passed list itself, normally mBanerList, is changed. With 0 items, one placeholder
        // with empty image and id -1 is added and looping is off. With 3 items, looping is on and
        // each page stays 10000 ms.
        if (data.size() == 0) {
            BannerPic.BizResponseBean info = new BannerPic.BizResponseBean();
            info.setImage("");
            info.setId(-1);
            info.setTitle("");
            data.add(info);
            mMZBanner.setCanLoop(false);
        } else {
            mMZBanner.setCanLoop(true);
            mMZBanner.setDelayedTime(10000);
        }
        // The creator is called per page, so each page gets its own BannerViewHolder and
        // ImageView.
        mMZBanner.setPages(data, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
    }

    @Override
    public void updateVersion(CheckVersion data) {
        // The dialog appears only when the server flags a newer build; version, description and
        // download URL are passed straight through.
        if (data.getData().isBuildHaveNewVersion()) {
            LocalUtils.Companion.showDialog(getActivity(), data.getData().getBuildVersion(),
                    data.getData().getBuildUpdateDescription(), data.getData().getDownloadURL());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_home;
    }


    /**
     * 自定义ViewHolder
     */
    class BannerViewHolder implements MZViewHolder<BannerPic.BizResponseBean> {
        /**
         * Set in createView and reused by onBind for the page this holder owns.
         */
        private ImageView mImageView;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            mImageView = view.findViewById(R.id.banner_image);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Replaced by the listener installed in onBind, so this one only applies before
            // binding.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.i("click the Pic");
                }
            });
            return view;
        }

        @Override
        public void onBind(Context context, int i, BannerPic.BizResponseBean data) {

            // isTrimEmpty covers null and blank URLs, which includes the placeholder bean. They
            // load the local ic_banner image with an 8 px corner radius instead of a 15 px one.
            if (StringUtils.isTrimEmpty(data.getImage())){
                Glide.with(context)
                        .load(R.mipmap.ic_banner)
                        .apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(8)))
                        .into(mImageView);
                // A disabled view does not perform clicks, so the placeholder does not open the
                // web page.
                mImageView.setEnabled(false);
            }else {
                Glide.with(context)
                        .load(data.getImage())
                        .apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(15)))
                        .into(mImageView);

            }

            // Each bind installs a fresh listener capturing this page's bean, so a reused holder
            // opens the right URL.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        Intent intent = new Intent(context, WebViewAty.class);
                        intent.putExtra("url", data.getUrl());
                        // Inside the inner class this calls the enclosing fragment's
                        // startActivity, passing the bean's URL under the "url" extra.
                        startActivity(intent);

                }
            });
        }
    }
}
