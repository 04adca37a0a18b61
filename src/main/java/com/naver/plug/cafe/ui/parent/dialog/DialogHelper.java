/*
 * Wraps a dialog so setupView can make its window transparent, undimmed and sized to its content,
 * and clear the given view's background.
 */
package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Fits a dialog's window to the view it shows: transparent, undimmed, wrapping the view.
 */
public class DialogHelper {
	private final Dialog dialog;

	private DialogHelper(Dialog dialog) {
		this.dialog = dialog;
	}

	public static DialogHelper from(Dialog dialog) {
		return new DialogHelper(dialog);
	}

	public void setupView(View view) {
		// Returns early on a null dialog or window, so from may be given a null dialog.
		if (dialog == null || dialog.getWindow() == null) return;
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		view.setBackgroundColor(Color.TRANSPARENT);
	}
}
