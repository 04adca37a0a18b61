package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.naver.glink.android.sdk.GlinkSdk;

/**
 * Starts an activity for a result on behalf of a plug view. The result comes back as an
 * ActivityResultEvent on the event bus.
 */
public class ActivityResultHelper {

	/**
	 * In embedded mode the request goes through the "plug.sdk.lifecycle" fragment of the host
	 * activity; in separate-activity mode through RequestActivity.
	 */
	public static void startActivityForResult(Context context, Intent intent, int requestCode) {
		// In embedded mode the context must be the host Activity. With no lifecycle fragment,
		// nothing is started and no result event is posted.
		if (!GlinkSdk.isSeparateActivityMode(context)) {
			Fragment f = ((Activity) context).getFragmentManager().findFragmentByTag("plug.sdk.lifecycle");
			if (f != null) {
				f.startActivityForResult(intent, requestCode);
			}
		} else {
			// The request code travels in the intent and comes back in the posted event.
			context.startActivity(RequestActivity.forResult(context, intent, requestCode));
		}
	}

	public static class ActivityResultEvent {
		public final int requestCode;
		public final int resultCode;
		public final Intent data;
		public final Object extra;

		public ActivityResultEvent(int requestCode, int resultCode, Intent data, Object extra) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
			this.extra = extra;
		}
	}
}
