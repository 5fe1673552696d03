/*
 * Same page shape as MsgData, with its own row type. BizResponseBean adds no fields; it inherits
 * every field, the isRead key binding and the lazy extras. It exists as a separate type so
 * platform rows and personal rows can be told apart.
 */
package com.bradatro.htzhcw.bean;

import java.util.List;

/**
 * One page of the platform messages of the user's unit (answer of /app/getPlatformMes).
 */
public class PlatformMsg {

    private String flg;
    private String msg;
    /** The messages of the asked page, newest first; empty past the last page. */
    private List<BizResponseBean> biz_response;
    /** Number of messages in all pages together. */
    private int total;
    /**
     * The page number as echoed in the answer.
     */
    private int page;

    public String getFlg() {
        return flg;
    }

    public void setFlg(String flg) {
        this.flg = flg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<BizResponseBean> getBiz_response() {
        return biz_response;
    }

    public void setBiz_response(List<BizResponseBean> biz_response) {
        this.biz_response = biz_response;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * A platform message, shaped as a personal one; isRead is this user's own read state.
     */
    public static class BizResponseBean extends MsgData.BizResponseBean {
    }
}
