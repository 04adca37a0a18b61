package com.naver.plug.cafe.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.example.ExampleHostActivity;
import com.naver.plug.cafe.api.requests.AgainstCommunityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.ScreenCapture;

/**
 * Recording gameplay from Glink.startRecord, through the settings, the floating record
 * button and the screen-capture grant, to the saved MP4 file that reaches the host (the example's).
 */
@Config(shadows = ScreenCapture.Encoder.class)
public class RecordFlowTest extends AgainstCommunityServer {
    private ActivityController<ExampleHostActivity> host;
    private ExampleHostActivity activity;

    @Before
    public void open() {
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        activity = host.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        host.pause().stop().destroy();
    }

    private View shown(String tag) {
        return shown(activity, tag);
    }

    private boolean gone(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag) == null;
    }

    /** A tap as the widget reads it: down and up at one point, 50 ms apart. */
    private static void tap(View widget) {
        long now = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /** The player's answer on the system's screen-capture consent, back through the activity. */
    private void answerScreenCapture(int result, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, result, data);
    }

    /** The display that mirrors the screen into the recorder, null when none. */
    private Display recordDisplay() {
        for (Display display : activity.getSystemService(DisplayManager.class).getDisplays()) {
            if ("record".equals(display.getName())) return display;
        }
        return null;
    }

    private static String timer(View widget) {
        return ((TextView) widget.findViewById(R.id.record_timer)).getText().toString();
    }

    @Test
    public void aTapRecordsTheScreenUntilTheNextTapAndTheHostGetsTheFile() throws Exception {
        Glink.startRecord(activity);
        View settings = shown("record-setting-fragment");
        settings.findViewById(R.id.rb_resolution_720).performClick();
        settings.findViewById(R.id.rb_quality_high).performClick();
        settings.findViewById(R.id.record_setting_ok).performClick();

        View widget = shown("record-widget-fragment");
        assertTrue(gone("record-setting-fragment"));
        tap(widget);
        answerScreenCapture(Activity.RESULT_OK, ScreenCapture.grant());
        // the screen is mirrored at the chosen resolution (the short side, upright here)
        assertEquals(720, recordDisplay().getWidth());
        // a second's room: the animation frames move the clock on, so each tick runs a little late
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.record_view_stop).getVisibility());
        assertTrue(timer(widget).matches("00:0[3-9]"));

        // the widget takes no touch while it slides to its corner (a timer thread): tap until it answers
        waitFor(() -> {
            tap(widget);
            return !activity.callbacks.isEmpty();
        });
        String saved = activity.callbacks.get(0);
        assertTrue(saved.startsWith("onRecordSaved(file://"));
        Uri file = Uri.parse(saved.substring("onRecordSaved(".length(), saved.length() - 1));
        byte[] mp4 = Files.readAllBytes(new File(file.getPath()).toPath());
        assertEquals("ftyp", new String(mp4, 4, 4));
        assertEquals(null, recordDisplay());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file, scan.getData());
        assertEquals("The recording was saved.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> gone("record-widget-fragment"));
    }

    @Test
    public void aDeniedCaptureRecordsNothingAndCancelledSettingsTakeTheWidgetDown() {
        Glink.startRecord(activity);
        shown("record-setting-fragment").findViewById(R.id.record_setting_ok).performClick();
        View widget = shown("record-widget-fragment");
        tap(widget);
        answerScreenCapture(Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, recordDisplay());
        assertEquals("00:00", timer(widget));
        String[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).list();
        assertTrue(files == null || files.length == 0);
        assertTrue(activity.callbacks.isEmpty());

        // asked for the settings again and cancelled: the record button goes too
        Glink.startRecord(activity);
        shown("record-setting-fragment").findViewById(R.id.record_setting_cancel).performClick();
        waitFor(() -> gone("record-widget-fragment") && gone("record-setting-fragment"));
    }
}
