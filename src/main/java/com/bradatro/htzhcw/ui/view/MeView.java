package com.bradatro.htzhcw.ui.view;

/** The "me" tab: shows the profile stored in UserInfo. */
public interface MeView {
    /** UserInfo now holds the profile the backend returned. */
    void updateUserInfo();

    /** The profile could not be fetched. */
    void showError();
}
