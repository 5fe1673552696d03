// Stand-in for the XPopup library (not served by any registry): only the members this app calls.
package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;

/** A bottom sheet dialog with an optional title and one row per item. */
public class BottomListPopupView {
    private final Context context;
    private final String title;
    private final String[] items;
    private final OnSelectListener listener;
    private final boolean darkTheme;
    private final boolean shadowBg;
    private final PopupAnimation animation;
    private Dialog dialog;

    public BottomListPopupView(Context context, String title, String[] items, OnSelectListener listener,
                               boolean darkTheme, boolean shadowBg, PopupAnimation animation) {
        this.context = context;
        this.title = title;
        this.items = items == null ? new String[0] : items;
        this.listener = listener;
        this.darkTheme = darkTheme;
        this.shadowBg = shadowBg;
        this.animation = animation;
    }

    /** Builds the dialog (once) and shows it. */
    public BottomListPopupView show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
        return this;
    }

    private Dialog createDialog() {
        int textColor = darkTheme ? Color.WHITE : Color.parseColor("#333333");
        int background = darkTheme ? Color.parseColor("#303030") : Color.WHITE;
        int rowHeight = dp(50);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(background);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(title, textColor, rowHeight);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setAlpha(0.7f);
            list.addView(titleView);
        }

        final Dialog d = new Dialog(context);
        // Rows here are plain TextViews in a ScrollView, unlike XPopup, which lays its list out in
        // a RecyclerView.
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            final String text = items[i];
            TextView rowView = row(text, textColor, rowHeight);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelect(position, text);
                    }
                    d.dismiss();
                }
            });
            list.addView(rowView);
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(list, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(scroll);
        d.setCanceledOnTouchOutside(true);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            if (shadowBg) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.5f);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // The slide-in is stood in for by the platform's input-method window animation, unlike
            // XPopup, which animates the popup view with its own animator; any other value leaves
            // the dialog's default window animation.
            if (animation == PopupAnimation.TranslateAlphaFromBottom) {
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            }
        }
        return d;
    }

    private TextView row(String text, int color, int height) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return tv;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
