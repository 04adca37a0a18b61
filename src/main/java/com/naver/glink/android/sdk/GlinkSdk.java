package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.naver.plug.cafe.configure.CommunityConfig;
import com.naver.plug.cafe.configure.DisplayConfig;
import com.naver.plug.cafe.configure.Theme;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.request.Request;

import java.lang.ref.WeakReference;

/**
 * The SDK's state inside the host game: the session started on the host activity, the settings
 * (assets/glink.properties), the display sizes and the theme, and the product mode the screens
 * ask for.
 */
public class GlinkSdk {
    /**
     * Bound to the main looper so runOnUiThread can hand work from any thread to the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Opaque ARGB default, used when the settings give no primaryColor.
     */
    private static final int DEFAULT_PRIMARY_COLOR = 0xFF00C73C;
    /** The floating record button's tag in the host activity's fragments. */
    static final String RECORD_WIDGET_TAG = "record-widget-fragment";

    private static Context context;
    /**
     * Weak, so the SDK never keeps a destroyed activity; get() then returns null.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static Session session;
    private static CommunityConfig config;
    private static DisplayConfig displayConfig;
    private static Theme theme;
    private static boolean running;
    /**
     * UNSPECIFIED until init records what the host asked for.
     */
    private static int hostOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private static int userNo;

    /** The SDK started on a host activity; null until {@link #init}. */
    public static class Session {
        private boolean floatingEnabled;
        private boolean live;

        /** The signed-in member, null when signed out. */
        public String getUserId() {
            // An empty stored id means signed out and becomes null.
            String loginId = LoginPreferences.getLoginId(context);
            return loginId.isEmpty() ? null : loginId;
        }
    }

    /** Posted when the main window collapses. */
    public static class CollapsedEvent {
    }

    /** Posted when the screens must lay themselves out again (rotation, restored state). */
    public static class ViewRefreshEvent {
    }

    public static void init(Activity hostActivity) {
        // The application context is kept so the static fields don't hold the activity.
        context = hostActivity.getApplicationContext();
        activity = new WeakReference<>(hostActivity);
        config = new CommunityConfig(context);
        displayConfig = new DisplayConfig(context);
        String color = config.value("primaryColor", "");
        // Color.parseColor throws IllegalArgumentException on a value it can't read, so a
        // malformed primaryColor makes init fail.
        theme = new Theme(color.isEmpty() ? DEFAULT_PRIMARY_COLOR : Color.parseColor(color));
        // Recorded here, before any applyOrientation, so restoreHost returns to the host's own
        // orientation.
        hostOrientation = hostActivity.getRequestedOrientation();
        // The stored token is attached before any request is sent.
        Request.setAuthorization(LoginPreferences.getToken(context));
        // The session is set last: isReady and getSession turn non-null only once everything above
        // is set.
        session = new Session();
    }

    public static Session getSession() {
        return session;
    }

    /** The community window is open (shown or collapsed). */
    public static boolean isRunning() {
        return running;
    }

    static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public static boolean isReady() {
        return session != null;
    }

    /** The window can't be drawn over this context (no activity, or it is finishing). */
    public static boolean isBlocked(Context context) {
        return !(context instanceof Activity) || ((Activity) context).isFinishing();
    }

    public static void stop(Context context) {
        // A non-activity context falls back to the remembered host, which may be null.
        stop(context instanceof Activity ? (Activity) context : getActivity(), true);
    }

    /**
     * Closes the community window, every screen over it and the floating widget; notifyHost tells
     * the host through GlinkCallbacks.
     */
    public static void stop(Activity hostActivity, boolean notifyHost) {
        // Cleared first, so isRunning is already false while the windows close.
        running = false;
        WidgetFloatingLayout.createDialog();
        // the community window closes, with everything opened over it
        PlugFragmentManager windows = PlugFragmentManager.getInstance();
        // Pops only when something is stacked; an empty stack has nothing to pop.
        if (windows.getBackStackEntryCount() > 0) {
            windows.popBackStack(windows.getBackStackNames().get(0));
        }
        if (notifyHost) {
            GlinkCallbacks.notifySdkStopped();
        }
    }

    /** Takes down the floating record button that the record flow put over the host activity. */
    public static void removeBroadcastingLayout(Activity hostActivity) {
        // The record flow shows a DialogFragment under this tag; nothing found means nothing to
        // dismiss.
        DialogFragment widget = (DialogFragment) hostActivity.getFragmentManager().findFragmentByTag(RECORD_WIDGET_TAG);
        if (widget != null) {
            // dismissAllowingStateLoss also works after the activity saved its state.
            widget.dismissAllowingStateLoss();
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread it runs at once, before returning; from any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /** The screens were restored from saved state: they lay themselves out again. */
    public static void onRestoreInstance(Context context) {
        EventBus.post(new ViewRefreshEvent());
    }

    /**
     * Only ever turns floating on.
     */
    public static void setFloatingEnabled(Session session) {
        if (session != null) {
            session.floatingEnabled = true;
        }
    }

    /**
     * Without a session the value is dropped, and isLive stays false.
     */
    public static void setLive(Context context, boolean live) {
        if (session != null) {
            session.live = live;
        }
    }

    /** Whether the community's live is on (as setLive last stored it). */
    public static boolean isLive(Context context) {
        return session != null && session.live;
    }

    public static int getUserNo() {
        return userNo;
    }

    public static void userNo(int userNo) {
        GlinkSdk.userNo = userNo;
    }

    public static Context getContext() {
        return context;
    }

    /** The host activity the SDK runs on. */
    public static Activity getActivity() {
        return activity.get();
    }

    public static String getString(int resId) {
        // Needs init first: context is null before it.
        return context.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static CommunityConfig getConfig() {
        return config;
    }

    public static DisplayConfig getDisplayConfig() {
        return displayConfig.update();
    }

    public static Theme getTheme() {
        return theme;
    }

    /** Lounge (moot) product instead of the cafe, or a lounge chosen as the channel. */
    public static boolean isMootMode() {
        // A lounge number of -1 means no lounge is chosen.
        return config.isMoot() || config.getLoungeNo() != -1;
    }

    public static boolean isCafe() {
        return !isMootMode();
    }

    /** The global product (Plug), against the domestic one (Glink). */
    public static boolean isPlug() {
        return config.flag("global");
    }

    public static boolean isDomestic() {
        return !isPlug();
    }

    public static boolean isReleaseMode() {
        // A missing environment counts as release; any value other than the three modes matches
        // none of them.
        return "release".equals(config.value("environment", "release"));
    }

    public static boolean isStageMode() {
        return "stage".equals(config.value("environment", "release"));
    }

    public static boolean isDevelopmentMode() {
        return "development".equals(config.value("environment", "release"));
    }

    /** Runs as an SDK inside a host game (its own realtime client) rather than as the app. */
    public static boolean isSdkMode() {
        return config.flag("sdk");
    }

    /** Permissions and results go through a separate RequestActivity when there is no activity. */
    public static boolean isSeparateActivityMode(Context context) {
        return !(context instanceof Activity);
    }

    public static boolean isMenuSelectable() {
        return config.flag("menuSelectable");
    }

    public static boolean isMainBannerFixed() {
        return config.flag("mainBannerFixed");
    }

    public static boolean shouldKeepListPosition() {
        return config.flag("keepListPosition");
    }

    /** Dialogs take a share of the screen width (large screens) instead of the dialog width. */
    public static boolean usesRelativeWidth() {
        return isLargeScreen();
    }

    /** A dialog hides itself while an activity it started (a picker) is on top. */
    public static boolean shouldToggleDialogVisibility(Context context) {
        return !isSeparateActivityMode(context);
    }

    public static boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLargeScreen() {
        // The smallest side is at least 600dp, so the answer is the same in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isRotationSupported() {
        return !isOrientationLocked();
    }

    /** The settings fix the window's orientation (orientation=landscape or portrait). */
    public static boolean isOrientationLocked() {
        // Any non-empty value locks; applyOrientation reads only "portrait" as portrait and every
        // other value as landscape.
        return !config.value("orientation", "").isEmpty();
    }

    /**
     * Sets the host activity to the settings' orientation, or back to the host's own when
     * restoreHost; the screens then lay themselves out again.
     */
    public static void applyOrientation(Context context, boolean restoreHost) {
        Activity host = context instanceof Activity ? (Activity) context : getActivity();
        // Without a host nothing happens, not even the refresh event.
        if (host == null) return;
        if (restoreHost) {
            host.setRequestedOrientation(hostOrientation);
        } else if (isOrientationLocked()) {
            host.setRequestedOrientation("portrait".equals(config.value("orientation", ""))
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Posted even when neither branch changed the orientation.
        EventBus.post(new ViewRefreshEvent());
    }

    /**
     * Unlike applyOrientation, this posts no refresh event and does nothing once the activity is
     * gone.
     */
    public static void restoreOrientation(int orientation) {
        Activity host = getActivity();
        if (host != null) {
            host.setRequestedOrientation(orientation);
        }
    }

    /** The orientation the host activity asked for before the SDK started. */
    public static int getHostOrientation() {
        return hostOrientation;
    }
}
