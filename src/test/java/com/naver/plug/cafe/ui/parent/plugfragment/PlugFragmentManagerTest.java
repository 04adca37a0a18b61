/*
 * Tests the shared PlugFragmentManager, which adds views by tag, optionally into a parent view's
 * container and onto a named back stack. Each Window records its hook calls in calls, so the tests
 * can check the order the manager runs them in. The tests also check what popping by name,
 * removing, stopping the SDK or dismissing a dialog takes down with it. The manager is a
 * singleton, so tearDown pops every entry left from one test before the next runs.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.GlinkSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The back stack and the hooks every plug screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlugFragmentManagerTest {
	/**
	 * Every Window gives its root FrameLayout this id, so any Window can serve as the parent in
	 * add(view, tag, parent, CONTAINER_ID).
	 */
	private static final int CONTAINER_ID = 0x0f0f0f;
	/**
	 * Entries look like "main.resume", in the order the manager calls each hook.
	 */
	private final List<String> calls = new ArrayList<>();
	/**
	 * A singleton whose state outlives each test.
	 */
	private final PlugFragmentManager manager = PlugFragmentManager.getInstance();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * A minimal DialogFragmentView whose hooks only record their name. It is an inner class so the
	 * hooks can write to calls.
	 */
	class Window extends DialogFragmentView {
		final String name;

		Window(Context context, String name) {
			super(context);
			this.name = name;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			calls.add(name + ".create");
		}

		@Override
		public View onCreateView(LayoutInflater inflater) {
			FrameLayout container = new FrameLayout(getContext());
			container.setId(CONTAINER_ID);
			return container;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			calls.add(name + ".viewCreated");
		}

		@Override
		public void onResume() {
			calls.add(name + ".resume");
		}

		@Override
		public void onAttach() {
			calls.add(name + ".attach");
		}

		@Override
		public void onPause() {
			calls.add(name + ".pause");
		}

		@Override
		public void onDestroyView() {
			calls.add(name + ".destroyView");
		}

		@Override
		public void onDetach() {
			calls.add(name + ".detach");
		}

		@Override
		public void onActivated() {
			calls.add(name + ".activated");
		}

		@Override
		public void onShown() {
			calls.add(name + ".shown");
		}

		@Override
		public void onHidden() {
			calls.add(name + ".hidden");
		}
	}

	/**
	 * The loop ends only if each popBackStack() lowers the entry count.
	 */
	@After
	public void tearDown() {
		while (manager.getBackStackEntryCount() > 0) manager.popBackStack();
	}

	@Test
	public void viewsRunTheirHooksAndTheBackStackPopsByName() {
		Window main = new Window(activity, "main");
		manager.beginTransaction().add(main, "main").addToBackStack("main").commit();
		// Idling the main looper runs posted work before the hook order is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("main.create", "main.viewCreated", "main.shown", "main.resume", "main.activated", "main.attach"), calls);
		assertTrue(main.getPlugDialog().isShowing());
		assertSame(main, manager.findByTag("main"));

		Window tabs = new Window(activity, "tabs");
		// tabs goes into main's container with no back-stack entry of its own. first and second
		// are added into tabs with entries, and inner goes into first with no entry. The stack
		// then reads main, child.first, child.second.
		manager.beginTransaction().add(tabs, "tabs", main, CONTAINER_ID).commit();
		Window first = new Window(activity, "first");
		manager.beginTransaction().add(first, "child.first", tabs, CONTAINER_ID).addToBackStack("child.first").commit();
		Window inner = new Window(activity, "inner");
		manager.beginTransaction().add(inner, "inner", first, CONTAINER_ID).commit();
		Window second = new Window(activity, "second");
		manager.beginTransaction().add(second, "child.second", tabs, CONTAINER_ID).addToBackStack("child.second").commit();
		assertEquals(Arrays.asList("main", "child.first", "child.second"), manager.getBackStackNames());
		assertSame(first, manager.findByBackStackName("child.first"));

		// hide and show set the view's visibility to GONE and VISIBLE.
		manager.beginTransaction().hide(tabs).commit();
		assertEquals(View.GONE, tabs.getVisibility());
		manager.beginTransaction().show(tabs).commit();
		assertEquals(View.VISIBLE, tabs.getVisibility());

		calls.clear();
		// Popping child.first also pops child.second above it. inner goes because it was added
		// into first. second pauses before first, while main and tabs are activated again. tabs
		// survives because it has no entry and sits under main.
		manager.popBackStack("child.first");
		// the entry and everything above it go, with the views added into them; the main entry's
		// views are the top again
		assertEquals(Arrays.asList("main"), manager.getBackStackNames());
		assertNull(manager.findByTag("child.first"));
		assertNull(manager.findByTag("inner"));
		assertNull(manager.findByTag("child.second"));
		assertFalse(first.isAttachedToWindow());
		assertTrue(calls.containsAll(Arrays.asList("second.pause", "second.destroyView", "second.detach",
				"inner.detach", "first.detach", "main.activated", "tabs.activated")));
		assertTrue(calls.indexOf("second.pause") < calls.indexOf("first.pause"));
		assertSame(tabs, manager.findByTag("tabs"));

		// A name that is not on the stack leaves the stack unchanged.
		manager.popBackStack("no.such.entry");
		assertEquals(1, manager.getBackStackEntryCount());

		// Removing main drops its entry, the tabs view added into it, and its dialog.
		manager.remove(main);
		assertEquals(0, manager.getBackStackEntryCount());
		assertNull(manager.findByTag("tabs"));
		assertFalse(main.getPlugDialog().isShowing());
	}

	@Test
	public void stoppingTheSdkClosesTheWindowAndEverythingOverIt() {
		// init comes first so that stop has a running SDK to stop.
		GlinkSdk.init(activity);
		Window main = new Window(activity, "main");
		manager.beginTransaction().add(main, "main").addToBackStack("main").commit();
		Window child = new Window(activity, "child");
		manager.beginTransaction().add(child, "child", main, CONTAINER_ID).addToBackStack("child").commit();

		GlinkSdk.stop(activity);

		assertEquals(0, manager.getBackStackEntryCount());
		assertNull(manager.findByTag("child"));
		assertFalse(main.getPlugDialog().isShowing());
	}

	@Test
	public void aDialogRemovedByItselfTakesItsBackStackEntryAlong() {
		// A one-element array lets the lambda count changes, since a captured local must be
		// effectively final. The count of 2 is one change for the add and one for the dismiss.
		int[] changes = new int[1];
		PlugFragmentManager.OnStackChangedListener listener = () -> changes[0]++;
		manager.addListener(listener);
		Window input = new Window(activity, "input");
		manager.beginTransaction().add(input, "input").addToBackStack("input").commit();
		assertSame(input, manager.findByBackStackName("input"));

		// Dismissing from the dialog side also removes the back-stack entry.
		input.dismiss();
		manager.removeListener(listener);

		assertNull(manager.findByBackStackName("input"));
		assertEquals(0, manager.getBackStackEntryCount());
		assertEquals(2, changes[0]);
	}
}
