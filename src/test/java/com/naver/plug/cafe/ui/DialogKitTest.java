package com.naver.plug.cafe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.util.event.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dialogs of the plug UI, shown on PlugFragmentManager and answered by clicks. */
@RunWith(RobolectricTestRunner.class)
public class DialogKitTest {
	private Activity activity;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlinkSdk.init(activity);
	}

	/**
	 * Records each callback in arrival order. The dismiss override calls super first, so the
	 * default dismiss handling still runs.
	 */
	private AlertDialogFragmentView.DialogListener recorder() {
		return new AlertDialogFragmentView.DialogListener() {
			@Override
			public void onPositive(DialogInterface dialog, int which) {
				calls.add("positive");
			}

			@Override
			public void onNegative(DialogInterface dialog, int which) {
				calls.add("negative");
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				calls.add("cancel");
			}

			@Override
			public void dispatchDismiss(DialogInterface dialog) {
				super.dispatchDismiss(dialog);
				calls.add("dismiss");
			}
		};
	}

	private static Dialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void confirmReportsTheButtonClickedAndCloses() {
		AlertDialogFragmentView.confirm(activity, "Leave the cafe?").setListener(recorder()).show();
		Dialog dialog = shownDialog();

		assertEquals("Leave the cafe?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		TextView cancel = dialog.findViewById(R.id.dialog_cancel);
		assertEquals("Cancel", cancel.getText().toString());
		TextView confirm = dialog.findViewById(R.id.dialog_confirm);
		assertEquals("OK", confirm.getText().toString());
		confirm.performClick();

		// Confirm reports positive, then dismiss, and closes the dialog.
		assertEquals(Arrays.asList("positive", "dismiss"), calls);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void messageHasOnlyConfirmAndATapOutsideCancels() {
		AlertDialogFragmentView.message(activity, "Saved").setListener(recorder()).show();
		Dialog dialog = shownDialog();

		// A message dialog has no cancel button.
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
		ViewGroup content = dialog.findViewById(android.R.id.content);
		// The first child of the content frame lies around the dialog's box, so clicking it stands
		// for a tap outside. That cancels, then dismisses.
		content.getChildAt(0).performClick();

		assertEquals(Arrays.asList("cancel", "dismiss"), calls);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void permissionDialogShowsTitleAndOneLinePerMessage() {
		// Three messages, the middle one empty.
		PermissionDialogFragmentView.newBuilder(activity, "Photos need storage.", "", "Allow it in settings.")
				.setTitle("Storage").setListener(recorder()).show();
		Dialog dialog = shownDialog();

		assertEquals("Storage", ((TextView) dialog.findViewById(R.id.dialog_title_text)).getText().toString());
		// The empty message gets no line, so two lines remain.
		assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.dialog_message_layout)).getChildCount());
		dialog.findViewById(R.id.dialog_confirm).performClick();

		assertEquals(Arrays.asList("positive", "dismiss"), calls);
		assertFalse(dialog.isShowing());
	}

	/**
	 * Collects item clicks posted on the event bus while registered.
	 */
	public static class ItemClicks {
		final List<ItemsDialogFragmentView.ItemClickEvent> events = new ArrayList<>();

		@Subscribe
		public void onItemClick(ItemsDialogFragmentView.ItemClickEvent event) {
			events.add(event);
		}
	}

	@Test
	public void itemsPostTheRowClickedUnderTheDialogTagAndActionsRunTheirOwn() {
		ItemClicks clicks = new ItemClicks();
		EventBus.register(clicks);
		try {
			ItemsDialogFragmentView.showItems(activity, "CHANNELS_DIALOG_TAG", "Channels", Arrays.asList("English", "Deutsch"));
			Dialog dialog = shownDialog();
			assertEquals("Channels", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
			ListView list = dialog.findViewById(R.id.item_dialog_list);
			// The list has no row views until populateItems lays them out, and the item click
			// needs them.
			shadowOf(list).populateItems();
			shadowOf(list).performItemClick(1);

			assertEquals(1, clicks.events.size());
			assertEquals("CHANNELS_DIALOG_TAG", clicks.events.get(0).tag);
			assertEquals(1, clicks.events.get(0).position);
			assertEquals("Deutsch", clicks.events.get(0).itemText);
			assertFalse(dialog.isShowing());

			ItemsDialogFragmentView.showActions(activity, null,
					Arrays.asList(Pair.<String, Runnable>create("Delete", () -> calls.add("delete"))), -1);
			Dialog actions = shownDialog();
			assertEquals(View.GONE, actions.findViewById(R.id.title_layout).getVisibility());
			ListView actionList = actions.findViewById(R.id.item_dialog_list);
			shadowOf(actionList).populateItems();
			shadowOf(actionList).performItemClick(0);

			assertEquals(Arrays.asList("delete"), calls);
			// An action runs its own Runnable and posts no item click, so the count stays at one.
			assertEquals(1, clicks.events.size());
			assertFalse(actions.isShowing());
		} finally {
			// Unregistered in finally so a failing assertion does not leave it subscribed.
			EventBus.unregister(clicks);
		}
	}
}
