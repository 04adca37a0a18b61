/*
 * Declares the callbacks through which the host activity's lifecycle, memory warnings, activity
 * results and permission results are passed on to a listener.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.content.Intent;

/**
 * The host activity's lifecycle, as LifecycleFragment hands it on.
 */
public interface LifecycleListener {
	void onCreate();

	void onResume();

	void onPause();

	void onLowMemory();

	void onTrimMemory(int level);

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
