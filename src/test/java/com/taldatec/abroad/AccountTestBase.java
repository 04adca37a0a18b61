/*
 * Robolectric base for the account tests. Before each test it loads the lk_abroad.cfg asset,
 * starts a GameServer, opens the game through GameHost, runs Platform.initSDK and waits until the
 * script bridge has evaluated cc.initBack('success'). Only then is LKAccount.mAccountListener
 * wrapped in a Recorder, so reported and lastUser reflect callbacks after start-up while the
 * game's listener still gets each one. Tests drive screens with the tag and button-text helpers.
 * They sync through waitFor, which pumps the main looper, and waitForWorkers, which drains the
 * SDK's thread pool.
 */
package com.taldatec.abroad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.game.platform.GameHost;
import com.game.platform.Platform;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * Starts the game as the start does (the game server stand-in, the game activity, Platform.initSDK) and notes
 * what the account SDK reports to the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    protected GameServer server;
    protected Activity game;
    /**
     * Filled in startTheGame from the app's lk_abroad.cfg asset; if that asset is missing, open
     * throws and the test fails before the game starts.
     */
    protected Properties cfg = new Properties();
    /** the LKAccountListener calls, in order, e.g. "loginSuccess|name|token|thirdId|type" */
    protected final List<String> reported = new ArrayList<>();
    /**
     * Set by both login and bind success, so after a bind it holds the bound user; null until
     * either has fired in this test.
     */
    protected AccessUserInfo lastUser;

    @Before
    public void startTheGame() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("lk_abroad.cfg")) {
            cfg.load(in);
        }
        server = GameServer.start();
        game = new GameHost().openGame();
        Platform.initSDK();
        waitFor("initBack", () -> Cocos2dxJavascriptJavaBridge.evaluated.contains("cc.initBack('success')"));
        // Wraps the listener the SDK holds once init is done; callbacks delivered before this line
        // reach the game but never appear in reported.
        LKAccount.mAccountListener = new Recorder(LKAccount.mAccountListener);
    }

    /** The last answer the game's script got. */
    protected static String lastAnswer() {
        List<String> answers = Cocos2dxJavascriptJavaBridge.evaluated;
        return answers.isEmpty() ? "" : answers.get(answers.size() - 1);
    }

    /** Opens the activity that the given activity started last. */
    protected <T extends Activity> T openStarted(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // and a second call does not see the same one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // resumed with its views attached.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (replies come from the server and the SDK's workers). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each pass runs the main looper's due tasks, tests the condition, then sleeps 10 ms so
        // the server and SDK threads can post more; the 10000 ms wall-clock deadline allows at
        // most about a thousand passes before fail.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Walks the manager's list from its end, so the last-added resumed fragment wins over one
     * beneath it; gives null when none is resumed or the list is empty.
     */
    protected static Fragment shownFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isResumed()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /**
     * Waits for the type to be shown and then for the thread pool, so work the fragment queued
     * there has finished before the test touches it; the fragment is looked up again for the
     * return value.
     */
    protected static <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shownFragment(activity)));
        waitForWorkers();
        return type.cast(shownFragment(activity));
    }

    protected static View tagged(Fragment fragment, String tag) {
        View view = fragment.getView().findViewWithTag(tag);
        assertNotNull(tag, view);
        return view;
    }

    /**
     * Idles the main looper after the click so handlers it posted have run on return; work handed
     * to other threads still needs waitFor or waitForWorkers.
     */
    protected static void click(Fragment fragment, String tag) {
        tagged(fragment, tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Fragment fragment, String tag, String text) {
        ((TextView) tagged(fragment, tag)).setText(text);
    }

    /** Presses the button with this text in the dialog shown last. */
    protected static void pressInDialog(int text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View button = findByText(dialog.getWindow().getDecorView(), dialog.getContext().getString(text));
        assertNotNull("no button", button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first over the view tree, returning the first match in child order; only Button
     * instances count, so a plain TextView with the same text is passed over, and contentEquals
     * compares characters, so a styled label still matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the Google sign-in screen's answer back to the activity that asked for it, as the device does. */
    protected static void answerSignIn(Activity activity) {
        // Needs an activity started for result beforehand, else the lookup gives null and .intent
        // throws; receiveResult then delivers RESULT_OK with an empty Intent under that intent's
        // request code.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    protected int stringId(String name) {
        // getIdentifier gives 0 when the game's package has no string of that name.
        return game.getResources().getIdentifier(name, "string", game.getPackageName());
    }

    /** Waits until the SDK's worker threads (its local store) are idle. */
    protected static void waitForWorkers() {
        java.util.concurrent.ThreadPoolExecutor workers = (java.util.concurrent.ThreadPoolExecutor) com.taltevel.helper.utils.ThreadPoolManager.EXECUTOR;
        waitFor("workers", () -> workers.getActiveCount() == 0 && workers.getQueue().isEmpty());
    }

    protected void waitForReport(String prefix) {
        // Only the latest entry is checked: after loginFailed|x then loginSuccess|..., waiting for
        // "loginFailed" times out; the thread pool is drained afterwards as well.
        waitFor(prefix, () -> !reported.isEmpty() && reported.get(reported.size() - 1).startsWith(prefix));
        waitForWorkers();
    }

    /** Notes what the account SDK reports to the game, and hands it on to the game's own listener. */
    private class Recorder implements LKAccountListener {
        /**
         * Each callback records first and forwards second, so reported already holds the line when
         * the game's own handler runs; onInitFinish is forwarded without an entry.
         */
        private final LKAccountListener gameListener;

        Recorder(LKAccountListener game) {
            this.gameListener = game;
        }

        @Override
        public void onInitFinish() {
            gameListener.onInitFinish();
        }

        @Override
        public void onLoginSuccess(AccessUserInfo userInfo) {
            lastUser = userInfo;
            // Any null account, token, third id or type shows as the text null, since string
            // concatenation writes null that way.
            reported.add("loginSuccess|" + userInfo.getAccount() + "|" + userInfo.getToken() + "|" + userInfo.getThirdId() + "|" + userInfo.getAccountType());
            gameListener.onLoginSuccess(userInfo);
        }

        @Override
        public void onLoginFailed(String error) {
            reported.add("loginFailed|" + error);
            gameListener.onLoginFailed(error);
        }

        @Override
        public void onLoginCancel() {
            reported.add("loginCancel");
            gameListener.onLoginCancel();
        }

        @Override
        public void onLogoutFinsih() {
            reported.add("logout");
            gameListener.onLogoutFinsih();
        }

        @Override
        public void onQuitFinish() {
            reported.add("quit");
            gameListener.onQuitFinish();
        }

        @Override
        public void onBindSuccess(AccessUserInfo userInfo) {
            lastUser = userInfo;
            reported.add("bindSuccess|" + userInfo.getAccount() + "|" + userInfo.getToken() + "|" + userInfo.getAccountType());
            gameListener.onBindSuccess(userInfo);
        }

        @Override
        public void onBindFailed(int errorCode, String error) {
            // Only the code is kept; the message goes to the game's listener but not into
            // reported, unlike loginFailed, which records its text.
            reported.add("bindFailed|" + errorCode);
            gameListener.onBindFailed(errorCode, error);
        }
    }
}
