package com.bradatro.htzhcw.bean;

/**
 * One message, personal or platform (answer of /app/getPersonalMsg and /app/getPlatformMsg).
 */
public class MsgDetail {

    private String flg;
    private String msg;
    private BizResponseBean biz_response;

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

    public BizResponseBean getBiz_response() {
        return biz_response;
    }

    public void setBiz_response(BizResponseBean biz_response) {
        this.biz_response = biz_response;
    }

    public static class BizResponseBean {
        private int id;
        private String title;
        private String content;
        private String createTime;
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

        /** Never null: a message sent without extras gets empty ones. */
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

    public static class ExtrasBean {
        /** The page the action button opens. */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
