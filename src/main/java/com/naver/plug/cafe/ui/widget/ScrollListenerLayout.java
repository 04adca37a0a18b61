package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a list and, while enabled, keeps "sticky" views (e.g. a menu selector scrolled out of the
 * list's header) pinned at its top over the list.
 */
public class ScrollListenerLayout extends FrameLayout {
    /**
     * Only stored here. Setting it changes no child views.
     */
    private boolean enable;

    public ScrollListenerLayout(Context context) {
        this(context, null);
    }

    public ScrollListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setNestedScrollEnable(boolean enable) {
        setNestedScrollingEnabled(enable);
    }

    /** Pins the view at the top, over the list. */
    public void addStickyView(View view) {
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The tag marks a child as one of this layout's sticky views. hasStickyView and reset tell
        // them apart from the list by it.
        view.setTag(this);
    }

    public void removeStickyView(View view) {
        // A null view, or a view held by another parent, is ignored and its tag left as it is.
        if (view != null && view.getParent() == this) {
            removeView(view);
            view.setTag(null);
        }
    }

    public boolean hasStickyView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() == this) {
                return true;
            }
        }
        return false;
    }

    /** Back to the plain list: every sticky view is taken off. */
    public void reset() {
        // Walks backwards because removing a child shifts the indexes of the children after it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() == this) {
                removeStickyView(getChildAt(i));
            }
        }
    }
}
