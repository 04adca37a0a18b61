/*
 * Sets the overlay's window opacity from a seek bar and, while the overlay is below full opacity,
 * passes touches and generic motion on the plug view through to the host activity.
 * bindOpacityControl first calls updateOverlay. It then either hides the bar or wires the bar
 * listener and four plug view listeners. Each progress change calls updateOverlay again, which
 * recomputes alpha, enables the plug view only below the maximum, and clears or dims the
 * background. OpacityLayoutListener writes screenLocation, and forwardTouchEvent reads it to shift
 * injected events into screen coordinates. The context passed in is cast to Activity, so it must
 * be one.
 */
package com.naver.plug.cafe.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.configure.DisplayConfig;
import com.naver.plug.cafe.ui.widget.TransparentGlinkLayout;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.RecentBoardStore;

/**
 * 투명도 조절 막대와 터치 이벤트 전달을 제어한다.
 */
class MainPresenter {
    private static final Logger logger = Logger.getLogger(MainPresenter.class.getSimpleName());

    private final View rootView;
    private final View plugView;
    private final SeekBar opacitySeekBar;
    private final ViewGroup touchLayout;
    private final TransparentGlinkLayout glinkLayout;
    /**
     * Screen position of the plug view, rewritten on every layout change by OpacityLayoutListener;
     * until the first layout it stays at (0,0), and forwardTouchEvent then applies no offset.
     */
    final Point screenLocation = new Point();

    MainPresenter(View rootView) {
        this.rootView = rootView;
        plugView = rootView.findViewById(R.id.plug_view);
        opacitySeekBar = (SeekBar) rootView.findViewById(R.id.transparent_seekbar);
        touchLayout = (ViewGroup) rootView.findViewById(R.id.glink_touch_layout);
        glinkLayout = (TransparentGlinkLayout) rootView.findViewById(R.id.transparent_glink);
    }

    /**
     * Opacity control needs all three conditions; if any one fails, bindOpacityControl hides the
     * bar and returns.
     */
    private boolean isOpacityEnabled(Context context) {
        return RecentBoardStore.isEnabled(context)
                && GlinkSdk.isReady()
                && !GlinkSdk.isBlocked(context);
    }

    void bindOpacityControl(final Context context, DisplayConfig displayConfig) {
        // Runs before the enabled check, so alpha, plug view state and background follow the bar's
        // current progress even when the bar ends up hidden.
        updateOverlay(context);
        if (!isOpacityEnabled(context)) {
            // 투명도 조절을 사용할 수 없으면 조절 막대를 숨긴다.
            opacitySeekBar.setVisibility(View.INVISIBLE);
            return;
        }

        // 투명도 조절 막대를 표시한다
        touchLayout.setEnabled(false);
        touchLayout.setClickable(false);
        touchLayout.setLongClickable(false);
        opacitySeekBar.setVisibility(View.VISIBLE);
        GlinkSdk.getTheme().applyTint(opacitySeekBar);
        displayConfig.setViewSize(opacitySeekBar, -1, 37);
        Drawable thumb = createThumbDrawable(context, displayConfig);
        // The thumb is null when loading or scaling failed; the default thumb and offset are then
        // kept.
        if (thumb != null) {
            opacitySeekBar.setThumb(thumb);
            opacitySeekBar.setThumbOffset(displayConfig.scale(8));
        }

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 진행값이 10 아래로 내려가지 않게 한다.
                seekBar.setProgress(Math.max(progress, 10));
                updateOverlay(context);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        // plugView가 터치 이벤트를 받을 수 있도록 설정한다
        plugView.setOnClickListener(NoOpClickListener.getInstance());
        plugView.addOnLayoutChangeListener(OpacityLayoutListener.create(this));
        // The same activity is used by both forwarding listeners; a non-Activity context fails
        // here with ClassCastException.
        Activity activity = (Activity) context;
        plugView.setOnGenericMotionListener(OpacityGenericMotionListener.create(this, activity));
        plugView.setOnTouchListener(OpacityTouchListener.create(this, activity));
    }

    void forwardGenericMotion(Activity activity, MotionEvent event) {
        // Focus gain is reported to the activity before the event is dispatched to it directly,
        // with no coordinate change.
        activity.onWindowFocusChanged(true);
        activity.dispatchGenericMotionEvent(event);
    }

    void forwardTouchEvent(Activity activity, MotionEvent event) {
        activity.onWindowFocusChanged(true);
        // On API 19 and up, a shifted copy is injected into the activity window; on 17 and 18 the
        // original is dispatched unshifted; below 17 nothing is forwarded.
        if (Build.VERSION.SDK_INT >= 19) {
            // The copy keeps the listener's own event unmodified. Example: with the view at
            // (0,120), a touch at (50,30) is injected at (50,150).
            MotionEvent e = MotionEvent.obtain(event);
            if (screenLocation != null && (screenLocation.x != 0 || screenLocation.y != 0)) {
                e.offsetLocation(screenLocation.x, screenLocation.y);
            }
            activity.getWindow().injectInputEvent(e);
        } else if (Build.VERSION.SDK_INT >= 17) {
            activity.dispatchTouchEvent(event);
        }
    }

    private void updateOverlay(Context context) {
        ((Activity) context).onWindowFocusChanged(true);
        glinkLayout.setWindowAlpha(getWindowAlpha());
        plugView.setEnabled(canAdjustOpacity());
        plugView.setClickable(canAdjustOpacity());
        // At full progress the plug view is disabled and the background is dimmed to half black;
        // below full it is transparent (color 0).
        rootView.setBackgroundColor(canAdjustOpacity() ? 0 :
                ContextCompat.getColor(context, R.color.black2_opacity_50));
    }

    private boolean canAdjustOpacity() {
        // True only below the maximum; at the maximum the overlay is opaque and touches are no
        // longer passed through.
        return opacitySeekBar.getProgress() < opacitySeekBar.getMax();
    }

    private int getWindowAlpha() {
        // Multiplying before dividing keeps integer precision: progress 50 of 100 gives 127, where
        // 50 / 100 * 255 would give 0.
        return opacitySeekBar.getProgress() * 255 / opacitySeekBar.getMax();
    }

    private Drawable createThumbDrawable(Context context, DisplayConfig displayConfig) {
        Drawable thumb = null;
        try {
            // A resource that is not a BitmapDrawable throws here; the exception is logged and
            // null is returned.
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.cf_btn_opacity_normal)).getBitmap();
            bitmap = Bitmap.createScaledBitmap(bitmap, displayConfig.scale(31), displayConfig.scale(37), true);
            thumb = new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            logger.log(e);
        }
        return thumb;
    }
}
