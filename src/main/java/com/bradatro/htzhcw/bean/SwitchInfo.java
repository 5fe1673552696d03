/*
 * Data holder shaped like LoginBean: a flg string and a nested RyxxBean with user and school
 * fields. The field types differ: bmbh, bmmc and yztUrl are Object here where LoginBean uses
 * String, and this record adds scanBy4. Both classes are Serializable, so the record can be
 * serialized whole as long as the Object fields hold serializable values. Unlike LoginBean, it
 * does not override toString.
 */
package com.bradatro.htzhcw.bean;

import java.io.Serializable;

public class SwitchInfo implements Serializable {

    private String flg;
    private RyxxBean ryxx;

    public String getFlg() {
        return flg;
    }

    public void setFlg(String flg) {
        this.flg = flg;
    }

    /**
     * Returns the nested record itself, so setter calls a caller makes on it change this
     * SwitchInfo; it is null until setRyxx runs.
     */
    public RyxxBean getRyxx() {
        return ryxx;
    }

    public void setRyxx(RyxxBean ryxx) {
        this.ryxx = ryxx;
    }

    /**
     * A separate type from LoginBean.RyxxBean despite the same name, so one cannot be assigned to
     * the other; values must be copied field by field.
     */
    public static class RyxxBean implements Serializable {

        private String rybh;
        private String message;
        private String yhk;
        /**
         * Object-typed, so a number, string or nested structure is kept as given; cast only after
         * checking the runtime type.
         */
        private Object bmbh;
        private String ccp;
        /**
         * Stored as text, so success is read by comparing strings.
         */
        private String isSuccess;
        private String uname;
        private String schoolid;
        private Object bmmc;
        private Object scanBy4;
        private String schoolName;
        private Object xsy;
        private String loginUrl;
        private String userid;
        private String yhlx;
        private String userName;
        private String gz;
        private Object yztUrl;

        /**
         * Returns Object, not String as in LoginBean, so callers that need text must convert it,
         * for example with String.valueOf, which gives "null" for an unset field.
         */
        public Object getYztUrl() {
            return yztUrl;
        }

        public void setYztUrl(Object yztUrl) {
            this.yztUrl = yztUrl;
        }

        public String getIsSuccess() {
            return isSuccess;
        }

        public void setIsSuccess(String isSuccess) {
            this.isSuccess = isSuccess;
        }

        public String getRybh() {
            return rybh;
        }

        public void setRybh(String rybh) {
            this.rybh = rybh;
        }

        public Object getBmbh() {
            return bmbh;
        }

        public void setBmbh(Object bmbh) {
            this.bmbh = bmbh;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getLoginUrl() {
            return loginUrl;
        }

        public void setLoginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
        }

        public Object getBmmc() {
            return bmmc;
        }

        public void setBmmc(Object bmmc) {
            this.bmmc = bmmc;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Object getXsy() {
            return xsy;
        }

        public void setXsy(Object xsy) {
            this.xsy = xsy;
        }

        public Object getScanBy4() {
            return scanBy4;
        }

        public void setScanBy4(Object scanBy4) {
            this.scanBy4 = scanBy4;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getYhk() {
            return yhk;
        }

        public void setYhk(String yhk) {
            this.yhk = yhk;
        }

        public String getCcp() {
            return ccp;
        }

        public void setCcp(String ccp) {
            this.ccp = ccp;
        }

        public String getGz() {
            return gz;
        }

        public void setGz(String gz) {
            this.gz = gz;
        }

        public String getUserid() {
            return userid;
        }
        /**
         * Setters store the value without checks; passing null clears the field.
         */
        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getSchoolid() {
            return schoolid;
        }

        public void setSchoolid(String schoolid) {
            this.schoolid = schoolid;
        }

        public String getYhlx() {
            return yhlx;
        }

        public void setYhlx(String yhlx) {
            this.yhlx = yhlx;
        }
    }
}
