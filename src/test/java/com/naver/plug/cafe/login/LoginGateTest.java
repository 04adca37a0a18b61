package com.naver.plug.cafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.CommunityServer;

/** An action that needs a member asks first, signs in, then goes on. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

	/**
	 * Idles the main looper first because the dialog is shown by posted work. Fails if the latest
	 * dialog is not showing.
	 */
	private static Dialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper between sleeps so that callbacks posted
	 * there run. It then asserts the exact count, so a surplus result fails too. LoginHelperTest
	 * uses it as well.
	 */
	static void waitFor(List<Boolean> results, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (results.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(count, results.size());
	}

	@Test
	public void asksThenSignsInAndGoesOnOnlyWhenConfirmed() throws InterruptedException {
		Request.setBaseUrl(CommunityServer.start());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlinkSdk.init(activity);
		// Starts signed out, so the first start has to ask.
		LoginHelper.getInstance().logout(activity);
		List<Boolean> results = new ArrayList<>();

		LoginHelper.getInstance().builder(activity, results::add).setMessage("Log in to like this article?", null).start();
		Dialog declined = shownDialog();
		assertEquals("Log in to like this article?", ((TextView) declined.findViewById(R.id.dialog_message)).getText().toString());
		declined.findViewById(R.id.dialog_cancel).performClick();
		waitFor(results, 1);
		// Declining reports false and leaves the member signed out.
		assertFalse(LoginHelper.getInstance().isLogin(activity));

		LoginHelper.getInstance().builder(activity, results::add).setMessage("Log in to like this article?", null).start();
		shownDialog().findViewById(R.id.dialog_confirm).performClick();
		waitFor(results, 2);
		assertTrue(LoginHelper.getInstance().isLogin(activity));

		// signed in: no question, the action goes on at once
		Dialog last = ShadowDialog.getLatestDialog();
		LoginHelper.getInstance().builder(activity, results::add).setMessage("Log in to like this article?", null).start();
		shadowOf(Looper.getMainLooper()).idle();
		// No new dialog appeared: the latest is still the one from before this start.
		assertSame(last, ShadowDialog.getLatestDialog());
		// Declining gave false, confirming gave true, and a start while signed in gave true
		// without asking.
		assertEquals(Arrays.asList(false, true, true), results);
	}
}
