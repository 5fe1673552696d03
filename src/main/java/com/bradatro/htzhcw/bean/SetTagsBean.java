/*
 * Holds three strings, rybh, yhlx and schoolid, with getters and setters; unlike LoginBean's
 * record it is not Serializable and holds nothing else.
 */
package com.bradatro.htzhcw.bean;

public class SetTagsBean {

    private String rybh;
    private String yhlx;
    private String schoolid;

    public String getRybh() {
        return rybh;
    }

    public void setRybh(String rybh) {
        this.rybh = rybh;
    }

    public String getYhlx() {
        return yhlx;
    }

    public void setYhlx(String yhlx) {
        this.yhlx = yhlx;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }
}
