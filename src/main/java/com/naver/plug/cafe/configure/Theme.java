package com.naver.plug.cafe.configure;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The community's one colour (the settings' primaryColor) applied to buttons, tabs and icons.
 */
public class Theme {
    /**
     * Grey of unchecked buttons.
     */
    private static final int INACTIVE_COLOR = 0xFF8E8E93;
    /**
     * The first matching state set wins. The empty set matches every state, so it must stay last;
     * checked takes the first colour.
     */
    private static final int[][] CHECKED_STATES = {{android.R.attr.state_checked}, {}};

    public final int primaryColor;

    public Theme(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    /** A filled button in the primary colour with white text. */
    public void applyButtonColor(View button) {
        if (button == null) return;
        button.setBackground(rounded(primaryColor, true, 4));
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(Color.WHITE);
        }
    }

    /**
     * A radio or tab button: primary text when checked, grey otherwise; filled also fills the
     * checked background.
     */
    public void applyButtonTheme(CompoundButton button, boolean filled) {
        if (button == null) return;
        // Checked text is white when filled, primary otherwise; unchecked text is INACTIVE_COLOR.
        button.setTextColor(new ColorStateList(CHECKED_STATES, new int[]{filled ? Color.WHITE : primaryColor, INACTIVE_COLOR}));
        if (filled) {
            // Unchecked buttons get a transparent background tint.
            button.setBackgroundTintList(new ColorStateList(CHECKED_STATES, new int[]{primaryColor, Color.TRANSPARENT}));
        }
    }

    /** Tints one view: an icon, a progress/seek bar, a compound button or a text. */
    public void applyTint(View view) {
        // Order matters: a SeekBar is a ProgressBar and a CompoundButton is a TextView, so the
        // narrower types are tested first. A null view does nothing.
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        } else if (view instanceof ProgressBar) {
            ColorStateList tint = ColorStateList.valueOf(primaryColor);
            ((ProgressBar) view).setProgressTintList(tint);
            // A SeekBar also gets its thumb tinted.
            if (view instanceof SeekBar) {
                ((SeekBar) view).setThumbTintList(tint);
            }
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonTintList(ColorStateList.valueOf(primaryColor));
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(primaryColor);
        } else if (view != null) {
            view.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
        }
    }

    /** The drawable, tinted in the primary colour, as the view's image (or background). */
    public void setThemedDrawable(View view, int drawableRes) {
        if (view == null) return;
        Drawable drawable = view.getContext().getDrawable(drawableRes);
        if (drawable == null) return;
        // mutate() keeps the tint from reaching other users of the same resource drawable.
        drawable = drawable.mutate();
        drawable.setTint(primaryColor);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /** A list's highlight (its selector) in a light primary colour. */
    public void applyListTheme(View list) {
        if (list == null) return;
        // Keeps the primary's RGB and sets alpha to 0x14 (20 of 255, about 8%): 0xFF2196F3 gives
        // 0x142196F3. Radius 0 gives square corners.
        list.setBackground(rounded((primaryColor & 0x00FFFFFF) | 0x14000000, true, 0));
    }

    /** A rounded background: filled in the primary colour, or a primary outline; radius in dp. */
    public void applyThemeBackground(View view, boolean filled, int cornerRadiusDp) {
        if (view == null) return;
        float density = view.getResources().getDisplayMetrics().density;
        // Converts the radius from dp to pixels: 8 dp at density 2.5 gives 20 px.
        view.setBackground(rounded(primaryColor, filled, cornerRadiusDp * density));
    }

    private static GradientDrawable rounded(int color, boolean filled, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (filled) {
            drawable.setColor(color);
        } else {
            // The outline is 2 px wide, not scaled by density.
            drawable.setStroke(2, color);
        }
        return drawable;
    }
}
