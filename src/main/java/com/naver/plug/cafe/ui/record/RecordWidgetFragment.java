/*
 * Shows a small floating record button in a transparent, non-focusable dialog window that the user
 * can drag around the screen, and that slides toward the corner of the quadrant where it is
 * released. Touches are read in raw screen coordinates and written into the cached window layout
 * params, which are pushed to the window manager; for the slide, an EdgeSnapTimer posts step
 * messages to WidgetMoveHandler. A short tap starts or stops a widget recording through
 * RecordManager. The RecordListener installed on start drives the countdown and collapse
 * animations, the elapsed-time label and, on stop, the save notice and the dismissal. The
 * recording, autoMoving and stepCount fields are shared between these paths.
 */
package com.naver.plug.cafe.ui.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.floating.FloatingButtonHelper;
import com.naver.plug.cafe.ui.main.MainFragmentController;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.UriUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RecordWidgetFragment extends DialogFragment {
    private static final Logger LOG = Logger.getLogger(RecordWidgetFragment.class.getSimpleName());

    /**
     * Used both as the length of the expanding countdown animation and as the pause before the
     * controls collapse, so the whole intro takes about two seconds.
     */
    private static final int COUNTDOWN_DURATION = 1000;
    private static final int LONG_PRESS_DELAY = 400;
    /**
     * Raw-pixel distance on either axis at or above which a release counts as a drag rather than a
     * tap.
     */
    private static final int TOUCH_SLOP = 40;
    /**
     * The four DOCK values are used as Message.what codes and choose which signs WidgetMoveHandler
     * applies to each step.
     */
    private static final int DOCK_TOP_LEFT = 1;
    private static final int DOCK_BOTTOM_LEFT = 2;
    private static final int DOCK_TOP_RIGHT = 3;
    private static final int DOCK_BOTTOM_RIGHT = 4;

    private View widgetView;
    private View decorView;
    /**
     * Window attributes of the dialog, kept so drags and snap steps can change x and y and
     * re-apply them with updateViewLayout.
     */
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;

    private FloatingButtonHelper.FloatingListener listener;

    private RecordConfig recordSource;

    private View recordLayout;
    private View recordView;
    private View recordStopView;
    private TextView timerText;
    private ViewGroup aniView;
    private float downRawX;
    private float downRawY;
    /**
     * Wall-clock time of the last accepted tap; zero means no tap has been accepted yet.
     */
    private long lastRecordTime;
    /**
     * Refreshed in onResume and read by the drag clamp, the quadrant test and the snap steps, so
     * it is null until the first resume.
     */
    private Point screenSize;
    /**
     * Incremented by the handler on each snap step and read by the timer task to know when to
     * cancel.
     */
    private int stepCount;
    /**
     * True while a snap is running; the touch listener ignores all events during that time.
     */
    private boolean autoMoving;
    private boolean recording;
    private boolean longPressFired;

    /**
     * Created with the fragment, so it handles messages on the looper of the thread that
     * constructs the fragment.
     */
    private Handler messageHandler = new WidgetMoveHandler();
    /**
     * Window position captured at ACTION_DOWN; drag offsets are added to it.
     */
    private int startX;
    private int startY;

    /**
     * The config is kept only in a field, not in the arguments Bundle, so a fragment recreated by
     * the system has a null recordSource and onCreateDialog dismisses it.
     */
    public static RecordWidgetFragment newInstance(RecordConfig recordSource) {
        Bundle args = new Bundle();
        RecordWidgetFragment fragment = new RecordWidgetFragment();
        fragment.setArguments(args);
        fragment.recordSource = recordSource;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A missing config schedules a dismissal, but the dialog is still built and returned
        // below.
        if (recordSource == null) {
            dismissAllowingStateLoss();
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Not focusable, so key input keeps going to the window underneath; outside touches are
        // reported instead of consumed.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Below API 25 the window is given the toast type.
        if (Build.VERSION.SDK_INT < 25)
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);

        // With left/top gravity, x and y are offsets from the top-left corner, which the drag,
        // clamp and snap arithmetic all assume.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.dimAmount = 0.0f; // Dim amount ranges 0.0-1.0
        params.format = PixelFormat.TRANSPARENT;
        params.x = 0;
        params.y = 0;

        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.record_widget_anim);

        this.windowParams = params;
        this.windowManager = dialog.getWindow().getWindowManager();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

    }

    @Override
    public void onResume() {
        super.onResume();
        this.screenSize = GlinkSdk.getDisplayConfig().getScreenSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.widgetView = inflater.inflate(R.layout.widget_record_layout, container, false);
        return widgetView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recordLayout = view.findViewById(R.id.record_layout);
        recordView = view.findViewById(R.id.record_view);
        recordStopView = view.findViewById(R.id.record_view_stop);
        timerText = (TextView) view.findViewById(R.id.record_timer);
        timerText.setText("00:00");
        aniView = (ViewGroup) view.findViewById(R.id.record_ani_view);

        decorView = getDialog().getWindow().getDecorView();

        // An empty click listener makes the view clickable. Because onTouch returns false, the
        // view's own touch handling then claims ACTION_DOWN, so the rest of the gesture is still
        // delivered here.
        widgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        widgetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (autoMoving || widgetView.getVisibility() == View.GONE) {
                    return true;
                }

                int moveX;
                int moveY;
                // Offset from the down point. On ACTION_DOWN itself it is measured from the
                // previous gesture's down point, but that case does not use it.
                moveX = (int) (event.getRawX() - downRawX);
                moveY = (int) (event.getRawY() - downRawY);

                // 롱 프레스
                if (event.getEventTime() - event.getDownTime() > LONG_PRESS_DELAY) {
                    if (!longPressFired && listener != null) {
                        if (!recording) {
                            listener.onLongPress();
                            longPressFired = true;
                        }
                    }
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startX = windowParams.x;
                        startY = windowParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the right and bottom limits are enforced while dragging: the widget
                        // may not pass screen size minus the normal widget size. Example: screen
                        // width 1080, widget 150, startX 900, moveX 100 gives 1000 > 930, so x
                        // becomes 930.
                        if (startX + moveX > screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                            windowParams.x = screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                        } else {
                            windowParams.x = startX + moveX;
                        }
                        if (startY + moveY > screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                            windowParams.y = screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                        } else {
                            windowParams.y = startY + moveY;
                        }
                        // dismiss and dismissAllowingStateLoss null decorView first, so a drag
                        // that arrives after dismissal skips the window update.
                        if (decorView != null) // 방어적 코드 (dismiss 되었을 경우 NPE 체크)
                            windowManager.updateViewLayout(decorView, windowParams);
                        if (listener != null) {
                            listener.onTouchMove(event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            listener.onTouchUp(event);
                            // The reset happens only when a listener is set; without one
                            // longPressFired also never becomes true.
                            longPressFired = false;
                        }
                        // Picks the snap corner from the release point. Example on a 1080x1920
                        // screen: release at (800, 500) has 800 > 540 and 500 < 960, so it goes
                        // top-right. A point exactly on either midline matches none of the strict
                        // tests and falls to bottom-left.
                        if (event.getRawX() > screenSize.x / 2 && event.getRawY() < screenSize.y / 2) {
                            new EdgeSnapTimer(messageHandler, DOCK_TOP_RIGHT).start();
                        } else if (event.getRawX() < screenSize.x / 2 && event.getRawY() < screenSize.y / 2) {
                            new EdgeSnapTimer(messageHandler, DOCK_TOP_LEFT).start();
                        } else if (event.getRawX() > screenSize.x / 2 && event.getRawY() > screenSize.y / 2) {
                            new EdgeSnapTimer(messageHandler, DOCK_BOTTOM_RIGHT).start();
                        } else {
                            new EdgeSnapTimer(messageHandler, DOCK_BOTTOM_LEFT).start();
                        }

                        // A tap is a release within 40 px of the down point on both axes. A snap
                        // still starts for a tap, because it is started before this test.
                        boolean isMove = Math.abs(downRawY - event.getRawY()) >= TOUCH_SLOP || Math.abs(downRawX - event.getRawX()) >= TOUCH_SLOP;
                        if (!isMove && listener != null) {
                            long currTime = System.currentTimeMillis();
                            // Taps within 800 ms of the last accepted one are dropped. For
                            // example, an accepted tap at 1000 ms followed by one at 1500 ms is
                            // ignored, while one at 1800 ms is accepted.
                            if (lastRecordTime == 0 || currTime - lastRecordTime >= 800) {  // debounce
                                lastRecordTime = currTime;
                                listener.onClick(event, startX + moveX, startY + moveY);
                                if (recording) {
                                    RecordManager.stopRecord(RecordManager.RECORD_TYPE.WIDGET);
                                } else {
                                    // The RecordManager check prevents a second start while a
                                    // widget recording is already active but the recording flag
                                    // has not yet been set by onStart.
                                    if (!RecordManager.getInstance().isRecording(RecordManager.RECORD_TYPE.WIDGET)) {
                                        RecordManager.startRecord(RecordWidgetFragment.this, recordSource, RecordManager.RECORD_TYPE.WIDGET);
                                        RecordManager.getInstance().setRecordListener(createRecordListener());
                                    }
                                }
                            }
                        }
                }

                // Returning false lets the clickable view's own touch handling run as well, as
                // described at the click listener.
                return false;
            }
        });
    }

    /**
     * Played when recording starts. It hides the button, then widens the animation panel from 48
     * dp to its layout width while fading in the text, and after a further COUNTDOWN_DURATION
     * hands over to showRecordControls.
     */
    private void startCountdown() {
        final View aniLayout = aniView.findViewById(R.id.record_ani_layout);
        final TextView aniTimerText = (TextView) aniView.findViewById(R.id.record_ani_timer_text);
        final TextView aniCopyText = (TextView) aniView.findViewById(R.id.record_ani_copy_text);
        final View aniIcon = aniView.findViewById(R.id.record_ani_icon);

        recordLayout.setVisibility(View.INVISIBLE);
        aniView.setVisibility(View.INVISIBLE);

        final int timerInt = 3;

        aniTimerText.setText(String.format("Start Recording", timerInt));

        AnimatorSet animatorSet = new AnimatorSet();
        // Animates x from 0 to 0, so the view does not move; the animator only serves as a clock
        // for the update listener below.
        ObjectAnimator viewAni = ObjectAnimator.ofFloat(aniView, "x", 0, 0);
        animatorSet.play(viewAni);
        animatorSet.setInterpolator(new DecelerateInterpolator(2.5f));
        animatorSet.setDuration(COUNTDOWN_DURATION);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Disabling the widget view during the intro is undone only at the end of
                // showRecordControls.
                widgetView.setEnabled(false);
                aniView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                aniView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRecordControls();
                    }
                }, COUNTDOWN_DURATION);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        final int minW = DisplayUtils.dpToPx(48.0f);
        final int maxW = aniLayout.getLayoutParams().width;
        viewAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float factor = valueAnimator.getAnimatedFraction();
                // Width grows linearly with the animated fraction. Example with minW 144 px, maxW
                // 400 px and fraction 0.5: 144 + (256 * 0.5) = 272.
                int targetWidth = minW + (int) ((maxW - minW) * factor);
                ViewGroup.LayoutParams layoutParams = aniLayout.getLayoutParams();
                layoutParams.width = targetWidth;
                aniLayout.requestLayout();

                // Alpha runs from 0.0001 to 0.9991 and never reaches exactly zero.
                float f = factor * 0.999f + 0.0001f;
                aniTimerText.setAlpha(f);
                aniCopyText.setAlpha(f);
                aniIcon.setAlpha(1.0f);
            }
        });
        animatorSet.start();
    }

    /**
     * Reverses the intro panel over 600 ms and then shows the stop button in place of the record
     * button.
     */
    private void showRecordControls() {
        final View aniLayout = aniView.findViewById(R.id.record_ani_layout);
        final TextView aniTimerText = (TextView) aniView.findViewById(R.id.record_ani_timer_text);
        final TextView aniCopyText = (TextView) aniView.findViewById(R.id.record_ani_copy_text);
        final View aniIcon = aniView.findViewById(R.id.record_ani_icon);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator viewAni = ObjectAnimator.ofFloat(aniView, "x", 0, 0);
        animatorSet.play(viewAni);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(600);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recordView.setVisibility(View.GONE);
                recordStopView.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                aniView.setVisibility(View.GONE);
                widgetView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Read after the countdown has finished, so this is the full width the intro expanded to.
        final int maxW = aniLayout.getLayoutParams().width;
        final int minW = DisplayUtils.dpToPx(48.0f);

        viewAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float factor = valueAnimator.getAnimatedFraction();
                // Width shrinks from maxW to minW. Alpha goes from 1 to 0.001, and the icon fades
                // here too.
                int targetWidth = maxW - (int) ((maxW - minW) * factor);
                ViewGroup.LayoutParams layoutParams = aniLayout.getLayoutParams();
                layoutParams.width = targetWidth;
                aniLayout.requestLayout();

                float f = 1 - factor * 0.999f;
                aniTimerText.setAlpha(f);
                aniCopyText.setAlpha(f);
                aniIcon.setAlpha(f);
            }
        });
        animatorSet.start();
    }

    /**
     * Each tap that starts a recording installs a fresh listener, with its own two-digit
     * formatter, on the RecordManager singleton.
     */
    private RecordManager.RecordListener createRecordListener() {
        return new RecordManager.RecordListener() {
            final DecimalFormat format = new DecimalFormat("00");

            @Override
            public void onStart() {
                // Setting recording here, rather than at the tap, is what makes the next tap call
                // stopRecord and enables the time label.
                recording = true;
                startCountdown();
                LOG.log("recording - onStart()");
                // While recording, the plug dialog closes on an outside touch; onStop restores the
                // previous setting.
                if (MainFragmentController.getMainFragment() != null && MainFragmentController.getMainFragment().getPlugDialog() != null) {
                    MainFragmentController.getMainFragment().getPlugDialog().setCanceledOnTouchOutside(true);
                }
            }

            @Override
            public void onStop(String path) {
                // UI work and the media-scan broadcast need an attached activity. The saved-file
                // callback and the dismissal below run either way.
                if (getActivity() != null) {
                    LOG.log("recording = onStop()");
                    recordView.setVisibility(View.VISIBLE);
                    recordStopView.setVisibility(View.GONE);
                    timerText.setText("00:00");
                    Toast.makeText(getActivity(), getResources().getString(R.string.record_saved), Toast.LENGTH_SHORT).show();
                    // Asks the media scanner to index the saved file so it shows up in media apps.
                    getActivity().sendBroadcast(
                            new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    UriUtils.parse("file://" + path)));
                    if (MainFragmentController.getMainFragment() != null && MainFragmentController.getMainFragment().getPlugDialog() != null) {
                        MainFragmentController.getMainFragment().getPlugDialog().setCanceledOnTouchOutside(false);
                    }
                }
                com.naver.glink.android.sdk.GlinkCallbacks.onRecordSaved(UriUtils.parse("file://" + path).toString());
                dismissAllowingStateLoss();
            }

            @Override
            public void onError() {
                Log.e("PLUG", "Record error");
            }

            @Override
            public void onTimeUpdate(long duration) {
                if (!recording)
                    return;

                // The duration is treated as whole seconds. Example: 125 becomes "02" and "05",
                // shown as "02:05".
                int timeInSec = (int) duration;
                String min = format.format(timeInSec / 60);
                String sec = format.format(timeInSec % 60);
                timerText.setText(min + ":" + sec);
            }
        };
    }

    public void setListener(FloatingButtonHelper.FloatingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording still running when the fragment pauses is stopped and the widget closed.
        if (recording) {
            RecordManager.stopAllRecords();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling decorView makes any late snap or drag update skip updateViewLayout.
        decorView = null;
        // Releases RecordManager whenever this fragment is destroyed, whether or not it was
        // recording.
        RecordManager.release();
    }

    @Override
    public void dismiss() {
        decorView = null;
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        decorView = null;
        super.dismissAllowingStateLoss();
    }

    /**
     * Runs one snap step per message: it moves the window by arg1 and arg2 with the signs given by
     * the dock code, clamps it to the screen using the widget's measured size, counts the step and
     * applies the layout.
     */
    class WidgetMoveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int stepX = msg.arg1;
            int stepY = msg.arg2;
            switch (msg.what) {
                case DOCK_TOP_LEFT: {
                    windowParams.x -= stepX;
                    windowParams.y -= stepY;
                    break;
                }
                case DOCK_BOTTOM_LEFT: {
                    windowParams.x -= stepX;
                    windowParams.y += stepY;
                    break;
                }
                case DOCK_TOP_RIGHT: {
                    windowParams.x += stepX;
                    windowParams.y -= stepY;
                    break;
                }
                case DOCK_BOTTOM_RIGHT: {
                    windowParams.x += stepX;
                    windowParams.y += stepY;
                    break;
                }
                default:
                    break;
            }
            // Example: x = 10 with stepX 3 toward the left goes 7, 4, 1 and then -2, which is
            // clamped to 0. From then on it stays at the edge for the remaining steps.
            if (windowParams.x < 0) {
                windowParams.x = 0;
            } else if (windowParams.x + widgetView.getWidth() > screenSize.x) {
                windowParams.x = screenSize.x - widgetView.getWidth();
            }
            if (windowParams.y < 0) {
                windowParams.y = 0;
            } else if (windowParams.y + widgetView.getHeight() > screenSize.y) {
                windowParams.y = screenSize.y - widgetView.getHeight();
            }
            stepCount++;

            if (decorView != null) {
                windowManager.updateViewLayout(decorView, windowParams);
            }
        }
    }

    /**
     * A Timer whose task repeatedly posts snap-step messages; it cancels itself once the handler
     * has counted 200 steps.
     */
    class EdgeSnapTimer extends Timer {
        final private int period = 200;
        private TimerTask task;

        EdgeSnapTimer(final Handler handler, final int direction) {
            // Resets the shared step counter before any step of this snap runs.
            stepCount = 0;
            int stepX = 0, stepY = 0;

            if (direction == DOCK_TOP_RIGHT) {
                int distanceX = screenSize.x - windowParams.x + windowParams.width;
                int distanceY = windowParams.y > 0 ? windowParams.y : 0;
                // The step size is distance/200 plus one when that quotient is positive, otherwise
                // 1, so 200 steps cover at least the distance. Example: distance 450 gives 450/200
                // = 2, so the step is 3 and 200 steps move 600.
                stepX = (distanceX / period) > 0 ? (distanceX / period) + 1 : 1;
                stepY = (distanceY / period) > 0 ? (distanceY / period) + 1 : 1;
            } else if (direction == DOCK_TOP_LEFT) {
                int distanceX = windowParams.x > 0 ? windowParams.x : 0;
                int distanceY = windowParams.y > 0 ? windowParams.y : 0;
                stepX = (distanceX / period) > 0 ? (distanceX / period) + 1 : 1;
                stepY = (distanceY / period) > 0 ? (distanceY / period) + 1 : 1;
            } else if (direction == DOCK_BOTTOM_RIGHT) {
                int distanceX = windowParams.x > 0 ? windowParams.x : 0;
                int distanceY = screenSize.y - windowParams.y + windowParams.height;
                stepX = (distanceX / period) > 0 ? (distanceX / period) + 1 : 1;
                stepY = (distanceY / period) > 0 ? (distanceY / period) + 1 : 1;
            } else if (direction == DOCK_BOTTOM_LEFT) {
                int distanceX = windowParams.x > 0 ? windowParams.x : 0;
                int distanceY = screenSize.y - windowParams.y + windowParams.height;
                stepX = (distanceX / period) > 0 ? (distanceX / period) + 1 : 1;
                stepY = (distanceY / period) > 0 ? (distanceY / period) + 1 : 1;
            } else {
                // An unknown direction leaves task null.
                return;
            }
            final int sx = stepX;
            final int sy = stepY;
            this.task = new TimerTask() {
                @Override
                public void run() {
                    // Set on every run so touches stay blocked until the counter reaches the
                    // period and the flag is cleared.
                    autoMoving = true;
                    Message message = new Message();
                    message.what = direction;
                    message.arg1 = sx;
                    message.arg2 = sy;
                    handler.sendMessage(message);

                    // stepCount is incremented on the handler's thread, so the timer may post a
                    // few extra messages before it sees the count reach 200. Those extra steps are
                    // held at the screen edge by the clamp.
                    if (stepCount >= period) {
                        EdgeSnapTimer.this.cancel();
                        autoMoving = false;
                    }
                }
            };
        }

        public void start() {
            // Runs the task immediately and then every 1 ms on the timer's own thread.
            this.schedule(this.task, 0, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When RecordManager does not handle this result, the recording flag is cleared so the
        // next tap tries to start again.
        if (!RecordManager.handleActivityResult(requestCode, resultCode, data)) {
            recording = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
