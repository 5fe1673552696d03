/*
 * Data holder whose field names match the answer's JSON keys, including the snake_case
 * biz_response. Renaming a field or accessor breaks binding by name. The shown code only stores
 * values and interprets none of them.
 */
package com.bradatro.htzhcw.bean;

import java.util.List;

/**
 * The unit's banner pictures (answer of /app/getBanner), posted on EventBus for HomeFragment.
 */
public class BannerPic {

    /**
     * Status flag stored as text. Nothing here checks its value.
     */
    private String flg;
    /**
     * Null when the key is missing from the answer, so readers must check it before iterating.
     */
    private List<BizResponseBean> biz_response;

    public String getFlg() {
        return flg;
    }

    public void setFlg(String flg) {
        this.flg = flg;
    }

    public List<BizResponseBean> getBiz_response() {
        return biz_response;
    }

    public void setBiz_response(List<BizResponseBean> biz_response) {
        this.biz_response = biz_response;
    }

    /** One banner page: its picture and the page a tap opens. */
    public static class BizResponseBean {
        /**
         * A numeric id. A missing key leaves it 0.
         */
        private int id;
        private String image;
        private String title;
        private String url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
