/*
 * Holder of the version-check answer. The field and accessor names match the JSON keys, so they
 * bind by name. The newer-or-not decision comes ready-made in buildHaveNewVersion; this class does
 * no version comparison.
 */
package com.bradatro.htzhcw.bean;

/**
 * Answer of /app/checkVersion: the newest published build and whether it is newer than the
 * version the app sent.
 */
public class CheckVersion {

    /**
     * Status flag stored as text. Nothing here interprets it.
     */
    private String flg;
    /**
     * Null when the answer has no data object. Callers must check before reading the build fields.
     */
    private DataBean data;

    public String getFlg() {
        return flg;
    }

    public void setFlg(String flg) {
        this.flg = flg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * A primitive boolean, so a missing key leaves it false and no update is offered.
         */
        private boolean buildHaveNewVersion;
        private String buildVersion;
        private String buildUpdateDescription;
        /**
         * The accessor names getDownloadURL and setDownloadURL keep the bean property name
         * "downloadURL", which matches the key exactly.
         */
        private String downloadURL;

        public boolean isBuildHaveNewVersion() {
            return buildHaveNewVersion;
        }

        public void setBuildHaveNewVersion(boolean buildHaveNewVersion) {
            this.buildHaveNewVersion = buildHaveNewVersion;
        }

        public String getBuildVersion() {
            return buildVersion;
        }

        public void setBuildVersion(String buildVersion) {
            this.buildVersion = buildVersion;
        }

        public String getBuildUpdateDescription() {
            return buildUpdateDescription;
        }

        public void setBuildUpdateDescription(String buildUpdateDescription) {
            this.buildUpdateDescription = buildUpdateDescription;
        }

        public String getDownloadURL() {
            return downloadURL;
        }

        public void setDownloadURL(String downloadURL) {
            this.downloadURL = downloadURL;
        }
    }
}
