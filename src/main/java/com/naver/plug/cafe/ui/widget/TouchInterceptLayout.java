/*
 * A RelativeLayout that, after setInterceptable(true), takes every touch event away from its
 * children, except touches whose screen position falls inside one of the registered views.
 * onInterceptTouchEvent compares the event's raw coordinates with each registered view's on-screen
 * bounds, and a hit on any one of them lets the event reach the children. Views are added without
 * duplicates, and the list is emptied when the layout leaves its window.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 지정한 View 영역 안의 터치는 가로채지 않고, 그 밖의 터치이벤트는 가로챈다.
 */
public class TouchInterceptLayout extends RelativeLayout {

    /**
     * Views whose on-screen area is exempt from interception.
     */
    private ArrayList<View> interceptViews;

    /**
     * true일 때만 터치이벤트를 가로챈다.
     */
    private boolean interceptable;

    public TouchInterceptLayout(Context context) {
        super(context);
        initViews();
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Called by every constructor, so the list is never null.
     */
    private void initViews() {
        interceptViews = new ArrayList<>();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag starts false, so nothing is intercepted until setInterceptable(true) is called.
        if (!interceptable) {
            return false;
        }

        int entered = 0;
        for (int i = 0; i < interceptViews.size(); i++) {
            // The raw event coordinates are in screen space, matching the bounds from
            // getLocationOnScreen.
            if (isTouchInside(interceptViews.get(i), (int) ev.getRawX(), (int) ev.getRawY())) {
                entered++;
            }
        }

        // Intercepts only when no registered view contains the point. With an empty list, entered
        // stays 0 and every event is intercepted.
        return entered == 0;
    }

    public void setInterceptable(boolean intercept) {
        interceptable = intercept;
    }

    /**
     * Both edges are inclusive: a view at screen (100, 200) that is 50 wide accepts x from 100 to
     * 150.
     */
    private boolean isTouchInside(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // 위치(x, y)가 view 영역 안에 있으면 true를 리턴한다.
        boolean result = x >= location[0]
                && x <= location[0] + view.getWidth()
                && y >= location[1]
                && y <= location[1] + view.getHeight();

        return result;
    }

    public void addInterceptView(View view) {
        // contains uses equals, so adding the same view twice keeps a single entry.
        if (interceptViews.contains(view)) {
            return;
        }
        interceptViews.add(view);
    }

    public void removeInterceptView(View view) {
        interceptViews.remove(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Registered views do not survive a detach and must be added again after the layout is
        // reattached.
        interceptViews.clear();
        super.onDetachedFromWindow();
    }
}
