/*
 * Request and reply object for the signing calls, read from and written to JSON by field name.
 * Gson, by default, leaves null fields out of its output. So notAfter and notBefore appear only
 * after they are set, and data.usePIN appears only when it has a value.
 */
package com.bradatro.htzhcw.bean;

import com.google.gson.Gson;

/**
 * The signer the page sends to signMessageWithBusinessMessage / changePassword / GetYZTPublicKey:
 * {"name":..,"idType":..,"idNo":..,"phoneNo":..,"data":{"usePIN":..,...}}. After a certificate
 * download the validity (milliseconds, as text) is added and toString() gives the JSON handed back
 * to the page's setDN.
 */
public class Users {
    private String name;
    private String idType;
    private String idNo;
    private String phoneNo;
    private Data data;
    /**
     * Both validity values are text holding a millisecond count. Neither is parsed or checked
     * here.
     */
    private String notAfter;
    private String notBefore;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    /** The JSON the page reads (Gson escapes ' and = so it sits safely inside a JS '...' literal). */
    @Override
    public String toString() {
        // A fresh Gson per call with default settings, which skip nulls. For example, with only
        // name set to "A" the output is {"name":"A"}.
        return new Gson().toJson(this);
    }

    /** The business part of the request; usePIN absent (null) means sign without asking a PIN. */
    public static class Data {
        /**
         * Text, not boolean, and sent unchanged. null removes the key from the JSON.
         */
        private String usePIN;

        public String getUsePIN() {
            return usePIN;
        }

        public void setUsePIN(String usePIN) {
            this.usePIN = usePIN;
        }
    }
}
