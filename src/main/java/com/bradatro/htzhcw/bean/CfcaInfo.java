/*
 * Plain holder of three strings. type is kept as text, so it is compared as "0", "1" or "2" and
 * never as a number.
 */
package com.bradatro.htzhcw.bean;

/**
 * The unit's CFCA (云证通) settings, kept as JSON under "json" in SharedPreferences "caiwu_YZTKey".
 * type: "0" production, "1" test, "2" debug service; name and code: the app's name and code at the
 * HKE service.
 */
public class CfcaInfo {
    private String type;
    private String name;
    private String code;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
