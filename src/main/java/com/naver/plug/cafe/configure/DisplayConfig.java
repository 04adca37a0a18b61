package com.naver.plug.cafe.configure;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes of the community window, in pixels, from the screen the host runs on. Sizes given to
 * {@link #scale} and {@link #setViewSize} are in dp.
 */
public class DisplayConfig {
    private static final int TAB_WIDTH_DP = 60;
    private static final int TAB_HEIGHT_DP = 48;
    private static final int DIALOG_WIDTH_DP = 320;

    private final Context context;
    /**
     * Pixels per dp of the current display; update() refreshes it.
     */
    private float density;
    private final Point screenSize = new Point();

    public int tabWidth;
    public int tabHeight;
    /** Width of the plain dialogs, in pixels. */
    public double dialogWidth;

    public DisplayConfig(Context context) {
        this.context = context.getApplicationContext();
        update();
    }

    /**
     * Reads the screen again (after a rotation).
     */
    public DisplayConfig update() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenSize.set(metrics.widthPixels, metrics.heightPixels);
        tabWidth = scale(TAB_WIDTH_DP);
        tabHeight = scale(TAB_HEIGHT_DP);
        // The lesser of 320 dp and 90% of the screen width: density 3 on a 1080 px screen gives
        // min(960, 972) = 960; density 2 on a 600 px screen gives min(640, 540) = 540.
        dialogWidth = Math.min(scale(DIALOG_WIDTH_DP), screenSize.x * 0.9);
        return this;
    }

    public Point getScreenSize() {
        // A copy, so callers cannot change the stored size.
        return new Point(screenSize);
    }

    public int scale(int dp) {
        // Rounds to the nearest pixel: 48 dp at density 1.5 gives 72, 60 dp at density 1.75 gives
        // 105.
        return Math.round(dp * density);
    }

    /**
     * Sets the view's size in dp; a negative side (e.g. MATCH_PARENT) keeps what the layout says.
     */
    public void setViewSize(View view, int widthDp, int heightDp) {
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no params yet gets wrap_content on both sides before the given sides are
        // set.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so passing them leaves that side
        // unchanged.
        if (widthDp >= 0) params.width = scale(widthDp);
        if (heightDp >= 0) params.height = scale(heightDp);
        view.setLayoutParams(params);
    }
}
