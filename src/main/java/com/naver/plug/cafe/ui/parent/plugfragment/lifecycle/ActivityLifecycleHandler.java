/*
 * Reacts to the host activity's lifecycle by initialising or tearing down the SDK and its live
 * alarms, and relays activity and permission results onto the EventBus. Resume, pause and destroy
 * do nothing without an SDK session, while onCreate uses the absence of a session to decide to
 * initialise.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.alarm.LiveAlarmController;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.main.MainFragmentController;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultHelper.ActivityResultEvent;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResults.PermissionResultEvent;
import com.naver.plug.cafe.util.event.EventBus;

import java.lang.ref.WeakReference;

public class ActivityLifecycleHandler implements LifecycleListener {

    /**
     * A weak reference, so the handler does not keep the activity from being garbage collected;
     * get() may return null once it has been.
     */
    private WeakReference<Activity> activity;

    public ActivityLifecycleHandler(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onCreate() {
        // With no session yet, the SDK is initialised from this activity; otherwise, live alarms
        // are registered for it.
        if (GlinkSdk.getSession() == null) {
            GlinkSdk.init(activity.get());
        } else {
            LiveAlarmController.registerForActivity(activity.get());
        }
    }

    @Override
    public void onResume() {
        if (GlinkSdk.getSession() != null) {

            // collapseMainView(false) is called only when the floating widget is showing, the SDK
            // is running and the main view reports as collapsed.
            if (WidgetFloatingLayout.isVisibleNow() && GlinkSdk.isRunning()) {
                if (MainFragmentController.isCollapsed()) {
                    MainFragmentController.collapseMainView(false);
                }
            }
            LiveAlarmController.refreshLiveStatus();
        }
    }

    @Override
    public void onPause() {
        if (GlinkSdk.getSession() == null) return;
        LiveAlarmController.pauseAlarm(false);
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onDestroy() {
        // Nothing is torn down if the activity has already been collected or no session exists.
        // Alarms are paused with true and all unregistered before the SDK is stopped.
        if (activity == null || activity.get() == null) return;
        if (GlinkSdk.getSession() == null) return;
        LiveAlarmController.pauseAlarm(true);
        LiveAlarmController.unregisterAll();
        if (GlinkSdk.isRunning()) {
            GlinkSdk.stop(activity.get(), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The event's last constructor argument is passed as null.
        EventBus.post(new ActivityResultEvent(requestCode, resultCode, data, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EventBus.post(new PermissionResultEvent(requestCode, permissions, grantResults));
    }
}
