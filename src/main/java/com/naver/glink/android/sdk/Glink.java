package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.MotionEvent;

import com.naver.plug.cafe.ui.floating.FloatingButtonHelper;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.main.MainFragmentController;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.LifecycleFragment;
import com.naver.plug.cafe.ui.record.RecordConfig;
import com.naver.plug.cafe.ui.record.RecordSettingDialog;
import com.naver.plug.cafe.ui.record.RecordWidgetFragment;

/**
 * The community library's public entry points for the host game.
 */
public class Glink {
    /** Answers a sign-in request. */
    public interface OnLoggedInListener {
        void onLoggedIn(boolean loggedIn);
    }

    /** Opens the community window at its home tab over the host activity (expands it when collapsed). */
    public static void startHome(Context context) {
        // start comes first so the session and the lifecycle fragment exist before the window is
        // shown.
        start(context);
        MainFragmentController.show(context, StartTo.home());
        // Marked running only after show has been called.
        GlinkSdk.setRunning(true);
    }

    /** Shows the floating widget that opens the community. */
    public static void startWidget(final Activity activity) {
        start(activity);
        WidgetFloatingLayout.showWidget(activity);
        // Each call replaces the widget's listener, so a click opens home on the activity of the
        // latest call.
        WidgetFloatingLayout.setListener(new FloatingTouches() {
            @Override
            public void onClick(MotionEvent event, int x, int y) {
                startHome(activity);
            }
        });
    }

    /**
     * Asks for the record settings, then shows the floating record button that records the screen
     * with them (a tap starts, the next tap stops and saves).
     */
    public static void startRecord(final Activity activity) {
        start(activity);
        RecordSettingDialog settings = RecordSettingDialog.newInstance();
        settings.setListener(new RecordSettingDialog.RecordSettingListener() {
            @Override
            public void onSettingConfirmed(RecordConfig config) {
                RecordWidgetFragment widget = RecordWidgetFragment.newInstance(config);
                // The base listener: every callback, the click included, does nothing here.
                widget.setListener(new FloatingTouches());
                widget.show(activity.getFragmentManager(), GlinkSdk.RECORD_WIDGET_TAG);
            }
        });
        // Only the settings dialog shows now; the record button appears once a config is
        // confirmed.
        settings.show(activity.getFragmentManager(), "record-setting-fragment");
    }

    /** A floating button's touches: the button itself drags and snaps; a click does what a subclass says. */
    private static class FloatingTouches implements FloatingButtonHelper.FloatingListener {
        @Override
        public void onLongPress() {
        }

        @Override
        public void onTouchMove(MotionEvent event) {
        }

        @Override
        public void onTouchUp(MotionEvent event) {
        }

        @Override
        public void onClick(MotionEvent event, int x, int y) {
        }
    }

    /**
     * Starts the SDK on this host activity, again when the host activity is a new one, and adds the
     * fragment that hands the activity's lifecycle and results on to the SDK.
     */
    private static void start(Context context) {
        // Init again when there is no session yet or the host activity changed; the reference is
        // weak, so a collected activity also counts as changed. A non-activity context never
        // starts a session.
        if (context instanceof Activity && (GlinkSdk.getSession() == null || GlinkSdk.getActivity() != context)) {
            GlinkSdk.init((Activity) context);
        }
        if (context instanceof Activity) {
            FragmentManager fragments = ((Activity) context).getFragmentManager();
            // The tag check keeps one lifecycle fragment per activity across repeated starts.
            // commitNow adds it at once, before the caller goes on to show anything.
            if (fragments.findFragmentByTag("plug.sdk.lifecycle") == null) {
                fragments.beginTransaction().add(LifecycleFragment.newInstance(), "plug.sdk.lifecycle").commitNow();
            }
        }
    }
}
