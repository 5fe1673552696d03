// Stand-in for the RecyclerViewDivider library (not served by any registry): only the members this app calls.
package com.jaeger.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a 1px grey line between the rows of a vertical list, inset by the left and right margins
 * (given in dp). The style value is kept but every style draws between rows only.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int style;
    private final int marginLeft;
    private final int marginRight;
    private final int height = 1;
    private final Paint paint = new Paint();

    private RecyclerViewDivider(Builder builder) {
        this.style = builder.style;
        float density = builder.context.getResources().getDisplayMetrics().density;
        this.marginLeft = Math.round(builder.marginLeft * density);
        this.marginRight = Math.round(builder.marginRight * density);
        paint.setColor(0xFFE5E5E5);
        paint.setStyle(Paint.Style.FILL);
    }

    public int getStyle() {
        return style;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        if (right <= left) {
            return;
        }
        int lastIndex = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= lastIndex) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }

    /** Collects the divider options. */
    public static class Builder {
        private final Context context;
        private int style;
        private float marginLeft;
        private float marginRight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        /** Left inset in dp. */
        public Builder setMarginLeft(float marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        /** Right inset in dp. */
        public Builder setMarginRight(float marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
