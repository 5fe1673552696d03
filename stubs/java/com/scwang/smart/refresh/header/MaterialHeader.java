// Stand-in for the SmartRefreshLayout header module (not served by any registry): only the members this app calls.
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * A pull-down header with a round progress spinner: it fades in while the list is pulled, spins
 * while refreshing and disappears when the refresh ends.
 */
public class MaterialHeader extends SimpleComponent implements RefreshHeader {
    private final ProgressBar progress;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mSpinnerStyle = SpinnerStyle.Translate;
        int padding = dp(12);
        setPadding(0, padding, 0, padding);
        setMinimumHeight(dp(60));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.INVISIBLE);
        LayoutParams lp = new LayoutParams(dp(36), dp(36));
        lp.addRule(CENTER_IN_PARENT);
        addView(progress, lp);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (isDragging) {
            progress.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
            progress.setAlpha(Math.min(1f, Math.max(0f, percent)));
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        if (newState == RefreshState.Refreshing || newState == RefreshState.RefreshReleased
                || newState == RefreshState.ReleaseToRefresh) {
            progress.setAlpha(1f);
            progress.setVisibility(View.VISIBLE);
        } else if (newState == RefreshState.None || newState == RefreshState.RefreshFinish
                || newState == RefreshState.PullDownCanceled) {
            progress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progress.setVisibility(View.INVISIBLE);
        return 0;
    }

    /** Sets the spinner colour from the first primary colour given. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors != null && colors.length > 0 && progress.getIndeterminateDrawable() != null) {
            progress.getIndeterminateDrawable().setTint(colors[0]);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
