/*
 * Holds a title and a method name as plain strings, set and read through getters and setters with
 * no checks.
 */
package com.bradatro.htzhcw.bean;

public class BiometricsEntity {
    private String callbackTitle;
    private String callbackMethod;

    public String getCallbackTitle() {
        return callbackTitle;
    }

    public void setCallbackTitle(String callbackTitle) {
        this.callbackTitle = callbackTitle;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }

    public void setCallbackMethod(String callbackMethod) {
        this.callbackMethod = callbackMethod;
    }
}
