/*
 * Groups one listener-registry interface for each Activity lifecycle callback, plus activity
 * results and permission results. Every interface has the same three parts: add a hook of the
 * matching ActivityLifecycleHook type, remove it, and a notify method that carries that event's
 * arguments. The outer class has no members of its own and serves only as a namespace for these
 * interfaces.
 */
package com.taltevel.helper.expand;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.expand.hook.ActivityLifecycleHook;

/**
 * @Title: ActivityLifecycleObservable.java
 * @Package com.taltevel.helper.expand
 */
public class ActivityLifecycleObservable {
	public interface ActivityCreate{
		void addActivityCreate(ActivityLifecycleHook.ActivityCreateHook hook);
		void removeActivityCreate(ActivityLifecycleHook.ActivityCreateHook hook);
		void notifyActivityCreate(Activity activity);
	}
	public interface ActivityDestroy{
		void addActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook hook);
		void removeActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook hook);
		void notifyActivityDestroy(Activity activity);
	}
	/**
	 * The notify method receives only the Intent, not the Activity, so hooks cannot tell from this
	 * call which Activity got it.
	 */
	public interface ActivityNewIntent{
		void addActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook hook);
		void removeActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook hook);
		void notifyActivityNewIntent(Intent intent);
	}
	public interface ActivityPause{
		void addActivityPause(ActivityLifecycleHook.ActivityPauseHook hook);
		void removeActivityPause(ActivityLifecycleHook.ActivityPauseHook hook);
		void notifyActivityPause(Activity activity);
	}
	public interface ActivityRestart{
		void addActivityRestart(ActivityLifecycleHook.ActivityRestartHook hook);
		void removeActivityRestart(ActivityLifecycleHook.ActivityRestartHook hook);
		void notifyActivityRestart(Activity activity);
	}
	/**
	 * Carries the same three values as Activity.onActivityResult: request code, result code and
	 * the optional data Intent.
	 */
	public interface ActivityResult{
		void addActivityResult(ActivityLifecycleHook.ActivityResultHook hook);
		void removeActivityResult(ActivityLifecycleHook.ActivityResultHook hook);
		void notifyActivityResult(int requestCode, int resultCode, Intent data);
	}
	public interface ActivityResume{
		void addActivityResume(ActivityLifecycleHook.ActivityResumeHook hook);
		void removeActivityResume(ActivityLifecycleHook.ActivityResumeHook hook);
		void notifyActivityResume(Activity activity);
	}
	public interface ActivityStart{
		void addActivityStart(ActivityLifecycleHook.ActivityStartHook hook);
		void removeActivityStart(ActivityLifecycleHook.ActivityStartHook hook);
		void notifyActivityStart(Activity activity);
	}
	public interface ActivityStop{
		void addActivityStop(ActivityLifecycleHook.ActivityStopHook hook);
		void removeActivityStop(ActivityLifecycleHook.ActivityStopHook hook);
		void notifyActivityStop(Activity activity);
	}
	/**
	 * Mirrors onRequestPermissionsResult: entry i of grantResults is the outcome for entry i of
	 * permissions.
	 */
	public interface RequestPermissionsResult {
		void addRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook hook);
		void removeRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook hook);
		void notifyRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}
}
