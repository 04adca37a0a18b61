package com.naver.plug.cafe.ui.widget.dragviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.naver.plug.cafe.ui.viewer.video.ImageViewHolder;
import com.naver.plug.cafe.util.event.BusEvent;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.ui.viewer.holder.ImageMediaHolder;

/**
 * The page of a media viewer: dragged up or down (while its image is not zoomed) it follows the
 * finger, and dragged far enough it asks to close the viewer. Its state goes on the event bus.
 */
public class DragView extends FrameLayout implements ImageViewHolder.ScaleChangeListener, ImageMediaHolder.ScaleListener {

    public enum DragState {
        /** a drag started */
        DRAGGING,
        /** let go near where it started: back in place */
        IDLE,
        /** let go far away: the viewer should close */
        DISMISS
    }

    /** Posted on the event bus when the drag state changes. */
    public static class DragStateEvent extends BusEvent {
        public final DragState state;

        public DragStateEvent(DragState state) {
            this.state = state;
        }
    }

    /**
     * Vertical movement up to this many pixels does not start a drag, so taps and small moves
     * still reach the child.
     */
    private final int touchSlop;
    private float downY;
    private float downRawY;
    private boolean dragging;
    private boolean zoomed;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onScaleChanged(float scaleFactor) {
        // Above 1x the image is zoomed, and moves belong to it rather than to a drag.
        zoomed = scaleFactor > 1f;
    }

    @Override
    public void onScale(float scaleFactor) {
        onScaleChanged(scaleFactor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Local Y is for the slop test. Raw Y is for the translation, because the view itself
            // moves during a drag and its local coordinates move with it.
            downY = event.getY();
            downRawY = event.getRawY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !zoomed && event.getPointerCount() == 1
                && Math.abs(event.getY() - downY) > touchSlop) {
            dragging = true;
            EventBus.post(new DragStateEvent(DragState.DRAGGING));
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            // Outside a drag, only DOWN is claimed.
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The view follows the finger by the raw distance from the down point.
                setTranslationY(event.getRawY() - downRawY);
                return true;
            case MotionEvent.ACTION_UP:
            // CANCEL is treated like UP, so an interrupted drag still ends as IDLE or DISMISS.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Past a quarter of the height counts as far. On a 1600px tall view that means
                // more than 400px either way.
                boolean far = Math.abs(getTranslationY()) > getHeight() / 4f;
                // The view snaps back before the state is posted, whichever state it is.
                setTranslationY(0);
                EventBus.post(new DragStateEvent(far ? DragState.DISMISS : DragState.IDLE));
                return true;
            default:
                return true;
        }
    }
}
