// Stand-in for the PhotoView library (not served by any registry): only the members this app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import android.widget.ImageView;

/**
 * An image view that fits its picture in the centre; a double tap zooms to 2x around the tapped
 * point and the next double tap goes back to the fitted picture.
 */
public class PhotoView extends ImageView {
    /**
     * Double taps here only toggle between the fitted picture and a fixed 2x, and there is no
     * pinch zoom; the PhotoView library also zooms by pinching, and its double taps step from 1x
     * to 1.75x to 3x and back to 1x.
     */
    private static final float ZOOM = 2f;
    private GestureDetector detector;
    private boolean zoomed;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleZoom(e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new picture always starts fitted.
        if (zoomed) {
            zoomed = false;
            setScaleType(ScaleType.FIT_CENTER);
        }
        super.setImageDrawable(drawable);
    }

    /** The current zoom: 1 when fitted, 2 when zoomed in. */
    public float getScale() {
        return zoomed ? ZOOM : 1f;
    }

    private void toggleZoom(float x, float y) {
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || w <= 0 || h <= 0) {
            return;
        }
        if (zoomed) {
            zoomed = false;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        m.postScale(ZOOM, ZOOM, x - getPaddingLeft(), y - getPaddingTop());
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(m);
        zoomed = true;
    }
}
