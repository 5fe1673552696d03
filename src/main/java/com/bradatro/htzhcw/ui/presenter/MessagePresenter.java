/*
 * Fetches the two unread counts through MsgListPresenter.post, which only calls back here when the
 * backend answers flg "1". Both requests pass no failure handler, so a failure shows post's toast
 * and the view keeps its old count.
 */
package com.bradatro.htzhcw.ui.presenter;

import com.alibaba.fastjson.JSON;
import com.bradatro.htzhcw.base.BasePresenter;
import com.bradatro.htzhcw.ui.view.MessageView;

/** The message centre: how many personal and platform messages the user has not read. */
public class MessagePresenter extends BasePresenter<MessageView> {

    /** Unread personal messages, delivered as text to updatePersonal. */
    public void getPersonalMsgStatus() {
        MsgListPresenter.post("/app/getPersonalMsgStatus", MsgListPresenter.identity(), body -> {
            if (isViewAttached()) {
                getView().updatePersonal(unread(body));
            }
        }, null);
    }

    /** Unread platform messages of the user's unit, delivered as text to updatePlatform. */
    public void getPlatformMsgStatus() {
        MsgListPresenter.post("/app/getPlatformMsgStatus", MsgListPresenter.identity(), body -> {
            if (isViewAttached()) {
                getView().updatePlatform(unread(body));
            }
        }, null);
    }

    /** The answer's "unread" count as text; "0" when it is missing. */
    private static String unread(String body) {
        // For an answer {"flg":"1","unread":3} this yields "3"; without an "unread" member it
        // yields "0".
        Integer n = JSON.parseObject(body).getInteger("unread");
        return String.valueOf(n == null ? 0 : n);
    }
}
