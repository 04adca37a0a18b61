/*
 * Shows a dialog with an optional title, any number of message paragraphs and a single confirm
 * button, reporting the press and the dismissal to an AlertDialogFragmentView.DialogListener. A
 * builder collects the title, messages and listener, and the private constructor stores them in
 * the arguments Bundle. bindViews then turns each non-empty message into its own TextView inside
 * the message layout. Unlike AlertDialogFragmentView, dismissal here reports only dispatchDismiss,
 * never onCancel.
 */
package com.naver.plug.cafe.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;

public class PermissionDialogFragmentView extends DialogFragmentView {
	private static final String ARG_MESSAGE = "com.naver.glink.ARG_MESSAGE";
	private static final String ARG_TITLE = "com.naver.glink.ARG_TITLE";
	private static final String ARG_POSITIVE_NAME = "com.naver.glink.ARG_POSITIVE_NAME";
	private AlertDialogFragmentView.DialogListener listener;

	private PermissionDialogFragmentView(Context context, String title, String[] messages, String positiveName,
										 final AlertDialogFragmentView.DialogListener listener) {
		super(context);

		Bundle args = new Bundle();
		// The whole array is stored so that each entry can become its own paragraph; null and
		// empty entries are skipped in bindViews.
		args.putStringArray(ARG_MESSAGE, messages);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_POSITIVE_NAME, positiveName);
		setArguments(args);
		setAlertDialogListener(listener);
	}

	public static PermissionDialogBuilder newBuilder(Context context, String... message) {
		return new PermissionDialogBuilder(context, message);
	}

	public void setAlertDialogListener(AlertDialogFragmentView.DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.alert_permission_dialog, null, false);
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
		// Same width rule as the alert dialog, for example 864 px on a 1080 px display that is not
		// a large screen, or 540 px on one that is.
		double dialogWidth = size.x * ratio;
		View dialogLayout = view.findViewById(R.id.dialog_layout);
		dialogLayout.getLayoutParams().width = (int) dialogWidth;
		setCanceledOnTouchOutside(true, dialogLayout);
		bindViews(view);
	}

	protected void bindViews(View view) {
		String[] messages = getArguments().getStringArray(ARG_MESSAGE);
		String title = getArguments().getString(ARG_TITLE);
		String positiveName = getArguments().getString(ARG_POSITIVE_NAME);

		ViewGroup dialogMessageLayout = (ViewGroup) view.findViewById(R.id.dialog_message_layout);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);

		View titleLayout = view.findViewById(R.id.dialog_title_layout);
		TextView titleTextView = (TextView) view.findViewById(R.id.dialog_title_text);
		if (!TextUtils.isEmpty(title)) {
			titleLayout.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

		// Example: {"first", "", "second"} adds two TextViews in that order, the empty entry being
		// skipped; a null array adds none.
		if (messages != null) {
			for (final String message : messages) {
				if (!TextUtils.isEmpty(message)) {
					TextView messageTextView = createDialog();
					setMessageText(messageTextView, message);
					dialogMessageLayout.addView(messageTextView);
				}
			}
		}

		// Only a positive button exists, and the builder always fills in the confirm text as its
		// label.
		if (!TextUtils.isEmpty(positiveName)) {
			confirm.setText(positiveName);
			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSafeClick(View v) {
					if (listener != null) {
						listener.onClick(PermissionDialogFragmentView.this, DialogInterface.BUTTON_POSITIVE);
					}
					// No clicked flag is kept, and onDismiss never reports onCancel for
					// this dialog.
					dismiss();
				}
			});
		} else {
			confirm.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes one message TextView, not a dialog: wrap-content size, margins of 20, 15, 15 and 5 dp
	 * (left, top, right, bottom), black1 text color and 15 dp text.
	 */
	private TextView createDialog() {
		TextView messageTv = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);

		params.setMargins(DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(5));
		messageTv.setLayoutParams(params);
		messageTv.setTextColor(getResources().getColor(R.color.black1));
		// The unit is pixels because dpToPx has already converted the size; the default sp unit
		// would scale it a second time.
		messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(15));

		return messageTv;
	}

	private void setMessageText(TextView textView, String messages) {
		// Newlines become <br> because Html.fromHtml ignores raw line breaks; any other HTML in
		// the message is also rendered as markup.
		String messagesWithBr = messages.replaceAll("\n", "<br>");
		textView.setText(Html.fromHtml(messagesWithBr));
	}

	@Override
	public void onDismiss(DialogInterface dialogListener) {
		super.onDismiss(dialogListener);
		// Only dispatchDismiss is sent; a press of the confirm button has already been reported
		// through onClick before dismiss().
		if (listener != null) {
			listener.dispatchDismiss(dialogListener);
		}
	}

	public static class PermissionDialogBuilder extends AlertDialogFragmentView.DialogBuilder<PermissionDialogBuilder, PermissionDialogFragmentView> {
		protected String[] messages;
		protected String title;

		/**
		 * Messages may be null or empty, in which case bindViews shows no paragraphs.
		 */
		private PermissionDialogBuilder(Context context, String... messages) {
			super(context);
			this.messages = messages;
		}

		public PermissionDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public PermissionDialogBuilder setMessages(String... messages) {
			this.messages = messages;
			return this;
		}

		@Override
		public PermissionDialogBuilder withMessages(String[] messages) {
			return this.setMessages(messages);
		}

		public PermissionDialogFragmentView create() {
			// The positive label is always the confirm text, since this builder has no setter for
			// it.
			return new PermissionDialogFragmentView(context, title, messages, AlertDialogFragmentView.createDialog(), listener);
		}

		@Override
		public PermissionDialogFragmentView build() {
			return create();
		}
	}
}
