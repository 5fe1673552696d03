package com.bradatro.htzhcw.ui.view;

import com.bradatro.htzhcw.bean.MsgData;
import com.bradatro.htzhcw.bean.PlatformMsg;

import java.util.List;

/** A list of personal or platform messages, paged. */
public interface MsgListView {
    /** One page of personal messages (empty past the last page). */
    void updateView(List<MsgData.BizResponseBean> data);

    /** One page of platform messages (empty past the last page). */
    void update(List<PlatformMsg.BizResponseBean> data);

    /** Every message of the current kind was marked read. */
    void updateAllRead();

    /** The platform page the answer being delivered belongs to. */
    void platformPage(String page);

    /** The personal page the answer being delivered belongs to. */
    void personPage(String page);
}
