// Stand-in for the LFilePicker library (not served by any registry): only the members this app calls.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

/** Builder that opens {@link LFilePickerActivity} for a result; the chosen paths come back under "paths". */
public class LFilePicker {
    private Activity activity;
    private Fragment fragment;
    private int requestCode;
    private String title;
    private int titleStyle;
    private int iconStyle;
    private int backIcon;
    private int maxNum = Integer.MAX_VALUE;
    private String startPath;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withSupportFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    /** A text appearance style for the title line. */
    public LFilePicker withTitleStyle(int style) {
        this.titleStyle = style;
        return this;
    }

    /** Kept for the caller; this stand-in's list has no icons. */
    public LFilePicker withIconStyle(int style) {
        this.iconStyle = style;
        return this;
    }

    /** Kept for the caller; this stand-in's screen has no back icon. */
    public LFilePicker withBackIcon(int backIcon) {
        this.backIcon = backIcon;
        return this;
    }

    public LFilePicker withMaxNum(int maxNum) {
        this.maxNum = Math.max(1, maxNum);
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        this.startPath = startPath;
        return this;
    }

    public void start() {
        Context context = fragment != null ? fragment.requireContext() : activity;
        if (context == null) {
            throw new IllegalStateException("call withActivity or withSupportFragment before start");
        }
        Intent intent = new Intent(context, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_TITLE, title);
        intent.putExtra(LFilePickerActivity.EXTRA_TITLE_STYLE, titleStyle);
        intent.putExtra(LFilePickerActivity.EXTRA_MAX_NUM, maxNum);
        intent.putExtra(LFilePickerActivity.EXTRA_START_PATH, startPath);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
