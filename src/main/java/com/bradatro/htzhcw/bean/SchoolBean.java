/*
 * Data holder for a list of schools. SchoolBean wraps one list of SchoolListBean records, each a
 * flat mix of String and untyped Object fields with getters and setters. Both classes are
 * Serializable, so the list can be serialized whole as long as every Object field holds a
 * serializable value. The fields value, title and xxss are declared among the accessors rather
 * than at the top, but behave like the others.
 */
package com.bradatro.htzhcw.bean;

import java.io.Serializable;
import java.util.List;

public class SchoolBean implements Serializable {

    private List<SchoolListBean> schoolList;

    /**
     * Returns the stored list itself, so callers that modify it change this bean's contents.
     */
    public List<SchoolListBean> getSchoolList() {
        return schoolList;
    }

    public void setSchoolList(List<SchoolListBean> schoolList) {
        this.schoolList = schoolList;
    }

    /**
     * Static nested record; it must be Serializable because SchoolBean stores a list of it.
     */
    public static class SchoolListBean implements Serializable{
        /**
         * The Object-typed by fields keep whatever value type is assigned, unlike by1 and by2,
         * which are Strings.
         */
        private Object by9;
        private Object by8;
        private Object by6;
        private Object by7;
        private String by1;
        private String by2;
        private String lxfs;
        private String xxbz;
        private String xxid;
        private String mkdz;
        private Object by10;
        private String xxmc;
        private String xxzt;
        private Object by3;
        private Object by4;
        private Object by5;

        public Object getBy9() {
            return by9;
        }

        public void setBy9(Object by9) {
            this.by9 = by9;
        }

        public Object getBy8() {
            return by8;
        }

        public void setBy8(Object by8) {
            this.by8 = by8;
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

        public Object getBy7() {
            return by7;
        }

        public void setBy7(Object by7) {
            this.by7 = by7;
        }

        public String getBy2() {
            return by2;
        }

        public void setBy2(String by2) {
            this.by2 = by2;
        }

        public Object getBy5() {
            return by5;
        }

        public void setBy5(Object by5) {
            this.by5 = by5;
        }

        public String getLxfs() {
            return lxfs;
        }

        public void setLxfs(String lxfs) {
            this.lxfs = lxfs;
        }

        /**
         * Reads a field declared further down; methods can use any field of the class regardless
         * of where it is declared.
         */
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getXxbz() {
            return xxbz;
        }

        public void setXxbz(String xxbz) {
            this.xxbz = xxbz;
        }

        /**
         * Plain text fields with their own getters and setters, independent of the other fields
         * here.
         */
        private String value;
        private String title;


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getXxid() {
            return xxid;
        }

        public void setXxid(String xxid) {
            this.xxid = xxid;
        }

        public String getMkdz() {
            return mkdz;
        }

        public void setMkdz(String mkdz) {
            this.mkdz = mkdz;
        }

        public Object getBy10() {
            return by10;
        }

        public void setBy10(Object by10) {
            this.by10 = by10;
        }

        public String getXxmc() {
            return xxmc;
        }

        public void setXxmc(String xxmc) {
            this.xxmc = xxmc;
        }

        public String getXxzt() {
            return xxzt;
        }

        public void setXxzt(String xxzt) {
            this.xxzt = xxzt;
        }

        public Object getBy3() {
            return by3;
        }

        public void setBy3(Object by3) {
            this.by3 = by3;
        }

        public Object getBy4() {
            return by4;
        }

        public void setBy4(Object by4) {
            this.by4 = by4;
        }

        /**
         * Declared after the other accessors; like every field it is null until its setter runs.
         */
        private String xxss;

        public String getXxss() {
            return xxss;
        }

        public void setXxss(String xxss) {
            this.xxss = xxss;
        }
    }
}
