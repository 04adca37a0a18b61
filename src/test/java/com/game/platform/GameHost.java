package com.game.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldatec.abroad.db.DBUtil;
import com.taldatec.http.HttpUtils;
import com.taldatec.sdk.pay.google.GooglePay;
import com.taltevel.helper.utils.ThreadPoolManager;
import com.taltevel.helper.utils.User;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;

/**
 * Plays the Android host for the start and the tests: opens the game activity, runs the main looper until the
 * SDK's requests and callbacks have settled, opens the activities the code starts (and drops finished ones), and
 * reads the screen.
 */
public class GameHost {
    /**
     * The top is the visible activity. The game activity at the bottom is never popped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Index into evaluated of the next answer newAnswers returns.
     */
    private int seen;
    /**
     * Each counter is how many items newNotes has already reported, so each call reports only new
     * ones.
     */
    private int toastsSeen, adjustSeen, facebookSeen, firebaseSeen, achievementsSeen;

    /** A fresh start of the game's process: the SDK singletons that outlive a test are made anew. */
    public GameHost() {
        // These static lists and singletons outlive a test in the same JVM. Without clearing them,
        // a test would see the previous test's events and objects.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        Adjust.events.clear();
        AppEventsLogger.events.clear();
        FirebaseAnalytics.events.clear();
        AchievementsClient.unlocked.clear();
        User.channelUserId = "";
        try {
            Field pay = GooglePay.class.getDeclaredField("INSTANCE");
            pay.setAccessible(true);
            // Clears the static INSTANCE field, so one test's GooglePay object does not carry into
            // the next.
            pay.set(null, null);
            for (String name : new String[]{"mContext", "mHelper"}) {
                Field field = DBUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                // The DBUtil instance is kept, but its context and helper are cleared, since they
                // belong to a previous application.
                field.set(DBUtil.getInstance(), null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field fails every test at once instead of letting state carry over.
            throw new IllegalStateException(e);
        }
    }

    /** Signs in as the device's guest through the account screen, as the player would. */
    public void loginAsGuest() {
        // Settles between steps because the account screen and the login's answers arrive
        // asynchronously.
        Platform.login();
        settle(5000);
        tap("lksea_main_guest");
        settle(5000);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            // A dialog may follow the guest tap. It is confirmed with the system's OK label.
            tap(top().getString(android.R.string.ok));
            settle(5000);
        }
    }

    /** Opens the game activity, as the launcher's routing would. */
    public AppActivity openGame() {
        // an installed app has a signing certificate (the account SDK hashes it for Facebook)
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00".getBytes())};
        // setup() drives create, start and resume, so the Platform and plugin calls in onCreate
        // run here.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        stack.push(game);
        return game.get();
    }

    public Activity top() {
        // Call only after openGame. With an empty stack, peek returns null and this throws
        // NullPointerException.
        return stack.peek().get();
    }

    /** Runs the main looper until nothing new has happened for a while (at most timeoutMillis). */
    public void settle(long timeoutMillis) {
        // Returns after more than 500 ms with no change. If the last answer came 1000 ms in, it
        // returns at about 1520 ms. It never runs past timeoutMillis.
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        int evaluated = Cocos2dxJavascriptJavaBridge.evaluated.size();
        while (System.currentTimeMillis() < end) {
            // Worker threads and OkHttp callbacks post back to the main looper, so it is idled on
            // every round.
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = followActivities();
            if (changed || Cocos2dxJavascriptJavaBridge.evaluated.size() != evaluated) {
                evaluated = Cocos2dxJavascriptJavaBridge.evaluated.size();
                quietSince = System.currentTimeMillis();
            } else if (busy()) {
                // A running request or task keeps settle waiting even when nothing visible
                // changed.
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                return;
            }
            try {
                // Gives worker and HTTP threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether an HTTP request of the SDK or a task of its worker pool is still running. */
    private static boolean busy() {
        // Assumes EXECUTOR is a ThreadPoolExecutor; any other type throws ClassCastException.
        ThreadPoolExecutor workers = (ThreadPoolExecutor) ThreadPoolManager.EXECUTOR;
        // Queued tasks count too, since getActiveCount does not include tasks that have not
        // started.
        if (workers.getActiveCount() > 0 || !workers.getQueue().isEmpty()) {
            return true;
        }
        try {
            Field client = HttpUtils.class.getDeclaredField("mClient");
            client.setAccessible(true);
            OkHttpClient http = (OkHttpClient) client.get(null);
            // A null client means no request has been made yet, which counts as idle.
            return http != null && http.dispatcher().runningCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens an activity of this app that the top one started; drops the top one once it has finished. */
    private boolean followActivities() {
        boolean changed = false;
        // Pops every finishing activity above the bottom and resumes the one it reveals.
        while (stack.size() > 1 && top().isFinishing()) {
            // Same order as Android tears down a finishing activity.
            stack.pop().pause().stop().destroy();
            stack.peek().resume();
            changed = true;
        }
        // getNextStartedActivity removes the intent, so each start is handled once. Only one start
        // is handled per call; settle's loop picks up the rest.
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(top().getPackageName())) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The current activity is paused before the new one is built, as in a real launch.
                stack.peek().pause();
                stack.push(Robolectric.buildActivity(type, next).setup());
                changed = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else if (next != null && GoogleSignInClient.ACTION_SIGN_IN.equals(next.getAction())) {
            // the Google sign-in screen answers the activity that asked, as on a device
            shadowOf(top()).receiveResult(next, Activity.RESULT_OK, new Intent());
            changed = true;
        } else if (next != null) {
            // Such a start is only logged and does not count as a change.
            System.out.println("started outside the app: " + next);
        }
        return changed;
    }

    /** The cc.* strings evaluated since the last call. */
    public String newAnswers() {
        StringBuilder answers = new StringBuilder();
        // Each answer ends with a newline. After this call, the same answers are not returned
        // again.
        while (seen < Cocos2dxJavascriptJavaBridge.evaluated.size()) {
            answers.append(Cocos2dxJavascriptJavaBridge.evaluated.get(seen++)).append('\n');
        }
        return answers.toString();
    }

    /** Taps what the player sees with this text (or tag or id name): the view itself or its nearest clickable parent. */
    public void tap(String textOrTag) {
        View view = shown(textOrTag);
        // Text inside a button is often a non-clickable TextView, so the nearest clickable parent
        // takes the click. With no clickable parent, the root is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Types this text into the field the player sees with this tag or id name. */
    public void type(String tagOrId, String text) {
        ((TextView) shown(tagOrId)).setText(text);
    }

    private View shown(String textOrTag) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        // The showing dialog is searched first, so text also present under it is found in the
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), textOrTag);
        }
        if (view == null) {
            view = find(top().getWindow().getDecorView(), textOrTag);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing shown as " + textOrTag);
        }
        return view;
    }

    private static View find(View view, String textOrTag) {
        // A hidden subtree is skipped whole, so hidden views never match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Views get IDs above 0xffffff only from app or framework resources; ids from
        // View.generateViewId stay at or below it. Views with generated ids or no id (-1) are
        // never looked up as resource names.
        if (textOrTag.equals(view.getTag())
                || view instanceof TextView && textOrTag.contentEquals(((TextView) view).getText())
                || view.getId() > 0xffffff && textOrTag.equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order. The first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), textOrTag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * What else the player and the services saw since the last call: the toasts, the events the analytics and Play
     * Games stand-ins received, and the address each shown WebView loaded.
     */
    public String newNotes() {
        StringBuilder notes = new StringBuilder();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            try {
                // The toast text is read from a private field of Robolectric's shadow. A rename
                // there throws IllegalStateException.
                Field text = ShadowToast.class.getDeclaredField("text");
                text.setAccessible(true);
                notes.append("toast: ").append(text.get(Shadow.extract(toasts.get(toastsSeen)))).append('\n');
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (; adjustSeen < Adjust.events.size(); adjustSeen++) {
            AdjustEvent event = Adjust.events.get(adjustSeen);
            // Revenue and currency are printed only when currency is set, and order and callback
            // only when set.
            notes.append("event: Adjust ").append(event.eventToken).append(event.currency == null ? "" : " " + event.revenue + " " + event.currency)
                    .append(event.orderId == null ? "" : " order " + event.orderId).append(event.callbackId == null ? "" : " callback " + event.callbackId).append('\n');
        }
        for (; facebookSeen < AppEventsLogger.events.size(); facebookSeen++) {
            notes.append("event: Facebook ").append(AppEventsLogger.events.get(facebookSeen)).append('\n');
        }
        for (; firebaseSeen < FirebaseAnalytics.events.size(); firebaseSeen++) {
            notes.append("event: Firebase ").append(FirebaseAnalytics.events.get(firebaseSeen)).append('\n');
        }
        for (; achievementsSeen < AchievementsClient.unlocked.size(); achievementsSeen++) {
            notes.append("event: Play Games unlocked ").append(AchievementsClient.unlocked.get(achievementsSeen)).append('\n');
        }
        // WebViews are listed on every call, not only new ones, and only from the top activity.
        webViews(top().getWindow().getDecorView(), notes);
        return notes.toString();
    }

    private static void webViews(View view, StringBuilder notes) {
        // isShown also requires every ancestor to be visible. A WebView's own children are not
        // searched.
        if (view instanceof WebView && view.isShown()) {
            notes.append("webview: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), notes);
            }
        }
    }

    /** The texts shown: the top activity's, then the showing dialog's. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        collect(top().getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so the result has one line per non-empty text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the top activity (and a showing dialog over it) into a PNG file. */
    public void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        // createBitmap throws on a zero size, which a decor view that was never laid out has. At
        // least 1×1 is used.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The dialog is drawn at the canvas origin, over the activity, not at its window
            // position.
            dialog.getWindow().getDecorView().draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
