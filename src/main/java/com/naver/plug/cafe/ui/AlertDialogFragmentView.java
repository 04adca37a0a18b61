/*
 * Builds and shows a small alert dialog with an optional message and up to two buttons, and sends
 * button presses, cancels and dismissals to a listener. A builder collects the message, the button
 * labels and the listener. The private constructor stores the text in the arguments Bundle, and
 * bindViews later reads it back to show or hide each view. A button press calls the listener's
 * onClick, sets clicked and dismisses. onDismiss then reports onCancel only when no button was
 * pressed, followed by dispatchDismiss, and DialogListener can wrap another listener and forward
 * each callback to it first.
 */
package com.naver.plug.cafe.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.Arrays;

public class AlertDialogFragmentView extends DialogFragmentView {
	private static final String ARG_MESSAGE = "com.naver.glink.ARG_MESSAGE";
	private static final String ARG_POSITIVE_NAME = "com.naver.glink.ARG_POSITIVE_NAME";
	private static final String ARG_NEGATIVE_NAME = "com.naver.glink.ARG_NEGATIVE_NAME";
	/**
	 * Set by either button before dismiss() and read in onDismiss to tell a button press from any
	 * other dismissal; it is never reset, so it holds for the life of this instance.
	 */
	private boolean clicked;
	protected DialogListener listener;

	public AlertDialogFragmentView(Context context) {
		super(context);
	}

	/**
	 * Text goes through the arguments Bundle rather than fields, and bindViews reads it back after
	 * inflation; a null or empty name stored here later hides its button.
	 */
	private AlertDialogFragmentView(Context context, String message, String positiveName, String negativeName,
									DialogListener listener) {
		super(context);

		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_POSITIVE_NAME, positiveName);
		args.putString(ARG_NEGATIVE_NAME, negativeName);
		setArguments(args);
		setAlertDialogListener(listener);
	}

	/**
	 * Returns the localized confirm label, used as the default positive button text by both
	 * builders here and by PermissionDialogFragmentView.
	 */
	protected static String createDialog() {
		return GlinkSdk.getString(R.string.confirm);
	}

	private static String defaultCancelText() {
		return GlinkSdk.getString(R.string.cancel);
	}

	/**
	 * Null gives an empty string, which hides the message view, and a single element is returned
	 * as is; otherwise Arrays.toString is used, so {"a", "b"} becomes "[a, b]" and an empty array
	 * becomes "[]".
	 */
	protected static String joinMessages(String[] messages) {
		if (messages == null) {
			return "";
		}
		if (messages.length == 1) {
			return messages[0];
		}
		return Arrays.toString(messages);
	}

	public static ConfirmDialogBuilder confirm(Context context, String message) {
		return new ConfirmDialogBuilder(context, message);
	}

	public static MessageDialogBuilder message(Context context, String message) {
		return new MessageDialogBuilder(context, message);
	}

	public void setAlertDialogListener(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void initView(Context context) {
		super.initView(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.alert_dialog, null, false);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 가로길이 설정
		Point size = new Point();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			wm.getDefaultDisplay().getSize(size);
		}
		double ratio;
		if (GlinkSdk.isLargeScreen()) {
			ratio = 0.5;
		} else {
			ratio = 0.8;
		}
		// Example: on a 1080 px wide display this gives 540 px on large screens and 864 px
		// otherwise; if no WindowManager is returned, size stays at 0 and so does the width.
		double dialogWidth = size.x * ratio;
		View dialogLayout = view.findViewById(R.id.dialog_layout);
		dialogLayout.getLayoutParams().width = (int) dialogWidth;
		setCanceledOnTouchOutside(true, dialogLayout);
		bindViews(view);
	}

	protected void bindViews(View view) {
		// Relies on arguments having been set, as the private constructor does; the public
		// one-argument constructor sets none.
		String message = getArguments().getString(ARG_MESSAGE);
		String positiveName = getArguments().getString(ARG_POSITIVE_NAME);
		String negativeName = getArguments().getString(ARG_NEGATIVE_NAME);

		TextView messageText = (TextView) view.findViewById(R.id.dialog_message);

		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);

		// An empty or null message collapses the message view with GONE, so it takes no space.
		if (!TextUtils.isEmpty(message)) {
			messageText.setText(message);
			messageText.setVisibility(View.VISIBLE);
		} else {
			messageText.setVisibility(View.GONE);
		}

		// Each button shows only when its label is non-empty; MessageDialogBuilder passes no
		// negative label, so its dialog has a single button.
		if (!TextUtils.isEmpty(positiveName)) {
			confirm.setText(positiveName);
			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSafeClick(View v) {
					// The listener hears the press before dismiss() is called, so its onClick runs
					// while the dialog is still open.
					if (listener != null) {
						listener.onClick(AlertDialogFragmentView.this, DialogInterface.BUTTON_POSITIVE);
					}
					// clicked is set before dismiss() so that onDismiss does not also
					// report a button press as onCancel.
					clicked = true;
					dismiss();
				}
			});
		} else {
			confirm.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(negativeName)) {
			cancel.setText(negativeName);
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSafeClick(View v) {
					if (listener != null) {
						listener.onClick(AlertDialogFragmentView.this, DialogInterface.BUTTON_NEGATIVE);
					}
					clicked = true;
					dismiss();
				}
			});
		} else {
			cancel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogListener) {
		super.onDismiss(dialogListener);
		// Example: a dismissal without a button press leaves clicked false, so the listener gets
		// onCancel and then dispatchDismiss; after a button press only dispatchDismiss runs here.
		if (!clicked && listener != null) {
			listener.onCancel(dialogListener);
		}
		if (listener != null) {
			listener.dispatchDismiss(dialogListener);
		}
	}

	public static class MessageDialogBuilder extends DialogBuilder<MessageDialogBuilder, AlertDialogFragmentView> {
		protected String message;

		private MessageDialogBuilder(Context context, String message) {
			super(context);
			this.message = message;
		}

		/**
		 * Replaces the constructor's message with the joined varargs; calling with no arguments
		 * passes an empty array and gives "[]".
		 */
		public MessageDialogBuilder setMessage(String... message) {
			this.message = joinMessages(message);
			return this;
		}

		@Override
		public MessageDialogBuilder withMessages(String[] messages) {
			return this.setMessage(messages);
		}

		public AlertDialogFragmentView create() {
			// The positive label is always the default confirm text and the negative label is
			// null, which bindViews treats as hidden.
			return new AlertDialogFragmentView(context, message, createDialog(), null, listener);
		}

		@Override
		public AlertDialogFragmentView build() {
			return create();
		}
	}

	public static class ConfirmDialogBuilder extends DialogBuilder<ConfirmDialogBuilder, AlertDialogFragmentView> {
		protected String message;
		protected String positiveName;
		protected String negativeName;

		private ConfirmDialogBuilder(Context context, String message) {
			super(context);
			this.message = message;
		}

		public ConfirmDialogBuilder setPositiveName(String positiveName) {
			this.positiveName = positiveName;
			return this;
		}

		public ConfirmDialogBuilder setNegativeName(String negativeName) {
			this.negativeName = negativeName;
			return this;
		}

		public ConfirmDialogBuilder setMessage(String... message) {
			this.message = joinMessages(message);
			return this;
		}

		@Override
		public ConfirmDialogBuilder withMessages(String[] messages) {
			return this.setMessage(messages);
		}

		/**
		 * Only null labels fall back to the defaults; an explicitly empty label stays empty and
		 * hides that button in bindViews.
		 */
		public AlertDialogFragmentView create() {
			return new AlertDialogFragmentView(context, message,
				(positiveName == null) ? createDialog() : positiveName,
				(negativeName == null) ? defaultCancelText() : negativeName,
				listener);
		}

		@Override
		public AlertDialogFragmentView build() {
			return create();
		}
	}

	/**
	 * Self-typed base for the builders: B is the concrete builder, so chained setters return it,
	 * and T is the dialog type that build() makes.
	 */
	public static abstract class DialogBuilder<B extends DialogBuilder<B, T>, T extends DialogFragmentView> {
		protected Context context;
		DialogListener listener;

		DialogBuilder(Context context) {
			this.context = context;
		}

		public final void show() {
			T dialog = build();
			// In the builders shown, build() creates a new dialog each time, so calling show twice
			// makes two separate dialogs.
			dialog.show((String) null);
		}

		@SuppressWarnings("unchecked")
		public final B setListener(DialogListener listener) {
			this.listener = listener;
			// The unchecked cast holds as long as each subclass passes itself as B, as every
			// builder here does.
			return (B) this;
		}

		public abstract B withMessages(String[] messages);

		public abstract T build();
	}

	/**
	 * Each callback forwards to the optional delegate first and then runs its own logic, so an
	 * override reaches the delegate only if it calls super.
	 */
	public static abstract class DialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
		private DialogListener delegate;
		/**
		 * Checked by onClick and dispatchDismiss before calling markDismissed, so together they
		 * call it at most once per listener.
		 */
		private boolean dismissed = false;

		public DialogListener() {}

		public DialogListener(DialogListener listener) {
			delegate = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (delegate != null) {
				delegate.onClick(dialog, which);
			}
			// BUTTON_POSITIVE maps to onPositive and BUTTON_NEGATIVE to onNegative; any other code
			// reaches neither.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				onPositive(dialog, which);
			}
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				onNegative(dialog, which);
			}
			if (!dismissed) {
				dismissed = true;
				markDismissed(dialog);
			}
		}

		public void onPositive(DialogInterface dialog, int which) {
			if (delegate != null) {
				delegate.onPositive(dialog, which);
			}
		}

		public void onNegative(DialogInterface dialog, int which) {
			if (delegate != null) {
				delegate.onNegative(dialog, which);
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (delegate != null) {
				delegate.onCancel(dialog);
			}
		}

		public void dispatchDismiss(DialogInterface dialog) {
			if (delegate != null) {
				delegate.dispatchDismiss(dialog);
			}
			if (!dismissed) {
				dismissed = true;
				markDismissed(dialog);
			}
		}

		/**
		 * 생성된 DialogListener에서 한번만 불려야한다
		 */
		public void markDismissed(DialogInterface dialog) {
			// Both callers in this class set dismissed just before calling, so this method's own
			// forwarding runs only when it is called directly.
			if (dismissed) {
				return;
			}
			if (delegate != null) {
				delegate.markDismissed(dialog);
			}
			dismissed = true;
		}
	}
}
