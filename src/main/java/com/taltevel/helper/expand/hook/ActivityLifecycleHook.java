/*
 * Single-method callback interfaces, one per activity lifecycle event plus activity results,
 * permission results and new intents, grouped under one class so an implementer can pick only the
 * events it needs.
 */
package com.taltevel.helper.expand.hook;

import android.app.Activity;
import android.content.Intent;

public class ActivityLifecycleHook {

    public static interface ActivityCreateHook {
        public void onCreate(Activity activity);
    }

    public static interface ActivityRestartHook {
        public void onRestart(Activity activity);
    }

    public static interface ActivityStartHook {
        public void onStart(Activity activity);
    }

    public static interface ActivityResumeHook {
        public void onResume(Activity activity);
    }

    public static interface ActivityPauseHook {
        public void onPause(Activity activity);
    }

    public static interface ActivityStopHook {
        public void onStop(Activity activity);
    }

    public static interface ActivityDestroyHook {
        public void onDestroy(Activity activity);
    }

    /**
     * Unlike the lifecycle hooks above, this and the two interfaces below receive no Activity,
     * only the arguments of the event itself.
     */
    public static interface ActivityResultHook {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static interface RequestPermissionsResultHook {
        public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions,
                                               int[] grantResults);
    }

    public static interface ActivityNewIntentHook {
        public void onNewIntent(Intent intent);
    }
}
