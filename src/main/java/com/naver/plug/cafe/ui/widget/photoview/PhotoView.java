/*
 * Applies pinch zoom to the image through a view animation matrix and passes confirmed single taps
 * to a listener. Both gesture detectors receive every touch event. Pinch steps and setScale both
 * go through zoomTo, which keeps the total scale between 1 and 3, composes each step into the
 * shared matrix around its focus point, and reports the step factor.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An image that zooms with two fingers (1x to 3x, around the fingers) and reports taps.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnScaleChangeListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private final Matrix zoom = new Matrix();
    /**
     * The matrix's total zoom; 1 means unzoomed.
     */
    private float scale = 1f;
    private OnViewTapListener tapListener;
    private OnScaleChangeListener scaleListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running total, not the step: at scale 2.5 a pinch factor of 1.5 would
                // give 3.75, so next becomes 3.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomTo(next, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleListener = listener;
    }

    public float getScale() {
        return scale;
    }

    /** Zooms to the scale around the centre. */
    public void setScale(float scale) {
        zoomTo(Math.max(1f, Math.min(MAX_SCALE, scale)), getWidth() / 2f, getHeight() / 2f);
    }

    private void zoomTo(float next, float focusX, float focusY) {
        // The factor is relative to the current scale, so postScale composes with earlier steps;
        // going from 2 to 3 gives a factor of 1.5.
        float factor = next / scale;
        scale = next;
        zoom.postScale(factor, factor, focusX, focusY);
        // Back at 1x the matrix is reset, so translation left by scaling around different focus
        // points doesn't leave the unzoomed image shifted.
        if (scale == 1f) {
            zoom.reset();
        }
        setAnimationMatrix(zoom);
        invalidate();
        // The listener receives the step factor, not the total scale.
        if (scaleListener != null) {
            scaleListener.onScaleChange(factor, focusX, focusY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Claiming every event keeps the down and later moves flowing to both detectors.
        return true;
    }
}
