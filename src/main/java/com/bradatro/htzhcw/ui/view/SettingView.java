package com.bradatro.htzhcw.ui.view;

/** The settings screen: email, phone and tax number edits. */
public interface SettingView {
    /**
     * An edit came back from the backend; msg is its message (success or the reason it was
     * refused). UserInfo holds the current values either way.
     */
    void updateEmail(String msg);
}
