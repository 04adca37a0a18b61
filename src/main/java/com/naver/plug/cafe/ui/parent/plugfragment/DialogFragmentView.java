package com.naver.plug.cafe.ui.parent.plugfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSdk;

/**
 * A FragmentView shown in its own dialog window. dismiss() and cancel() remove it from
 * PlugFragmentManager, which closes the window.
 */
public abstract class DialogFragmentView extends FragmentView implements DialogInterface {
	protected Dialog dialog;

	public DialogFragmentView(Context context) {
		super(context);
	}

	public Dialog getPlugDialog() {
		return dialog;
	}

	/**
	 * Adjusts the window's parameters before it is shown; the defaults fill the screen.
	 */
	protected void initWindowParams(WindowManager.LayoutParams layoutParams) {}

	public WindowManager.LayoutParams getWindowParam() {
		// Null until the window is made.
		return dialog == null ? null : dialog.getWindow().getAttributes();
	}

	public void updateWindowSize(int width, int height) {
		// Has no effect until the window is made.
		if (dialog == null) return;
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = width;
		params.height = height;
		dialog.getWindow().setAttributes(params);
	}

	public void show() {
		show(null);
	}

	public void show(String tag) {
		// The window is made and shown by the manager when the transaction is committed.
		PlugFragmentManager.getInstance().beginTransaction().add(this, tag).commit();
	}

	@Override
	public void dismiss() {
		PlugFragmentManager.getInstance().remove(this);
	}

	@Override
	public void cancel() {
		// Cancelling removes the view exactly as dismissing does.
		dismiss();
	}

	/**
	 * Called once the window is closed.
	 */
	public void onDismiss(DialogInterface dialog) {}

	/**
	 * A tap on this view outside content dismisses the dialog.
	 */
	public void setCanceledOnTouchOutside(boolean cancel, View content) {
		if (content != null) {
			// A clickable content view takes its own taps, so only taps outside it reach this
			// view's listener.
			content.setClickable(true);
		}
		setOnClickListener(cancel ? v -> cancel() : null);
	}

	/**
	 * true hides the window, false shows it again.
	 */
	public void setDialogVisible(boolean hidden) {
		if (dialog != null) {
			dialog.getWindow().getDecorView().setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * Called once when the view is destroyed.
	 */
	public void releaseImageEdit() {}

	/**
	 * Makes the window and sets its parameters; runs before the create hooks.
	 */
	void createWindow() {
		// A window needs an activity: a view made with the application context opens on the host
		// activity.
		Context context = getContext() instanceof Activity || GlinkSdk.getActivity() == null
				? getContext() : GlinkSdk.getActivity();
		// not a floating dialog theme, which would force its own size on the window
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Cancelling the window, as with the back key, goes through the manager so the view is
		// removed as well.
		dialog.setOnCancelListener(d -> cancel());
		Window window = dialog.getWindow();
		// the theme is applied to the window here, so the parameters below stay
		window.getDecorView();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The area behind is dimmed to half brightness.
		params.dimAmount = 0.5f;
		// Subclasses change the filled-screen defaults here, before they are applied to the
		// window.
		initWindowParams(params);
		window.setAttributes(params);
	}

	void showWindow() {
		// a view shown again (the comment input) leaves the window it was in before
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Focusable in touch mode so that requestFocus succeeds even while the device is in touch
		// mode.
		setFocusableInTouchMode(true);
		dialog.show();
		requestFocus();
	}

	void closeWindow() {
		if (dialog != null) {
			// From here on, a cancel of the closing window no longer reaches cancel().
			dialog.setOnCancelListener(null);
			dialog.dismiss();
			// This view is passed, not the Dialog.
			onDismiss(this);
		}
	}
}
