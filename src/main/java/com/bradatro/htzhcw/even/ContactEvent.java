/*
 * EventBus payload whose Msg is set only through the constructor. The phone and qq entries stay as
 * fastjson JSONArray, so receivers read their elements with JSONArray getters.
 */
package com.bradatro.htzhcw.even;

import com.alibaba.fastjson.JSONArray;

/** The contacts answer: one or two phone numbers and QQ numbers; msg is null when there are none. */
public class ContactEvent {
    /**
     * Can be null, per the class comment, so subscribers check it first.
     */
    private Msg msg;

    public ContactEvent(Msg msg) {
        this.msg = msg;
    }

    public Msg getMsg() {
        return msg;
    }

    public static class Msg {
        private JSONArray phone;
        private JSONArray qq;

        public JSONArray getPhone() {
            return phone;
        }

        public void setPhone(JSONArray phone) {
            this.phone = phone;
        }

        public JSONArray getQq() {
            return qq;
        }

        public void setQq(JSONArray qq) {
            this.qq = qq;
        }
    }
}
