/*
 * EventBus message holding one text. The no-argument constructor leaves msg null until setMsg is
 * called.
 */
package com.bradatro.htzhcw.even;

/** EventBus message carrying one text. */
public class SendSmsEvent {
    private String msg;

    public SendSmsEvent() {
    }

    public SendSmsEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
