package com.naver.plug.cafe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.TestSessions;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.CommunityServer;

/**
 * The community window over a host activity, against a freshly seeded community stand-in server,
 * and the means to find, click and type in the views of its windows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public abstract class CommunityWindowTest {
    protected ActivityController<Activity> hostController;
    protected Activity host;

    @Before
    public void openWindow() {
        // Every test gets a freshly started server, so data one test changes never reaches
        // another.
        Request.setBaseUrl(CommunityServer.start());
        hostController = Robolectric.buildActivity(Activity.class).setup();
        host = hostController.get();
        Glink.startHome(host);
        settle();
    }

    @After
    public void closeWindow() {
        // The base URL and authorization are set through static calls. They are reset here so the
        // next test does not inherit them.
        GlinkSdk.stop(host, false);
        settle();
        CommunityServer.stop();
        Request.setBaseUrl(null);
        Request.setAuthorization(null);
    }

    /** Signs in as a seeded member ("keeper", "visitor"). */
    protected void signInAs(String memberId) {
        TestSessions.signInAs(host, memberId);
    }

    /** Opens a tab by clicking its button in the tab bar (tabs in TabManager's order). */
    protected void clickTab(int indexFromEnd) {
        // Counted from the end: 0 is the last child, 1 the one before it.
        ViewGroup tabs = (ViewGroup) view(R.id.tabs_view);
        click(tabs.getChildAt(tabs.getChildCount() - 1 - indexFromEnd));
    }

    /** Picks an entry of the popup menu the last click opened. */
    protected static void chooseMenuItem(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        // Calling the listener directly would ignore visibility, so a hidden item fails here with
        // its title.
        assertTrue(item.getTitle() + " is hidden", item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        settle();
    }

    /**
     * Ten rounds of 100 ms of looper time and a 10 ms real sleep. That is about 1 s for delayed
     * posts and 100 ms of real time for background requests to post their results.
     */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
    }

    /**
     * Polls for up to 10 s of real time, and on timeout lists every text on screen. Settles once
     * more after the condition holds so follow-up posted work finishes.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; on screen: " + screenTexts());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        settle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts shown in every window, for failure messages. */
    protected static String screenTexts() {
        // The predicate always answers false, so find visits every shown view just to collect
        // texts. " |" starts each window.
        StringBuilder texts = new StringBuilder();
        for (View window : windows()) {
            texts.append(" |");
            find(window, v -> {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                    texts.append(" [").append(((TextView) v).getText()).append("]");
                }
                return false;
            });
        }
        return texts.toString();
    }

    /** The root views of every window on screen, the topmost last. */
    @SuppressWarnings("unchecked")
    protected static List<View> windows() {
        try {
            // Every window root, dialogs and popups included, is read from WindowManagerGlobal's
            // private mViews field. It is copied so windows opening or closing do not change the
            // list in use.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown view that matches, in the topmost window that has one; null if none. */
    protected static View find(Predicate<View> match) {
        List<View> windows = windows();
        // Searches from the end of the list, the topmost window, so a dialog wins over the same id
        // in the window under it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Predicate<View> match) {
        // A hidden view hides its whole subtree. A view is tested before its children, and
        // children are tried last first.
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View findText(String text) {
        return find(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    protected static View findId(int id) {
        return find(v -> v.getId() == id);
    }

    /** The shown view with that text, waiting for it to appear (scrolling the lists on screen to it). */
    protected static View text(String text) {
        // Each poll tries the visible rows first and only then scrolls the lists.
        waitUntil("\"" + text + "\" on screen", () -> findText(text) != null || scrollListsTo(text));
        return findText(text);
    }

    /** Scrolls each list on screen, row by row, until a row shows the text. */
    private static boolean scrollListsTo(String text) {
        List<View> lists = new ArrayList<>();
        find(v -> {
            if (v instanceof ListView) lists.add(v);
            return false;
        });
        for (View view : lists) {
            ListView list = (ListView) view;
            // The adapter is rechecked every step because it may be replaced or change size while
            // scrolling. The 20 ms of looper time lays out the selected row before the search. On
            // a match the list stays scrolled there.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (findText(text) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown view with that id, waiting for it to appear. */
    protected static View view(int id) {
        waitUntil("view " + id + " on screen", () -> findId(id) != null);
        return findId(id);
    }

    /** The shown view with that id in the list row (or window) that also shows the text. */
    protected static View inRow(String rowText, int id) {
        // Brings the row's text on screen first, scrolling if needed.
        text(rowText);
        return find(v -> {
            if (v.getId() != id) return false;
            View row = v;
            // Climbs to the child directly under an AdapterView, which is the row. Outside a list
            // it climbs to the window root. The id only counts if that row also shows exactly the
            // text.
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            return find(row, t -> t instanceof TextView && rowText.equals(((TextView) t).getText().toString())) != null;
        });
    }

    protected static String textOf(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks the view, or the list row it is in when only the row listens. */
    protected static void click(View view) {
        assertNotNull(view);
        assertTrue("not shown: " + view, view.isShown());
        View row = view;
        // Climbs to the nearest ancestor that listens, without leaving the list row.
        while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // Nothing up to the row listens, so the click goes through the list as an item click at
        // the row's position. Otherwise the original view is clicked, even when an ancestor was
        // the one found listening.
        if (!row.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    protected static void clickText(String text) {
        click(text(text));
    }

    protected static void type(int editId, String text) {
        EditText edit = (EditText) view(editId);
        edit.requestFocus();
        edit.setText(text);
        settle();
    }

    /**
     * Answers the photo picker that the screen opened (straight from the host activity, or through
     * the library's RequestActivity) with a picture file of that colour.
     */
    protected void pickPhoto(int color, int width, int height) {
        pickPhoto(host, color, width, height);
        settle();
    }

    /** Answers the photo picker that this host activity's screen opened (also the example's user). */
    public static void pickPhoto(Activity host, int color, int width, int height) {
        // The colour is part of the file name, so pictures of different colours do not overwrite
        // each other. PNG is lossless, so the quality of 100 has no effect.
        File picture = new File(host.getCacheDir(), "picked-" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Intent picked = new Intent().setData(Uri.fromFile(picture));
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        Activity asker = host;
        // If the host's next started-for-result activity is not a pick, the screen went through
        // RequestActivity. It is built from the intent it was started with, and its own pick
        // request is taken.
        if (asked == null || !Intent.ACTION_PICK.equals(asked.intent.getAction())) {
            Intent started = asked != null ? asked.intent : shadowOf(host).getNextStartedActivity();
            asker = Robolectric.buildActivity(RequestActivity.class, started).setup().get();
            asked = shadowOf(asker).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        // The result goes to whichever activity asked for the pick.
        shadowOf(asker).receiveResult(asked.intent, Activity.RESULT_OK, picked);
    }

    /** The error of a request the server refuses (made by the test itself). */
    protected static com.naver.plug.core.api.PlugError requestFailure(String path) {
        // Null when the server answers with a response instead of an error.
        Object outcome = outcome(new Request<>(Request.GET, path, null, Response.class));
        return outcome instanceof com.naver.plug.core.api.PlugError ? (com.naver.plug.core.api.PlugError) outcome : null;
    }

    /** A request made by the test itself (setting the server up or reading it back). */
    protected static <T extends Response> T request(int method, String path, Map<String, String> params, Class<T> type) {
        return success(new Request<>(method, path, params, type));
    }

    /** The response of a request the test makes itself; the server must not refuse it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Response> T success(Request<T> request) {
        Object outcome = outcome(request);
        if (outcome instanceof com.naver.plug.core.api.PlugError) {
            fail(request.getUrl() + ": " + outcome);
        }
        // Unchecked: the outcome holds whatever the listener got for this request's type.
        return (T) outcome;
    }

    /** The response or the error of a request. */
    private static <T extends Response> Object outcome(Request<T> request) {
        List<Object> outcome = new ArrayList<>();
        // Runs with the application as context, so it works without the host window.
        request.execute(org.robolectric.RuntimeEnvironment.getApplication(), new RequestListener<T>() {
            @Override
            public void onSuccess(T response) {
                outcome.add(response);
            }

            @Override
            public void onFailure(com.naver.plug.core.api.PlugError error) {
                outcome.add(error);
            }
        });
        waitUntil(request.getUrl() + " answered", () -> !outcome.isEmpty());
        // Only the first answer is returned.
        return outcome.get(0);
    }
}
