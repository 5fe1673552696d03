/*
 * Data holder for a response carrying error, flg and a list of menu entries; each MenuListBean
 * keeps only the strings mkdz, mkid and by7. Unlike the entry class in HomeMenuBean, neither class
 * here is Serializable.
 */
package com.bradatro.htzhcw.bean;

import java.util.List;

public class MainPDFUrl {

    private String error;
    private String flg;
    private List<MenuListBean> menuList;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getFlg() {
        return flg;
    }

    public void setFlg(String flg) {
        this.flg = flg;
    }

    /**
     * Returns the stored list reference itself; it is null until set.
     */
    public List<MenuListBean> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<MenuListBean> menuList) {
        this.menuList = menuList;
    }

    public static class MenuListBean {

        private String mkdz;
        private String mkid;
        private String by7;

        public String getMkdz() {
            return mkdz;
        }

        public void setMkdz(String mkdz) {
            this.mkdz = mkdz;
        }

        public String getMkid() {
            return mkid;
        }

        public void setMkid(String mkid) {
            this.mkid = mkid;
        }

        public String getBy7() {
            return by7;
        }

        public void setBy7(String by7) {
            this.by7 = by7;
        }
    }
}
