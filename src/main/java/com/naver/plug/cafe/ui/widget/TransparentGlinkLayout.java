package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The community panel whose opacity the opacity bar sets.
 */
public class TransparentGlinkLayout extends FrameLayout {

	public TransparentGlinkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 0 is fully transparent, 255 opaque.
	 */
	public void setWindowAlpha(int alpha) {
		// Values outside 0..255 are clamped first. For example, 300 gives 1.0 and 128 gives about
		// 0.5.
		setAlpha(Math.max(0, Math.min(alpha, 255)) / 255f);
	}
}
