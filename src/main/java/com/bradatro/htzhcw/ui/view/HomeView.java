package com.bradatro.htzhcw.ui.view;

import com.bradatro.htzhcw.bean.CheckVersion;
import com.bradatro.htzhcw.bean.HomeMenuBean;

import java.util.List;

/** What HomePresenter hands back to the home tab. */
public interface HomeView {
    /** The unit's menu tiles arrived (or, failing that, the last stored ones). */
    void updateMenuList(List<HomeMenuBean.MenuListBean> menuListBeanList);

    /** The identity switch went through; UserInfo holds the new identity. */
    void switchData();

    /** The number of unread messages of the user. */
    void getUnReadNum(int num);

    /** The backend's version check answer. */
    void updateVersion(CheckVersion data);
}
