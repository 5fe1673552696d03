/*
 * Plain data holder for a menu response: a flg string plus a list of MenuListBean entries. Each
 * entry is a flat record of String and untyped Object fields with getters and setters. Both
 * classes implement Serializable, so a whole menu, list included, can be written with Java
 * serialization, but only while the list and every value in the Object fields are serializable
 * too.
 */
package com.bradatro.htzhcw.bean;

import java.io.Serializable;
import java.util.List;

public class HomeMenuBean implements Serializable {

    /**
     * Stored and returned as given; no value is checked or converted here.
     */
    private String flg;
    private List<MenuListBean> menuList;

    public String getFlg() {
        return flg;
    }

    public void setFlg(String flg) {
        this.flg = flg;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen through this bean;
     * it stays null until setMenuList is called.
     */
    public List<MenuListBean> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<MenuListBean> menuList) {
        this.menuList = menuList;
    }

    /**
     * Static, so instances exist without an outer HomeMenuBean; it must stay Serializable because
     * the outer class holds a list of it.
     */
    public static class MenuListBean implements Serializable{

        private String xxid;
        /**
         * Fields typed Object, like this one, keep whatever value is assigned, so callers must
         * check the runtime type before casting; String-typed fields hold text only.
         */
        private Object scanBy4;
        private String tblx;
        private String label;
        private String mkmc;
        private Object by9;
        private String by1;
        private Object by6;
        private Object xsy;
        private Object by2;
        /**
         * Kept as raw text; no URL parsing or validation happens in this class.
         */
        private String url;
        private Object by3;
        private Object gz;
        private String mkid;
        private String xxmc;
        private Object by4;
        private Object ccp;
        private Object by5;
        private Object by10;
        /**
         * Stored as plain text; this class imposes no format on it.
         */
        private String color;
        private String mkpx;
        private String by7;
        private String tbys;
        private String icon;
        private String mkdz;
        private Object by8;
        private Object yhk;
        private String xxmkzt;

        public String getXxmkzt() {
            return xxmkzt;
        }

        /**
         * Setters overwrite the field without copying or checking, so passing null simply clears
         * it.
         */
        public void setXxmkzt(String xxmkzt) {
            this.xxmkzt = xxmkzt;
        }

        public String getBy7() {
            return by7;
        }

        public void setBy7(String by7) {
            this.by7 = by7;
        }

        /**
         * Returns the Object value unchanged; a caller expecting a String, for example, must test
         * instanceof first or convert with String.valueOf, which yields "null" for an unset field.
         */
        public Object getBy8() {
            return by8;
        }

        public void setBy8(Object by8) {
            this.by8 = by8;
        }

        public String getXxid() {
            return xxid;
        }

        public void setXxid(String xxid) {
            this.xxid = xxid;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * Another Object-typed value, returned exactly as it was stored.
         */
        public Object getScanBy4() {
            return scanBy4;
        }

        public void setScanBy4(Object scanBy4) {
            this.scanBy4 = scanBy4;
        }

        public String getTblx() {
            return tblx;
        }

        public void setTblx(String tblx) {
            this.tblx = tblx;
        }

        public String getTbys() {
            return tbys;
        }

        public void setTbys(String tbys) {
            this.tbys = tbys;
        }

        public String getMkmc() {
            return mkmc;
        }

        public void setMkmc(String mkmc) {
            this.mkmc = mkmc;
        }

        public Object getYhk() {
            return yhk;
        }

        public void setYhk(Object yhk) {
            this.yhk = yhk;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Object getXsy() {
            return xsy;
        }

        public void setXsy(Object xsy) {
            this.xsy = xsy;
        }

        public String getBy1() {
            return by1;
        }

        public void setBy1(String by1) {
            this.by1 = by1;
        }

        public Object getBy6() {
            return by6;
        }

        public void setBy6(Object by6) {
            this.by6 = by6;
        }

        public Object getBy9() {
            return by9;
        }

        public void setBy9(Object by9) {
            this.by9 = by9;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Like every String field here, it holds whatever text was set, or null if nothing was.
         */
        public String getMkdz() {
            return mkdz;
        }

        public void setMkdz(String mkdz) {
            this.mkdz = mkdz;
        }

        public Object getBy4() {
            return by4;
        }

        public void setBy4(Object by4) {
            this.by4 = by4;
        }

        public Object getBy3() {
            return by3;
        }

        public void setBy3(Object by3) {
            this.by3 = by3;
        }

        public Object getGz() {
            return gz;
        }

        public void setGz(Object gz) {
            this.gz = gz;
        }

        public String getMkid() {
            return mkid;
        }

        public void setMkid(String mkid) {
            this.mkid = mkid;
        }

        public String getXxmc() {
            return xxmc;
        }

        public void setXxmc(String xxmc) {
            this.xxmc = xxmc;
        }

        public Object getBy2() {
            return by2;
        }

        public void setBy2(Object by2) {
            this.by2 = by2;
        }

        public Object getBy5() {
            return by5;
        }

        public void setBy5(Object by5) {
            this.by5 = by5;
        }

        public Object getBy10() {
            return by10;
        }

        public void setBy10(Object by10) {
            this.by10 = by10;
        }

        public Object getCcp() {
            return ccp;
        }

        public void setCcp(Object ccp) {
            this.ccp = ccp;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getMkpx() {
            return mkpx;
        }

        public void setMkpx(String mkpx) {
            this.mkpx = mkpx;
        }


    }
}
