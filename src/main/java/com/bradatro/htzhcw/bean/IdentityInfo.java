/*
 * Holder of the identity list. Each entry pairs a unit's id and name with rybh. The field names
 * match the JSON keys.
 */
package com.bradatro.htzhcw.bean;

import java.util.List;

/**
 * The identities (one per unit) of the logged-in person, answer of /app/getIdentity; posted on
 * EventBus for HomeFragment's identity popup.
 */
public class IdentityInfo {

    private String flg;
    /**
     * Null when the key is missing. An empty list means the person has no identities.
     */
    private List<DataBean> data;

    public String getFlg() {
        return flg;
    }

    public void setFlg(String flg) {
        this.flg = flg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String schoolName;
        /**
         * Kept as text exactly as sent.
         */
        private String rybh;
        /**
         * The unit id is kept as text, not a number, so leading zeros survive.
         */
        private String schoolid;

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getRybh() {
            return rybh;
        }

        public void setRybh(String rybh) {
            this.rybh = rybh;
        }

        public String getSchoolid() {
            return schoolid;
        }

        public void setSchoolid(String schoolid) {
            this.schoolid = schoolid;
        }
    }
}
