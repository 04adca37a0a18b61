/*
 * Builds a StateListDrawable in code from up to four optional drawables, each set through a
 * chained setter and added by build.
 */
package com.naver.plug.cafe.selector;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Selector Drawable을 state별로 build 할 수 있다.
 * selector를 따로 xml 정의할 필요없이, Java code내에서 간단히 작성가능.
 */
public class StateDrawableBuilder {
    private static final int[] SELECTED_STATE = new int[]{android.R.attr.state_selected};
    private static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};
    private static final int[] ENABLED_STATE = new int[]{android.R.attr.state_enabled};
    private static final int[] DISABLED_STATE = new int[]{-android.R.attr.state_enabled};

    private Drawable selectedDrawable;
    private Drawable pressedDrawable;
    private Drawable enabledDrawable;
    private Drawable disabledDrawable;

    public StateDrawableBuilder setEnabledDrawable(Drawable drawable) {
        this.enabledDrawable = drawable;
        return this;
    }

    public StateDrawableBuilder setPressedDrawable(Drawable drawable) {
        this.pressedDrawable = drawable;
        return this;
    }

    public StateDrawableBuilder setSelectedDrawable(Drawable drawable) {
        this.selectedDrawable = drawable;
        return this;
    }

    public StateDrawableBuilder setDisabledDrawable(Drawable drawable) {
        disabledDrawable = drawable;
        return this;
    }

    public StateListDrawable build() {
        StateListDrawable drawable = new StateListDrawable();

        // StateListDrawable uses the first entry whose states match, so this order sets priority:
        // a view both selected and pressed shows the selected drawable, and pressed beats enabled.
        if (null != this.selectedDrawable) {
            drawable.addState(SELECTED_STATE, this.selectedDrawable);
        }
        if (null != this.pressedDrawable) {
            drawable.addState(PRESSED_STATE, pressedDrawable);
        }
        if (null != this.enabledDrawable) {
            drawable.addState(ENABLED_STATE, this.enabledDrawable);
        }
        // The negated attribute matches only a view that is not enabled; unset drawables are
        // skipped, so with none set an empty StateListDrawable is returned.
        if (null != this.disabledDrawable) {
            drawable.addState(DISABLED_STATE, disabledDrawable);
        }

        return drawable;
    }
}
