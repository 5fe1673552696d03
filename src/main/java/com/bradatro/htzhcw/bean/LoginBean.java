/*
 * Data holder for a login result: a flg string and a nested RyxxBean carrying user, school and
 * department fields, all Strings except the untyped xsy. Both classes are Serializable, so a login
 * record can be serialized whole as long as the value in xsy is serializable too. toString reports
 * only the nested record.
 */
package com.bradatro.htzhcw.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {

    private String flg;
    private RyxxBean ryxx;

    public String getFlg() {
        return flg;
    }

    public void setFlg(String flg) {
        this.flg = flg;
    }

    public RyxxBean getRyxx() {
        return ryxx;
    }

    public void setRyxx(RyxxBean ryxx) {
        this.ryxx = ryxx;
    }

    /**
     * Prints only ryxx, not flg. RyxxBean does not override toString, so the output shows Object's
     * default class-name-and-hash form, or "null" when ryxx is unset.
     */
    @Override
    public String toString() {
        return "LoginBean{" +
                "ryxx=" + ryxx +
                '}';
    }

    /**
     * Static nested record with getters and setters only; every field except xsy is a String.
     */
    public static class RyxxBean implements Serializable{

        private String rybh;
        private String message;
        private String gz;
        private String bmbh;
        private String ccp;
        /**
         * A String rather than a boolean, so callers compare text instead of testing a flag.
         */
        private String isSuccess;
        private String uname;
        private String schoolid;
        private String bmmc;
        private String yhk;
        /**
         * Stored as plain text; nothing here parses or validates it as a URL.
         */
        private String loginUrl;
        private String schoolName;
        private String userid;
        private String yhlx;
        private String userName;
        /**
         * Typed Object, so any value assigned is kept unchanged and must be type-checked before
         * casting.
         */
        private Object xsy;
        private String yztUrl;

        public String getBmbh() {
            return bmbh;
        }

        /**
         * Setters store the reference without checks, so null is accepted and clears the field.
         */
        public void setBmbh(String bmbh) {
            this.bmbh = bmbh;
        }

        public String getYhlx() {
            return yhlx;
        }

        public void setYhlx(String yhlx) {
            this.yhlx = yhlx;
        }

        public String getGz() {
            return gz;
        }

        public void setGz(String gz) {
            this.gz = gz;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Object getXsy() {
            return xsy;
        }

        public void setXsy(Object xsy) {
            this.xsy = xsy;
        }

        public String getLoginUrl() {
            return loginUrl;
        }

        public void setLoginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getYztUrl() {
            return yztUrl;
        }

        public void setYztUrl(String yztUrl) {
            this.yztUrl = yztUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getIsSuccess() {
            return isSuccess;
        }

        public void setIsSuccess(String isSuccess) {
            this.isSuccess = isSuccess;
        }

        public String getBmmc() {
            return bmmc;
        }

        public void setBmmc(String bmmc) {
            this.bmmc = bmmc;
        }

        public String getYhk() {
            return yhk;
        }

        public void setYhk(String yhk) {
            this.yhk = yhk;
        }

        public String getSchoolid() {
            return schoolid;
        }

        public void setSchoolid(String schoolid) {
            this.schoolid = schoolid;
        }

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

        public String getCcp() {
            return ccp;
        }

        public void setCcp(String ccp) {
            this.ccp = ccp;
        }
    }
}
