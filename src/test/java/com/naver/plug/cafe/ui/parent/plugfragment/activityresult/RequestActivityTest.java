/*
 * Checks RequestActivity, the relay used when a result or a permission is asked for without a host
 * activity. ActivityResultHelper starts RequestActivity from the application context. That
 * activity then makes the real request and posts the answer on EventBus before finishing. Results
 * subscribes to both event types. Each test unregisters it in finally, so a failed assertion does
 * not leave a subscriber on the shared bus.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.naver.plug.cafe.util.event.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Without a host activity, results and permission answers come back on the event bus. */
@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest {

	public static class Results {
		final List<Object> events = new ArrayList<>();

		@Subscribe
		public void onResult(ActivityResultHelper.ActivityResultEvent event) {
			events.add(event);
		}

		@Subscribe
		public void onPermission(ActivityResults.PermissionResultEvent event) {
			events.add(event);
		}
	}

	@Test
	public void anActivityResultAskedForOutsideAnActivityComesBackOnTheBus() {
		Application app = RuntimeEnvironment.getApplication();
		Results results = new Results();
		EventBus.register(results);
		try {
			Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
			// Passing the application rather than an activity makes the helper start
			// RequestActivity. That intent is built into a real activity, which then asks for the
			// pick with the same request code 7.
			ActivityResultHelper.startActivityForResult(app, pick, 7);
			Intent started = shadowOf(app).getNextStartedActivity();
			RequestActivity activity = Robolectric.buildActivity(RequestActivity.class, started).setup().get();

			ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			assertEquals(7, asked.requestCode);
			Intent picked = new Intent().setData(Uri.parse("content://media/external/images/1"));
			// This plays the picker's answer back. The activity posts one event with code 7,
			// RESULT_OK and the very same data Intent, and then finishes.
			shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, picked);

			assertEquals(1, results.events.size());
			ActivityResultHelper.ActivityResultEvent event = (ActivityResultHelper.ActivityResultEvent) results.events.get(0);
			assertEquals(7, event.requestCode);
			assertEquals(Activity.RESULT_OK, event.resultCode);
			assertSame(picked, event.data);
			assertTrue(activity.isFinishing());
		} finally {
			EventBus.unregister(results);
		}
	}

	@Test
	public void aPermissionRequestAnswersOnTheBus() {
		Results results = new Results();
		EventBus.register(results);
		try {
			// as PermissionHelper asks in separate-activity mode
			Intent i = new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class);
			// The bundle carries the permissions and request code 3 under these keys. It travels
			// as an extra named like the intent's action.
			Bundle b = new Bundle();
			String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
			b.putStringArray("BUNDLE_REQ_PERMISSION", permissions);
			b.putInt("BUNDLE_REQ_CODE", 3);
			i.putExtra("REQ_PERMISSON", b);
			i.setAction("REQ_PERMISSON");
			RequestActivity activity = Robolectric.buildActivity(RequestActivity.class, i).setup().get();

			// The activity has asked for the same permissions with code 3. Calling
			// onRequestPermissionsResult directly stands in for the system's answer.
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			assertEquals(3, request.requestCode);
			assertArrayEquals(permissions, request.requestedPermissions);
			activity.onRequestPermissionsResult(3, permissions, new int[] {PackageManager.PERMISSION_GRANTED});

			// The grant comes back on the bus with code 3 and the grant results in order, and the
			// activity finishes.
			ActivityResults.PermissionResultEvent event = (ActivityResults.PermissionResultEvent) results.events.get(0);
			assertEquals(3, event.requestCode);
			assertEquals(PackageManager.PERMISSION_GRANTED, event.grantResults[0]);
			assertTrue(activity.isFinishing());
		} finally {
			EventBus.unregister(results);
		}
	}
}
