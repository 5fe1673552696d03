// Stand-in for the CommonTitleBar library (not served by any registry): only the members this app calls.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A plain title bar: a "返回" text on the left and a centred title. It declares no custom
 * attributes; the title is taken from the standard android:text attribute when the layout sets it.
 */
public class CommonTitleBar extends RelativeLayout {
    private final TextView leftTextView;
    private final TextView centerTextView;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        leftTextView = new TextView(context);
        leftTextView.setText("返回");
        leftTextView.setTextColor(Color.parseColor("#333333"));
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftTextView.setGravity(Gravity.CENTER_VERTICAL);
        leftTextView.setMinHeight(dp(48));
        leftTextView.setPadding(dp(15), 0, dp(15), 0);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftLp.addRule(ALIGN_PARENT_START);
        leftLp.addRule(CENTER_VERTICAL);
        addView(leftTextView, leftLp);

        centerTextView = new TextView(context);
        centerTextView.setTextColor(Color.parseColor("#333333"));
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTextView.setGravity(Gravity.CENTER);
        centerTextView.setMinHeight(dp(48));
        centerTextView.setSingleLine(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence title = a.getText(0);
            a.recycle();
            if (title != null) {
                centerTextView.setText(title);
            }
        }
        LayoutParams centerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerLp.addRule(CENTER_IN_PARENT);
        addView(centerTextView, centerLp);
    }

    /** The left text, used by the app as the back control. */
    public TextView getLeftTextView() {
        return leftTextView;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
