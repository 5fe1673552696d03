package com.bradatro.htzhcw.bean;

import com.alibaba.fastjson.annotation.JSONField;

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
     * A platform message; isRead is this user's own read state.
     */
    public static class BizResponseBean {
        private int id;
        private String title;
        private String content;
        private String createTime;
        /** Sent as "0"/"1"; true once read. */
        @JSONField(name = "isRead")
        private boolean isRead;
        /** Where the message came from: "0" opens extras.url in WebViewAty. */
        private String pushedProjectSource;
        private ExtrasBean extras;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        @JSONField(name = "isRead")
        public boolean isRead() {
            return isRead;
        }

        @JSONField(name = "isRead")
        public void setRead(boolean read) {
            isRead = read;
        }

        public String getPushedProjectSource() {
            return pushedProjectSource;
        }

        public void setPushedProjectSource(String pushedProjectSource) {
            this.pushedProjectSource = pushedProjectSource;
        }

        /** Never null: a row sent without extras gets empty ones. */
        public ExtrasBean getExtras() {
            if (extras == null) {
                extras = new ExtrasBean();
            }
            return extras;
        }

        public void setExtras(ExtrasBean extras) {
            this.extras = extras;
        }
    }

    /** The push payload a message was sent with. */
    public static class ExtrasBean {
        private String pushedProjectSource;
        /** "link" for a message that leads to a page. */
        private String pushType;
        /** "1": the user is the approver. */
        private String userType;
        private String url;

        public String getPushedProjectSource() {
            return pushedProjectSource;
        }

        public void setPushedProjectSource(String pushedProjectSource) {
            this.pushedProjectSource = pushedProjectSource;
        }

        public String getPushType() {
            return pushType;
        }

        public void setPushType(String pushType) {
            this.pushType = pushType;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
