/*
 * Shows every adapter item in one LinearLayout inside a HorizontalScrollView, rebuilding the whole
 * row, with no view reuse, when the adapter reports a change or the divider width changes. Item
 * clicks go to an AdapterView.OnItemClickListener with a null parent. Touch handling drives a
 * small scroll state: a move means touch scroll, an up or cancel means fling, and idle follows
 * once 100 ms pass with no scroll change. Listeners hear only real changes of state.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's items, with item clicks and scroll-state changes.
 */
public class HorizontalListView extends HorizontalScrollView {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState state);
    }

    /** Told when a touch starts on the row. */
    public interface OnCustomTouchEvent {
        void onTouch();
    }

    /**
     * The scroll view's only child; populate fills it.
     */
    private final LinearLayout row;
    private ListAdapter adapter;
    private int dividerWidth;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnScrollStateChangedListener scrollStateListener;
    private OnCustomTouchEvent customTouchEvent;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
    /**
     * Posted 100 ms ahead and reposted on each scroll change during a fling, so idle comes 100 ms
     * after the last movement.
     */
    private final Runnable idleCheck = () -> setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
    /**
     * A change and an invalidation both rebuild the whole row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter stops notifying, so its changes no longer rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter must not be null here, since it registers the observer at once.
        adapter.registerDataSetObserver(observer);
        populate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public Object getItemAtPosition(int position) {
        // With no adapter, or a position outside the items, the result is null: position 5 of 5
        // items gives null.
        return adapter == null || position < 0 || position >= adapter.getCount() ? null : adapter.getItem(position);
    }

    public void setDividerWidth(int width) {
        // The row is rebuilt so the new margin applies.
        dividerWidth = width;
        populate();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    public void setOnCustomTouchEvent(OnCustomTouchEvent event) {
        customTouchEvent = event;
    }

    private void populate() {
        // Old item views are dropped first, so each populate starts from an empty row.
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is always null, so every item view is newly made.
            View item = adapter.getView(i, null, row);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The divider is the left margin of every item but the first: width 8 over three items
            // gives margins 0, 8 and 8.
            params.leftMargin = i == 0 ? 0 : dividerWidth;
            row.addView(item, params);
            // Each click carries its own captured position; the parent passed on is null.
            item.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the down of a gesture notifies, before the scroll view decides whether to
        // intercept; the event then goes on as usual.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && customTouchEvent != null) {
            customTouchEvent.onTouch();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Each move during a touch reports touch scroll; setScrollState notifies only on the
            // first.
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling starts a fling, and idle is scheduled 100 ms ahead, replacing
            // any earlier check.
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            removeCallbacks(idleCheck);
            postDelayed(idleCheck, 100);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // Only during a fling does scrolling push the idle check back; touch scrolling waits for
        // the up.
        if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            removeCallbacks(idleCheck);
            postDelayed(idleCheck, 100);
        }
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        // A state equal to the current one sends nothing, so a listener hears each change once.
        if (scrollState != state) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }
}
