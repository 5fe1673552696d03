/*
 * Holds one message by reusing MsgData.BizResponseBean, so list rows and the detail view share one
 * mapping, including the isRead key and extras that are never null.
 */
package com.bradatro.htzhcw.bean;

/**
 * One message, personal or platform (answer of /app/getPersonalMsg and /app/getPlatformMsg).
 */
public class MsgDetail {

    /**
     * Status flag stored as text.
     */
    private String flg;
    private String msg;
    /** The message, shaped as a row of the lists. */
    private MsgData.BizResponseBean biz_response;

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

    public MsgData.BizResponseBean getBiz_response() {
        return biz_response;
    }

    public void setBiz_response(MsgData.BizResponseBean biz_response) {
        this.biz_response = biz_response;
    }
}
