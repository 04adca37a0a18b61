/*
 * Builds the dialog with a back-key hook, keeps the fragment registered on the event bus between
 * onStart and onStop, and gives subclasses helpers to fill or place the window. The helpers do
 * nothing while no dialog or window exists.
 */
package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.naver.plug.cafe.util.event.EventBus;

/**
 * Base of the plug's platform dialogs: a window without a title whose back key goes to
 * onDialogBackPressed.
 */
public class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Routes the back key to onDialogBackPressed, which dismisses by default; subclasses
		// override that hook.
		Dialog dialog = new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				onDialogBackPressed();
			}
		};
		// Must come before any content is set on the dialog, as requestWindowFeature requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/** A dialog receives the bus's events while it is started. */
	@Override
	public void onStart() {
		super.onStart();
		EventBus.register(this);
	}

	@Override
	public void onStop() {
		// Unregistered before super.onStop so no event arrives once the fragment is stopping.
		EventBus.unregister(this);
		super.onStop();
	}

	public void onDialogBackPressed() {
		dismiss();
	}

	protected void setFullScreen() {
		Window window = getWindow();
		if (window == null) return;
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	protected void setWindowBounds(int x, int y, int width, int height) {
		Window window = getWindow();
		if (window == null) return;
		WindowManager.LayoutParams params = window.getAttributes();
		// Left and top gravity make x and y offsets from the top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = y;
		params.width = width;
		params.height = height;
		window.setAttributes(params);
	}

	private Window getWindow() {
		return getDialog() == null ? null : getDialog().getWindow();
	}
}
