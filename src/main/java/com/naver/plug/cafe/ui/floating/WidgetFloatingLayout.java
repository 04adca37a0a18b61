/*
 * Shows a draggable floating button in its own dialog window, snaps it to the nearer screen edge
 * and remembers where it was left. A static currentInstance holds the one shown widget, and the
 * static show, hide and dismiss helpers act on it. initWindowParams places the window from the
 * stored side and height and picks the matching edge animation. While the user drags, onTouchEvent
 * moves the window; on release a MoveTimer on a timer thread posts step messages that MoveHandler
 * applies until the window reaches the edge. The edge animation's end listener then saves the
 * position, and a profile request plus alarm events decide whether the live icon shows.
 */
package com.naver.plug.cafe.ui.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.alarm.LiveAlarmController;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.RecentBoardStore;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetFloatingLayout extends DialogFragmentView {

    /**
     * Tag under which the widget is registered in PlugFragmentManager; showWidget looks it up so a
     * second call reuses the existing widget instead of adding one.
     */
    private static final String FLOATING_TAG = "floatingWidget";

    /**
     * Set by showWidget and cleared by createDialog and onDetachedFromWindow; every static helper
     * does nothing while it is null.
     */
    private static WidgetFloatingLayout currentInstance;
    /**
     * Raw screen pixels; a release within 40 px of the down point on both axes counts as a click.
     */
    private static final int CLICK_SLOP = 40;
    private static final int LONG_PRESS_MS = 400;

    /**
     * The handler binds to the looper of the thread that builds the layout, so the step messages
     * sent from the timer thread are applied on that thread.
     */
    private Handler handler = new MoveHandler();
    /**
     * Pixels covered by the current slide: reset when each MoveTimer is built, grown by moveSpeed
     * per handled step, and read by the timer thread to decide when to stop.
     */
    private int movedDistance;
    private static final int POSITION_LEFT = 1;
    private static final int POSITION_RIGHT = 2;
    private static final int MAX_MOVE_SPEED = 6;
    /**
     * Read once during construction from a dimension and capped at MAX_MOVE_SPEED pixels per step.
     */
    private final int moveSpeed = getMoveSpeed();
    /**
     * The same object the window was created with, so edits reach the screen only through
     * updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set by the timer task while a slide runs; onTouchEvent swallows touches until it is cleared.
     */
    private boolean animating;

    /**
     * Taken once in initWindowParams; the empty onConfigurationChanged means a rotation does not
     * refresh it.
     */
    private Point screenSize;

    private WindowManager windowManager;
    private Animation leftAnimation;
    private Animation rightAnimation;
    private Animation currentAnimation;

    /**
     * Raw pointer position and window position at ACTION_DOWN; later moves are applied as offsets
     * from these.
     */
    private float downRawX, downRawY;
    private int startX;
    private int startY;
    /**
     * Keeps onLongPress to one call per gesture; it is reset on ACTION_UP only when a listener is
     * set.
     */
    private boolean longPressTriggered;

    private View button;
    private View liveIcon;
    private FloatingButtonHelper.FloatingListener listener;

    public WidgetFloatingLayout(Context context) {
        super(context);
    }

    public static WidgetFloatingLayout createInstance(Context context) {
        Bundle args = new Bundle();
        WidgetFloatingLayout layout = new WidgetFloatingLayout(context);
        layout.setArguments(args);
        return layout;
    }

    /**
     * Returns false and reshows the existing widget when one is registered; otherwise enables
     * floating for the current session, creates and shows a new one, and returns true.
     */
    public static boolean showWidget(Context context) {
        if (PlugFragmentManager.getInstance().findByTag(FLOATING_TAG) != null) {
            showExisting();
            return false;
        }

        GlinkSdk.setFloatingEnabled(GlinkSdk.getSession());
        currentInstance = createInstance(context);
        currentInstance.show(FLOATING_TAG);

        return true;
    }

    /**
     * Only reaches a widget already shown, so a listener set before showWidget is dropped.
     */
    public static void setListener(FloatingButtonHelper.FloatingListener listener) {
        if (currentInstance == null) {
            return;
        }

        currentInstance.listener = listener;
    }

    /**
     * Dismisses the current widget and clears the static reference even when dismiss throws, so
     * isAttached reports false afterwards.
     */
    public static void createDialog() {
        if (currentInstance != null){
            try{
                currentInstance.dismiss();
                currentInstance = null;
            } catch (Exception pe) {
                Log.e("glink", "[error] closeFloatingView. "+pe.getMessage());
                currentInstance = null;
            }
        }
    }

    public static void hideWidget() {
        if (currentInstance != null) {
            // Hides both the dialog's decor view and the fragment; showExisting reverses both.
            currentInstance.dialog.getWindow().getDecorView().setVisibility(View.GONE);
            PlugFragmentManager.getInstance().beginTransaction().hide(currentInstance).commit();
        }
    }

    public static void showExisting() {
        if (currentInstance != null) {
            currentInstance.dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
            PlugFragmentManager.getInstance().beginTransaction().show(currentInstance).commit();
            // The edge animation is restarted because a drag clears it and hiding stops it from
            // being seen.
            currentInstance.startAnimation(currentInstance.currentAnimation);
        }
    }

    public static boolean isAttached() {
        return currentInstance != null;
    }

    public static boolean isVisibleNow() {
        return currentInstance != null && currentInstance.getVisibility() == View.VISIBLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.widget_floating_layout, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        button = view.findViewById(R.id.floating_button);
        liveIcon = view.findViewById(R.id.floating_live_icon);
        FloatingButtonHelper.setup(button);
        // Plays the edge animation for the side chosen in initWindowParams or getFirstPosition.
        startAnimation(currentAnimation);

        // The live icon shows only when the profile reports live, RTMP streaming is available and
        // the latest alarm has not expired; a failed request dismisses the widget.
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {

                if (!(response instanceof Responses.ProfileInfo)) {
                    return;
                }

                Responses.ProfileInfo profile = (Responses.ProfileInfo) response;

                if (!profile.live || !StreamingAvailability.isRtmpAvailable()) {
                    return;
                }

                LiveAlarmController.registerForActivity(getContext());
                liveIcon.setVisibility(LiveAlarmController.isLatestMessageExpired() ? View.GONE : View.VISIBLE);
                setLiveIconPosition(currentAnimation == leftAnimation);
            }

            @Override
            public void onFailure(PlugError error) {
                dismiss();
            }
        });
    }

    @Override
    protected void initWindowParams(WindowManager.LayoutParams lp) {
        // With LEFT|TOP gravity, x and y are absolute pixels from the top-left corner; the window
        // is not focusable, so key input stays with the app underneath.
        screenSize = GlinkSdk.getDisplayConfig().getScreenSize();
        layoutParams = lp;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.LEFT| Gravity.TOP;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        lp.windowAnimations = R.style.widget_dialog_anim;

        boolean hasNavigationbar = hasNavigationBar(getContext());
        boolean isLandscape = GlinkSdk.isLandscape();

        leftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.widget_half_left);
        // In landscape with a navigation bar, the right edge uses a fade animation instead of the
        // half-hidden slide.
        rightAnimation = AnimationUtils.loadAnimation(getContext(), hasNavigationbar && isLandscape ? R.anim.widget_alpha_right : R.anim.widget_half_right);

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentInstance != null) {
                    int x = POSITION_RIGHT;
                    // Side is decided by the window's left edge: with a screen width of 1080, x =
                    // 400 is under 540, so POSITION_LEFT is saved along with y.
                    if (currentInstance.layoutParams.x < screenSize.x / 2) {
                        x = POSITION_LEFT;
                    }
                    RecentBoardStore.savePosition(currentInstance.getContext(), x, currentInstance.layoutParams.y);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        leftAnimation.setAnimationListener(listener);
        rightAnimation.setAnimationListener(listener);

        // A stored x of -1 means nothing has been saved yet, so the first-run position is used;
        // otherwise x is a side code and y is a pixel height.
        Point position = RecentBoardStore.loadPosition(getContext());
        // getFirstPosition may still override this choice.
        currentAnimation = (position.x == POSITION_RIGHT) ? rightAnimation : leftAnimation;
        if (position.x == -1) {
            Point point = getFirstPosition();
            layoutParams.x = point.x;
            layoutParams.y = point.y;
        } else {
            // The right side puts the window's left edge one widget width from the screen's right
            // edge.
            layoutParams.x = (position.x == POSITION_LEFT) ? 0 : screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
            // A saved height outside the current screen, for example after a screen size change,
            // falls back to the vertical middle.
            if (position.y < 0 || position.y > screenSize.y) {
                layoutParams.y = screenSize.y / 2;
            } else {
                layoutParams.y = position.y;
            }
        }

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onShown() {
        super.onShown();
        // Alarm events reach onLiveAlarm only between onShown and onHidden.
        EventBus.register(this);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        EventBus.unregister(this);
    }

    private int getMoveSpeed() {
        int speed = getResources().getDimensionPixelSize(R.dimen.widget_speed);
        // For example, a dimension of 9 px is cut to 6 px per step.
        if (speed > MAX_MOVE_SPEED) {
            speed = MAX_MOVE_SPEED;
        }
        return speed;
    }

    /**
     * Left empty so a configuration change does not reach the parent class, and the window keeps
     * its size and position.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // The static reference is cleared before the parent detaches, so the helpers stop acting
        // on this view.
        currentInstance = null;
        super.onDetachedFromWindow();
    }

    public boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Uses the platform's config_showNavigationBar flag when it exists; otherwise a bar is
        // assumed when the device has neither a permanent menu key nor a hardware back key.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            return !hasMenuKey && !hasBackKey;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed without effect while a slide is running, while the widget is gone,
        // or before onViewCreated has found the button.
        if (animating || getVisibility() == View.GONE || button == null) {
            return true;
        }

        int moveX = (int) (event.getRawX() - downRawX);
        int moveY = (int) (event.getRawY() - downRawY);
        // Checked on every event of the gesture, ACTION_UP included, once more than 400 ms have
        // passed since the down time.
        if (event.getEventTime() - event.getDownTime() > LONG_PRESS_MS && !longPressTriggered) {
            if (listener != null) {
                listener.onLongPress();
                longPressTriggered = true;
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the edge animation so the button is dragged in its resting form.
                clearAnimation();
                invalidate();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = layoutParams.x;
                startY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the right and bottom edges are clamped. With a screen width of 1080 and a
                // widget size of 150, startX 900 plus moveX 60 gives 960, which is cut to 930.
                if (startX + moveX > screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                    layoutParams.x = screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                } else {
                    layoutParams.x = startX + moveX;
                }

                if (startY + moveY > screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                    layoutParams.y = screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                } else {
                    layoutParams.y = startY + moveY;
                }

                try {
                    windowManager.updateViewLayout(dialog.getWindow().getDecorView(), layoutParams);
                } catch (RuntimeException e) {
                    Log.e("glink", "[error] updateViewLayout. "+e.getMessage());
                } catch (Exception e) {
                    Log.e("glink", "[error] updateViewLayout. "+e.getMessage());
                }
                if (listener != null) {
                    listener.onTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Snap to whichever screen edge is closer to the release point
                if (event.getRawX() > screenSize.x / 2) {
                    new MoveTimer(handler, POSITION_RIGHT).start();
                } else {
                    new MoveTimer(handler, POSITION_LEFT).start();
                }

                if (listener != null) {
                    listener.onTouchUp(event);
                    longPressTriggered = false;
                }

                if (Math.abs(downRawY - event.getRawY()) < CLICK_SLOP
                        && Math.abs(downRawX - event.getRawX()) < CLICK_SLOP) {
                    // The reported position is the drag start plus the offset, not the position
                    // after snapping.
                    if (listener != null && isPositionValid((int) event.getRawX())) {
                        listener.onClick(event, startX + moveX, startY + moveY);
                    }
                }
                break;
        }

        return true;
    }

    private boolean isPositionValid(int x) {
        return true;
    }


    /**
     * Reads the first-run side and height percent and also sets currentAnimation. A percent
     * outside 0 to 100 falls back to the left middle; otherwise y = (1920 - 150) * 25 / 100 = 442
     * for a 1920-high screen, a 150 px widget and 25 percent.
     */
    private Point getFirstPosition() {
        Point position = new Point();
        Bundle bundle = RecentBoardStore.loadFirstPosition(getContext());
        boolean isLeft = bundle.getBoolean("pref_widget_first_position_isleft");
        int percent = bundle.getInt("pref_widget_first_position_percent");

        if (percent < 0 || percent > 100) {
            position.x = 0;
            position.y = screenSize.y / 2;
            currentAnimation = leftAnimation;
            return position;
        }

        if (isLeft) {
            currentAnimation = leftAnimation;
            position.x = 0;
        } else {
            currentAnimation = rightAnimation;
            position.x = screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
        }
        position.y = (screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) * percent / 100;
        return position;
    }

    @Override
    protected void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);
    }

    @Override
    protected void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
    }

    // Posts one slide step per millisecond to the handler until the target distance is covered
    class MoveTimer extends Timer {

        private TimerTask task;

        /**
         * For an unknown direction the task stays null and nothing is scheduled to move.
         */
        MoveTimer(final Handler handler, final int direction) {
            movedDistance = 0;
            final int endX;
            if (direction == POSITION_RIGHT) {
                // layoutParams.width still holds the WRAP_CONTENT value set in initWindowParams,
                // so the target distance is about the gap from x to the right edge; the handler
                // clamps the final position.
                endX = screenSize.x - layoutParams.x + layoutParams.width;
            } else if (direction == POSITION_LEFT) {
                endX = layoutParams.x;
            } else {
                return;
            }

            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs every millisecond on the timer thread and sends a message on each tick,
                    // including the one on which it stops.
                    animating = true;
                    Message message = new Message();
                    message.what = direction;
                    message.arg1 = endX;
                    handler.sendMessage(message);
                    // movedDistance is updated on the handler thread, so a few extra messages can
                    // be queued after the target is reached; handleMessage copes with these in its
                    // first branch.
                    if (movedDistance >= endX || currentInstance == null) {
                        MoveTimer.this.cancel();
                        animating = false;
                    }
                }
            };
        }

        public void start() {
            // No initial delay and a 1 ms period.
            schedule(task, 0L, 1L);
        }
    }

    // Moves the window by one step per message and starts the edge animation once the slide is done
    class MoveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int stopX = msg.arg1;
            // A late message after the slide is complete only restarts the edge animation and
            // places the live icon; it does not move the window.
            if (movedDistance > stopX) {
                if (msg.what == POSITION_LEFT) {
                    currentAnimation = leftAnimation;
                    startAnimation(currentAnimation);
                } else if (msg.what == POSITION_RIGHT) {
                    currentAnimation = rightAnimation;
                    startAnimation(currentAnimation);
                }
                setLiveIconPosition(msg.what == POSITION_LEFT);
                return;
            }

            int remain = stopX - movedDistance;

            switch(msg.what) {
                case POSITION_LEFT:
                    // The branch above returns when movedDistance exceeds stopX, so remain is
                    // never negative here and each step is exactly moveSpeed pixels.
                    layoutParams.x -= remain > 0 ? moveSpeed : moveSpeed - remain;
                    if (layoutParams.x < 0) {
                        layoutParams.x = 0;
                    }
                    break;
                case POSITION_RIGHT:
                    layoutParams.x += remain > 0 ? moveSpeed : moveSpeed - remain;
                    if (layoutParams.x < 0) {
                        layoutParams.x = 0;
                    } else if (layoutParams.x + button.getWidth() > screenSize.x) {
                        layoutParams.x = screenSize.x - button.getWidth();
                    }
                    break;
            }

            // Counts steps: with a speed of 6 and a stopX of 500, the 84th step reaches 504 and
            // ends the slide.
            movedDistance += moveSpeed;

            try {
                if (currentInstance != null) {
                    windowManager.updateViewLayout(dialog.getWindow().getDecorView(), layoutParams);
                }
            } catch (RuntimeException e) {
                Log.e("glink", "[error] updateViewLayout. "+e.getMessage());
            } catch (Exception e) {
                Log.e("glink", "[error] updateViewLayout. "+e.getMessage());
            }

            // After the last step, the edge animation starts, and its end listener saves the final
            // side and height.
            if (movedDistance >= stopX || currentInstance == null) {
                if (msg.what == POSITION_LEFT) {
                    currentAnimation = leftAnimation;
                    startAnimation(currentAnimation);
                } else if (msg.what == POSITION_RIGHT) {
                    currentAnimation = rightAnimation;
                    startAnimation(currentAnimation);
                }
                setLiveIconPosition(msg.what == POSITION_LEFT);
            }
        }
    }

    private void setLiveIconPosition(boolean isLeftSide) {
        // A hidden icon keeps its margin; onLiveAlarm only toggles visibility, so a later show
        // keeps the margin it had before.
        if (liveIcon.getVisibility() == View.GONE) {
            return;
        }

        if (isLeftSide) {
            ((FrameLayout.LayoutParams) liveIcon.getLayoutParams()).leftMargin = DisplayUtils.dpToPx(30.0F);
        } else {
            ((FrameLayout.LayoutParams) liveIcon.getLayoutParams()).leftMargin = 0;
        }
        // Setting the same params object again makes the view lay out with the new margin.
        liveIcon.setLayoutParams(liveIcon.getLayoutParams());
    }

    @Subscribe
    public void onLiveAlarm(LiveAlarmMessage message) {
        if (message == null) {
            return;
        }

        // A null message is ignored; otherwise the icon follows whether that message has expired.
        boolean iconVisible = !LiveAlarmController.isMessageExpired(message);
        liveIcon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
    }

}
