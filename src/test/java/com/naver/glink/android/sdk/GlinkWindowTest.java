package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.main.MainFragmentController;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultHelper;
import com.naver.plug.cafe.util.event.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 1, 2, 11 and 12: the community window that Glink opens over the host game, its floating
 * widget and the bridge from the host activity.
 */
public class GlinkWindowTest extends CommunityWindowTest {

    /**
     * The community window is the plug dialog of the main fragment; collapsing and opacity are
     * read from it.
     */
    private static Window mainWindow() {
        return MainFragmentController.getMainFragment().getPlugDialog().getWindow();
    }

    private static void pressBack() {
        // Only an up event is sent; the assertions after each press show that this alone is enough
        // to go back.
        MainFragmentController.getMainFragment().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The window over the game, its tab bar built from the profile info, at the home tab. */
    @Test
    public void startHomeOpensTheWindowWithItsTabsAtHome() {
        assertTrue(GlinkSdk.isRunning());
        ViewGroup tabs = (ViewGroup) view(R.id.tabs_view);
        // home, articles, media, the live list and profile: the cafe's live is on
        assertEquals(5, tabs.getChildCount());
        text("Lighthouse event");
    }

    /** Collapse from the header, expand through Glink, opacity, and the back key. */
    @Test
    public void theWindowCollapsesExpandsFadesAndClosesOnBack() {
        click(view(R.id.header_collapse));
        assertTrue(MainFragmentController.isCollapsed());
        // Collapsed means a window of width 0 with an invisible decor view, while the SDK keeps
        // running.
        assertEquals(0, mainWindow().getAttributes().width);
        assertEquals(View.INVISIBLE, mainWindow().getDecorView().getVisibility());

        Glink.startHome(host);
        settle();
        assertFalse(MainFragmentController.isCollapsed());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, mainWindow().getAttributes().width);
        assertEquals(View.VISIBLE, mainWindow().getDecorView().getVisibility());

        SeekBar opacity = (SeekBar) view(R.id.transparent_seekbar);
        opacity.setProgress(50);
        // Worked example: progress 50 gives alpha 127/255, about 0.498, so the half point is
        // rounded down.
        assertEquals(127 / 255f, view(R.id.transparent_glink).getAlpha(), 0.001f);
        opacity.setProgress(0);
        // The bar will not go below 10, so the window never becomes fully transparent.
        assertEquals(10, opacity.getProgress());
        opacity.setProgress(100);
        assertEquals(1f, view(R.id.transparent_glink).getAlpha(), 0.001f);

        clickText(host.getString(R.string.cafe_info));
        view(R.id.cafe_member_count);
        // The first back only closes the cafe info page; the second closes the window and stops
        // the SDK.
        pressBack();
        assertNull(findId(R.id.cafe_member_count));
        assertTrue(GlinkSdk.isRunning());
        pressBack();
        assertFalse(GlinkSdk.isRunning());
        assertNull(findId(R.id.tabs_view));
    }

    /** The widget snaps to the nearer edge when dragged and opens the collapsed window when tapped. */
    @Test
    public void theWidgetSnapsToAnEdgeAndOpensTheWindow() {
        click(view(R.id.header_collapse));
        Glink.startWidget(host);
        settle();
        View widget = view(R.id.floating_button);
        // The climb goes from the floating button up to its WidgetFloatingLayout, which owns the
        // widget's dialog.
        while (!(widget instanceof WidgetFloatingLayout)) {
            widget = (View) widget.getParent();
        }
        Window widgetWindow = ((WidgetFloatingLayout) widget).getPlugDialog().getWindow();
        // Dragged from x 10 to x 500, the widget ends at the right edge: its window x becomes the
        // display width minus the normal widget size. That is waited for rather than asserted at
        // once.
        touch(widget, 10, 100, 500, 120);
        waitUntil("the widget at the right edge", () -> widgetWindow.getAttributes().x
                == host.getResources().getDisplayMetrics().widthPixels - host.getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal));
        // Dragging the widget does not expand the window.
        assertTrue(MainFragmentController.isCollapsed());

        // A move of 2 and 1 pixels still counts as a tap, and it expands the collapsed window.
        touch(widget, 500, 120, 502, 121);
        assertFalse(MainFragmentController.isCollapsed());

        // The widget is stopped with false, and after that it is detached and its button gone.
        GlinkSdk.stop(host, false);
        settle();
        assertFalse(WidgetFloatingLayout.isAttached());
        assertNull(findId(R.id.floating_button));
    }

    /** A finger put down at one point and lifted at another. */
    private static void touch(View view, float fromX, float fromY, float toX, float toY) {
        // The three events share one down time, as the events of one gesture do; the move comes at
        // 30 ms and the lift at 60 ms.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        settle();
    }

    public static class Results {
        final List<ActivityResultHelper.ActivityResultEvent> events = new ArrayList<>();

        @Subscribe
        public void onResult(ActivityResultHelper.ActivityResultEvent event) {
            events.add(event);
        }
    }

    /**
     * Glink puts the lifecycle fragment on the host activity; a result the library asked
     * for comes back on the bus; destroying the host stops the library and closes its window.
     */
    @Test
    public void theHostActivityDrivesTheLibrary() {
        assertNotNull(host.getFragmentManager().findFragmentByTag("plug.sdk.lifecycle"));

        Results results = new Results();
        EventBus.register(results);
        // Request code 7 must come back unchanged on the bus event.
        ActivityResultHelper.startActivityForResult(host, new Intent(Intent.ACTION_PICK), 7);
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("picked", "one"));
        settle();
        // The receiver is unregistered before the assertions, so a failed check never leaves it on
        // the bus.
        EventBus.unregister(results);
        assertEquals(1, results.events.size());
        assertEquals(7, results.events.get(0).requestCode);
        assertEquals("one", results.events.get(0).data.getStringExtra("picked"));

        // Destroying the host through its controller must also stop the library and close its
        // window.
        hostController.pause().stop().destroy();
        settle();
        assertFalse(GlinkSdk.isRunning());
        assertNull(findId(R.id.tabs_view));
    }
}
