package com.naver.plug.cafe.ui.floating;

import android.view.MotionEvent;
import android.view.View;

/**
 * The floating button itself takes no touches: they go to the widget around it, which drags, snaps
 * and reports them to a FloatingListener.
 */
public class FloatingButtonHelper {

	/**
	 * With clicks, long clicks and focus off, every touch reaches the surrounding widget.
	 */
	public static void setup(View button) {
		button.setClickable(false);
		button.setLongClickable(false);
		button.setFocusable(false);
	}

	public interface FloatingListener {
		void onLongPress();

		void onTouchMove(MotionEvent event);

		void onTouchUp(MotionEvent event);

		void onClick(MotionEvent event, int x, int y);
	}
}
