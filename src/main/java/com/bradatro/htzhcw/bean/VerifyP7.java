/*
 * Two-string holder read from the page's JSON. A missing key leaves that field null.
 */
package com.bradatro.htzhcw.bean;

/** The page's verifyP7Sign request: data = the signed original text, result = the P7 signature. */
public class VerifyP7 {
    private String data;
    private String result;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
