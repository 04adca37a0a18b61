/*
 * Runs as a short-lived relay activity: forResult builds its launch intent, onCreate either
 * requests permissions or starts the wrapped intent for a result, and the matching callback posts
 * a PermissionResultEvent or ActivityResultEvent on the event bus before finishing.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.naver.plug.cafe.util.event.EventBus;

/**
 * Activity of the separate-activity mode: asks for permissions (action "REQ_PERMISSON") or starts an
 * activity for a result, posts the answer on the event bus and finishes.
 */
public class RequestActivity extends Activity {
	/**
	 * Action names and extra keys shared by forResult and onCreate; the permission action string
	 * also serves as the key of the bundle extra.
	 */
	private static final String ACTION_PERMISSION = "REQ_PERMISSON";
	private static final String ACTION_RESULT = "REQ_RESULT";
	private static final String EXTRA_INTENT = "REQ_INTENT";
	private static final String EXTRA_CODE = "REQ_CODE";

	static Intent forResult(Context context, Intent intent, int requestCode) {
		Intent i = new Intent(context, RequestActivity.class);
		i.setAction(ACTION_RESULT);
		// started from outside an activity
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(EXTRA_INTENT, intent);
		i.putExtra(EXTRA_CODE, requestCode);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the request was already made, so it is not started a second time; its
		// answer still arrives in the callbacks below.
		if (savedInstanceState != null) return;

		Intent intent = getIntent();
		if (ACTION_PERMISSION.equals(intent.getAction())) {
			Bundle b = intent.getBundleExtra(ACTION_PERMISSION);
			requestPermissions(b.getStringArray("BUNDLE_REQ_PERMISSION"), b.getInt("BUNDLE_REQ_CODE"));
		} else if (ACTION_RESULT.equals(intent.getAction())) {
			// A missing request code becomes 0.
			startActivityForResult((Intent) intent.getParcelableExtra(EXTRA_INTENT), intent.getIntExtra(EXTRA_CODE, 0));
		} else {
			// Any other action ends the activity without posting an event.
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		EventBus.post(new ActivityResults.PermissionResultEvent(requestCode, permissions, grantResults));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extra slot is always null on this path.
		EventBus.post(new ActivityResultHelper.ActivityResultEvent(requestCode, resultCode, data, null));
		finish();
	}
}
