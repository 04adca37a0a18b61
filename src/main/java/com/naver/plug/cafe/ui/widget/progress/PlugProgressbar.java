/*
 * A progress bar that switches itself to indeterminate mode when built, so it spins without
 * progress values.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The plug's indeterminate loading indicator.
 */
public class PlugProgressbar extends ProgressBar {

	public PlugProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
