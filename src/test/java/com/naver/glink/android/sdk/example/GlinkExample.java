package com.naver.glink.android.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.core.api.request.Request;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import server.CommunityServer;
import standin.ScreenCapture;

/**
 * The community library's example: starts the community stand-in server, opens a plain host
 * activity, makes the public calls named on the command line (e.g. startHome startWidget) and plays
 * the user's part (tap:text, type:, pickPhoto, grantCapture, wait:seconds, scroll:list, back, menu:text)
 * and the device's media player, prints the text on screen after each and
 * writes a screenshot to target/glink-example.png. The broadcast's clock is the main looper's
 * (StreamingFragment is instrumented), so wait:61 lets a minute of live pass at once. Run (README):
 * mvn -q test-compile exec:java -Dexec.mainClass=com.naver.glink.android.sdk.example.GlinkExample -Dexec.args="startHome"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land", shadows = ScreenCapture.Encoder.class,
        instrumentedPackages = "com.naver.plug.cafe.ui.streaming.streamer.StreamingFragment")
public class GlinkExample {
    /**
     * The system property key that carries the calls from main into the test, since JUnitCore
     * passes the test no arguments.
     */
    private static final String CALLS = "glink.example.calls";

    public static void main(String[] args) {
        // one call per argument: a text to tap may hold spaces ('tap:Lighthouse hunt' on the command line)
        System.setProperty(CALLS, String.join("\n", args));
        Result result = JUnitCore.runClasses(GlinkExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "example OK" : "example FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The server is started and its address set before the host opens, so every request goes
        // to it.
        Request.setBaseUrl(CommunityServer.start());
        Activity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // the host game holds the storage permission its manifest asks for (a record is saved there)
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Run as a plain test, without the property, the example makes startHome alone.
        String calls = System.getProperty(CALLS, "startHome").trim();
        // The number of toasts already printed, so each step prints only a toast shown during it.
        int toasts = 0;
        for (String call : calls.split("\n")) {
            if (call.startsWith("lounge:")) {
                // the channel: a lounge (its number) instead of the cafe, as a channel switch saves it
                LoginPreferences.saveLoungeNo(host, Integer.parseInt(call.substring("lounge:".length())));
                System.out.println("> lounge " + call.substring("lounge:".length()));
                continue;
            }
            if (call.startsWith("tap:")) {
                tap(call.substring("tap:".length()));
            } else if (call.startsWith("type:")) {
                // the user types into the field of that id name: type:<id name>=<text>
                String[] field = call.substring("type:".length()).split("=", 2);
                ((TextView) shownAs(field[0])).setText(field[1]);
            } else if (call.startsWith("scroll:")) {
                scroll(call.substring("scroll:".length()));
            } else if (call.startsWith("menu:")) {
                chooseMenuItem(call.substring("menu:".length()));
            } else if (call.equals("back")) {
                pressBack();
            } else if (call.equals("grantCapture")) {
                grantCapture(host);
            } else if (call.equals("pickPhoto")) {
                // the user picks a picture they took: a plain green one
                CommunityWindowTest.pickPhoto(host, Color.GREEN, 400, 200);
            } else if (call.startsWith("wait:")) {
                // the user waits: the main looper's clock (the broadcast's too) moves on that many seconds
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(call.substring("wait:".length()))));
            } else switch (call) {
                case "startHome":
                    Glink.startHome(host);
                    break;
                case "startWidget":
                    Glink.startWidget(host);
                    break;
                case "startRecord":
                    Glink.startRecord(host);
                    break;
                default:
                    throw new IllegalArgumentException("not a public call of Glink: " + call);
            }
            // Newly prepared videos make their views react on the main thread, so a second settle
            // lets that run before printing.
            settle();
            if (prepareVideos()) {
                settle();
            }
            // User actions and calls with an argument print as written; the Glink calls print as
            // the method the example made.
            System.out.println(call.contains(":") || call.equals("grantCapture") || call.equals("pickPhoto") || call.equals("back") ? "> " + call : "> Glink." + call + "(activity)");
            for (View window : windows()) {
                printTexts(window, "  ");
            }
            printVideos();
            // Where several toasts came during one step, only the latest one's text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                // a toast is no window of the app's; its text is on screen all the same
                toasts = ShadowToast.shownToastCount();
                System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
            }
        }
        // This path is relative to the working directory, which is where target/ must be.
        File screenshot = new File("target/glink-example.png");
        writeScreenshot(host, screenshot);
        System.out.println("screenshot: " + screenshot.getAbsolutePath());
    }

    /** Lets the main thread run what the calls and the answers of the server posted. */
    private static void settle() throws InterruptedException {
        // 50 rounds of idle and a 20 ms sleep, about one second of real time, so that answers
        // arriving from the server's threads are posted and run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Plays the user's tap on the shown view with this text, or the image shown from the drawable
     * of this name (an icon without a word, such as a tab's), or the view of this id name (a
     * control without either), the topmost where several are (the last window, the last child):
     * a touch down and up on the view itself where it takes clicks (a button, a radio button), its
     * clickable parent, or the list row it is in.
     */
    private static void tap(String text) throws ReflectiveOperationException {
        View view = shownAs(text);
        // The climb goes to the first ancestor that takes clicks, but stops below a list, so that
        // a row is clicked as a list item.
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // A row without its own listener is clicked through its list, with its position and item
        // id.
        if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            long now = SystemClock.uptimeMillis();
            // The touch is at the view's centre, in its own coordinates.
            float x = view.getWidth() / 2f;
            float y = view.getHeight() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /**
     * Plays the user's swipe up on the shown list or scroll view of this id name: a touch drags up
     * by its height past the touch slop (which the view takes to start the drag), so the content
     * moves one screen, then rests before it lifts (no fling).
     */
    private static void scroll(String name) throws ReflectiveOperationException {
        View view = shownAs(name);
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        float x = view.getWidth() / 2f;
        // Worked example: for a height of 300 and a slop of 8, the drag goes from y 299 to y -9, a
        // travel of 308 pixels.
        float from = view.getHeight() - 1;
        float to = from - view.getHeight() - slop;
        long down = SystemClock.uptimeMillis();
        long time = down;
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            time += 20;
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
        }
        // The 200 ms rest at the end leaves no velocity at the lift, so the list does not fling.
        time += 200;
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Picks the item with this title in the popup menu on screen, as a tap on its row does. */
    private static void chooseMenuItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Only the latest popup is looked at, and it must still be showing.
        if (popup == null || !shadowOf(popup).isShowing()) {
            throw new IllegalStateException("no popup menu shown");
        }
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden or disabled items never match, as a user could not tap them.
            if (item.isVisible() && item.isEnabled() && title.contentEquals(item.getTitle())) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new IllegalArgumentException("no item " + title + " in the popup menu");
    }

    /** Presses and releases the back key, delivered as the system delivers keys: to the focused window. */
    private static void pressBack() {
        long now = SystemClock.uptimeMillis();
        // Keys injected this way go to the focused window, so a dialog over the host receives
        // them.
        ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** The shown view with this text, drawable name or id name, in the topmost window that has one. */
    private static View shownAs(String text) throws ReflectiveOperationException {
        List<View> windows = windows();
        View view = null;
        // The windows are searched from the last added down; the first match wins.
        for (int i = windows.size() - 1; i >= 0 && view == null; i--) {
            view = find(windows.get(i), text);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing shown as " + text);
        }
        return view;
    }

    private static View find(View view, String text) throws ReflectiveOperationException {
        // A view that is not VISIBLE, with everything under it, never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view instanceof ImageView && text.equals(imageName((ImageView) view))
                || view.getId() > 0xffffff && text.equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched last first, so where views overlap, the one drawn on top is
            // found.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The name of the drawable resource the image was set from, or null. */
    private static String imageName(ImageView image) throws ReflectiveOperationException {
        // ImageView keeps the resource id in a private field; it is 0 when the image was not set
        // from a resource.
        Field resource = ImageView.class.getDeclaredField("mResource");
        resource.setAccessible(true);
        int id = resource.getInt(image);
        return id == 0 ? null : image.getResources().getResourceEntryName(id);
    }

    /** Answers the pending screen-capture request (a broadcast's or a record's) with the user's grant. */
    private static void grantCapture(Activity host) {
        // The next activity started for a result is taken as the capture request; null means none
        // is pending.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        if (request == null) {
            throw new IllegalStateException("no screen-capture request pending");
        }
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, ScreenCapture.grant());
    }

    /** The address each video view on screen was last prepared from. */
    private static final Map<VideoView, String> preparedVideos = new WeakHashMap<>();

    /**
     * The device's media player for the video views on screen (Robolectric's VideoView only keeps
     * the address it is given): it opens each new address, reads the clip's length from its movie
     * header and reports the video prepared, as a player does once it can play (or an error where
     * it finds none). True if it opened any.
     */
    private static boolean prepareVideos() throws Exception {
        boolean any = false;
        for (VideoView view : videoViews()) {
            String address = shadowOf(view).getVideoURIString();
            // An address is prepared once per view; a new address on the same view is prepared
            // again.
            if (address == null || address.equals(preparedVideos.get(view))) continue;
            preparedVideos.put(view, address);
            any = true;
            try {
                // The duration is set before onPrepared, so the listener can already read the
                // length.
                shadowOf(view).setDuration(movieLength(address));
            } catch (IOException e) {
                // what the player can't read or play it reports as an error
                MediaPlayer.OnErrorListener error = shadowOf(view).getOnErrorListener();
                if (error != null) {
                    error.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
                continue;
            }
            MediaPlayer.OnPreparedListener listener = shadowOf(view).getOnPreparedListener();
            if (listener != null) {
                listener.onPrepared(new MediaPlayer());
            }
        }
        return any;
    }

    private static void printVideos() throws ReflectiveOperationException {
        for (VideoView view : videoViews()) {
            if (view.isPlaying()) {
                System.out.println("  (video) playing " + shadowOf(view).getVideoURIString() + ", " + view.getDuration() / 1000 + " s long");
            }
        }
    }

    private static List<VideoView> videoViews() throws ReflectiveOperationException {
        List<VideoView> found = new ArrayList<>();
        for (View window : windows()) {
            collectVideoViews(window, found);
        }
        return found;
    }

    private static void collectVideoViews(View view, List<VideoView> found) {
        if (!view.isShown()) return;
        if (view instanceof VideoView) {
            found.add((VideoView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectVideoViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The length in milliseconds that the MP4 file at this address states in its movie header (mvhd). */
    private static int movieLength(String address) throws IOException {
        // The whole file is read into memory before the header is searched.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (InputStream in = new URL(address).openStream()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                file.write(buffer, 0, read);
            }
        }
        byte[] data = file.toByteArray();
        // The search starts at 4 because a box type follows its 4-byte size; the first "mvhd"
        // anywhere in the file is taken.
        for (int i = 4; i + 8 <= data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                // after the version and flags: creation and change times, the time scale, the duration
                boolean version1 = data[i + 4] == 1;
                // Worked example: version 0 has a 4-byte version and flags, then 4-byte creation
                // and change times, so the time scale is at i+16 and a 4-byte duration follows.
                // Version 1 times are 8 bytes each, giving i+24 and an 8-byte duration.
                ByteBuffer header = ByteBuffer.wrap(data, i + (version1 ? 24 : 16), version1 ? 12 : 8);
                // Masking reads the 32-bit field as unsigned.
                long timescale = header.getInt() & 0xffffffffL;
                long duration = version1 ? header.getLong() : header.getInt() & 0xffffffffL;
                // Worked example: a time scale of 600 and a duration of 3000 give 5000 ms.
                return (int) (duration * 1000 / timescale);
            }
        }
        throw new IOException("no movie header in " + address);
    }

    /** The root views of every window on screen, the host activity's first. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws ReflectiveOperationException {
        // WindowManagerGlobal and its mViews are hidden platform members, so they are reached by
        // reflection. mViews lists the root views in the order they were added, which puts the
        // host activity first.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // The list is copied, so windows added or removed while a caller walks it do not disturb
        // the walk.
        return new ArrayList<>((List<View>) views.get(instance));
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped so that only visible words are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * The screen as the display shows it. Robolectric draws no frames by itself, and a picture that
     * Glide loaded fades in over its placeholder (a 300 ms cross-fade timed from its first draw), so
     * a first frame starts the fades and the screenshot is the frame a moment later.
     */
    private static void writeScreenshot(Activity host, File file) throws Exception {
        View screen = host.getWindow().getDecorView();
        // The bitmap is the size of the host's decor view; other windows are drawn into it and
        // clipped to that size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        drawScreen(new Canvas(bitmap));
        // The wait of 500 ms is longer than the 300 ms cross-fade, so the second frame shows the
        // pictures fully faded in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The bitmap is erased first, so the first frame's pixels do not show through translucent
        // parts of the second.
        bitmap.eraseColor(Color.TRANSPARENT);
        drawScreen(new Canvas(bitmap));
        // Creates target/ if it is missing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void drawScreen(Canvas canvas) throws ReflectiveOperationException {
        for (View window : windows()) {
            // Windows that were never laid out have no size and are skipped.
            if (window.getWidth() == 0 || window.getHeight() == 0) continue;
            int[] location = new int[2];
            window.getLocationOnScreen(location);
            canvas.save();
            // Each window is drawn at its own place on screen, then the canvas is restored for the
            // next one.
            canvas.translate(location[0], location[1]);
            window.draw(canvas);
            canvas.restore();
        }
    }
}
