/*
 * Runs one shared registry of shown fragment views, with a back stack of records on top of it. A
 * Transaction queues add, show, hide and remove operations. Commit pushes a new record when
 * addToBackStack was called and opens each added view through the lifecycle steps in open. Then
 * onStackChanged compares the top record before and after, deactivates and activates views, and
 * notifies listeners. Each Entry remembers its container and owning record, so popping a record or
 * removing a view closes its entries, and removeEntry also closes any entry whose container sits
 * inside the closed view.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every shown FragmentView and a back stack of them. A view added without a container gets its
 * own window (DialogFragmentView); one added with a container goes into root.findViewById(containerId).
 * A view added without a back-stack entry belongs to the entry on top when it was added; when an entry
 * becomes the top, its views get onActivated.
 */
public class PlugFragmentManager {
	/**
	 * The one instance that getInstance hands out; all callers share its entries, back stack and
	 * listeners.
	 */
	private static final PlugFragmentManager instance = new PlugFragmentManager();

	/**
	 * Every open view with its container and owning record, in the order they were opened;
	 * findByTag searches from the end, so the newest view with a tag wins.
	 */
	private final List<Entry> entries = new ArrayList<>();
	/**
	 * Records from bottom to top; the last element is the top that top() returns.
	 */
	private final List<BackStackRecord> backStack = new ArrayList<>();
	/**
	 * Told after each change of the top record; onStackChanged iterates over a copy, so a listener
	 * may add or remove listeners during the call.
	 */
	private final List<OnStackChangedListener> listeners = new ArrayList<>();

	public static PlugFragmentManager getInstance() {
		return instance;
	}

	public interface OnStackChangedListener {
		void onBackStackChanged();
	}

	public Transaction beginTransaction() {
		return new Transaction();
	}

	public FragmentView findByTag(String tag) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			// A null tag never matches, so the method returns null for it.
			if (tag != null && tag.equals(entries.get(i).view.getTag())) {
				return entries.get(i).view;
			}
		}
		return null;
	}

	public FragmentView findByBackStackName(String name) {
		for (int i = backStack.size() - 1; i >= 0; i--) {
			BackStackRecord record = backStack.get(i);
			// Records with no added views, such as one made by a transaction that only showed or
			// hid views, are skipped, and the first view added in the newest matching record is
			// returned.
			if (name != null && name.equals(record.name) && !record.views.isEmpty()) {
				return record.views.get(0);
			}
		}
		return null;
	}

	public int getBackStackEntryCount() {
		return backStack.size();
	}

	public List<String> getBackStackNames() {
		List<String> names = new ArrayList<>();
		for (BackStackRecord record : backStack) {
			names.add(record.name);
		}
		return names;
	}

	public void popBackStack() {
		// Pops only the top record; an empty stack is left as it is.
		if (backStack.isEmpty()) return;
		popTo(backStack.size() - 1);
	}

	/**
	 * Pops the last entry of that name and every entry above it; nothing when there is none.
	 */
	public void popBackStack(String name) {
		// Searching from the top means that with two records named "a" at indices 1 and 3,
		// popTo(3) removes only the upper one and anything above it.
		for (int i = backStack.size() - 1; i >= 0; i--) {
			if (name != null && name.equals(backStack.get(i).name)) {
				popTo(i);
				return;
			}
		}
	}

	/**
	 * Removes the view, and the back-stack entries that held it.
	 */
	public void remove(FragmentView view) {
		// Taken before the change so onStackChanged can tell whether the top record moved.
		BackStackRecord top = top();
		removeEntry(view);
		for (int i = backStack.size() - 1; i >= 0; i--) {
			BackStackRecord record = backStack.get(i);
			// A record drops the view from its list and is itself removed once that list is empty;
			// a record that never held the view stays, even with an empty list.
			if (record.views.remove(view) && record.views.isEmpty()) {
				backStack.remove(i);
			}
		}
		onStackChanged(top);
	}

	public void addListener(OnStackChangedListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OnStackChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Removes records until exactly index remain: with three records and index 1, records 2 and 1
	 * go and record 0 becomes the top; each record's views are closed newest first.
	 */
	private void popTo(int index) {
		BackStackRecord top = top();
		while (backStack.size() > index) {
			BackStackRecord record = backStack.remove(backStack.size() - 1);
			for (int i = record.views.size() - 1; i >= 0; i--) {
				removeEntry(record.views.get(i));
			}
		}
		onStackChanged(top);
	}

	private BackStackRecord top() {
		return backStack.isEmpty() ? null : backStack.get(backStack.size() - 1);
	}

	private void onStackChanged(BackStackRecord previousTop) {
		BackStackRecord top = top();
		// When the top is the same object as before, nothing is called, not even the listeners.
		if (top == previousTop) return;
		// The previous top is deactivated only while it is still on the stack, that is when a
		// record was pushed above it; popped records were closed already.
		if (previousTop != null && backStack.contains(previousTop)) {
			for (FragmentView view : viewsOf(previousTop)) view.onDeactivated();
		}
		if (top != null) {
			for (FragmentView view : viewsOf(top)) view.onActivated();
		}
		for (OnStackChangedListener listener : new ArrayList<>(listeners)) {
			listener.onBackStackChanged();
		}
	}

	/**
	 * Views are matched by Entry.owner, not by the record's own list, so views added without a
	 * back-stack entry while this record was on top are included too.
	 */
	private List<FragmentView> viewsOf(BackStackRecord record) {
		List<FragmentView> views = new ArrayList<>();
		for (Entry entry : entries) {
			if (entry.owner == record) views.add(entry.view);
		}
		return views;
	}

	private Entry find(FragmentView view) {
		for (Entry entry : entries) {
			if (entry.view == view) return entry;
		}
		return null;
	}

	/**
	 * Order: tag, registration, window creation for windowed views, performCreate, then show the
	 * window and call onShown or attach to the container, then onStart and onResume; the entry is
	 * registered before any callback runs.
	 */
	private void open(FragmentView view, String tag, ViewGroup container, BackStackRecord owner) {
		view.setFragmentTag(tag);
		entries.add(new Entry(view, container, owner));
		// A null container marks a windowed view, and the cast requires it to be a
		// DialogFragmentView.
		if (container == null) {
			((DialogFragmentView) view).createWindow();
		}
		view.performCreate();
		if (container == null) {
			((DialogFragmentView) view).showWindow();
			view.onShown();
		} else {
			container.addView(view);
		}
		view.onStart();
		view.onResume();
	}

	private void removeEntry(FragmentView view) {
		Entry entry = find(view);
		// An unregistered view returns at once, which also stops a view reached twice by the
		// nested removal from being closed again.
		if (entry == null) return;
		entries.remove(entry);
		// views added into this one go with it
		for (Entry inner : new ArrayList<>(entries)) {
			// Iterates a copy because the recursive call removes from entries; a container that is
			// the closed view itself or any descendant of it counts.
			if (inner.container != null && isInside(inner.container, view)) {
				removeEntry(inner.view);
			}
		}
		// Teardown runs open in reverse: pause, stop, destroy view, then hide and close the window
		// or detach from the container; nested views were already closed above.
		view.onPause();
		view.onStop();
		view.onDestroyView();
		if (entry.container == null) {
			view.onHidden();
			((DialogFragmentView) view).closeWindow();
		} else {
			entry.container.removeView(view);
		}
		if (view instanceof DialogFragmentView) {
			((DialogFragmentView) view).releaseImageEdit();
		}
	}

	/**
	 * Walks up the parent chain from child, counting child itself as inside, and stops at the
	 * first parent that is not a View, such as the view root.
	 */
	private static boolean isInside(View child, View ancestor) {
		while (child != null) {
			if (child == ancestor) return true;
			ViewParent parent = child.getParent();
			child = (parent instanceof View) ? (View) parent : null;
		}
		return false;
	}

	/**
	 * owner is the record that was on top, or newly pushed, at commit time; it is null when the
	 * stack was empty and no back-stack entry was asked for.
	 */
	private static class Entry {
		final FragmentView view;
		final ViewGroup container;
		final BackStackRecord owner;

		Entry(FragmentView view, ViewGroup container, BackStackRecord owner) {
			this.view = view;
			this.container = container;
			this.owner = owner;
		}
	}

	/**
	 * views lists only the views added by the transaction that created this record, in add order.
	 */
	private static class BackStackRecord {
		final String name;
		final List<FragmentView> views = new ArrayList<>();

		BackStackRecord(String name) {
			this.name = name;
		}
	}

	private static class Operation {
		final String type;
		final FragmentView view;
		final String tag;
		final ViewGroup container;

		Operation(String type, FragmentView view, String tag, ViewGroup container) {
			this.type = type;
			this.view = view;
			this.tag = tag;
			this.container = container;
		}
	}

	/**
	 * Committing the same Transaction again re-runs all its operations and, with addToBackStack,
	 * pushes another record.
	 */
	public class Transaction {
		private final List<Operation> ops = new ArrayList<>();
		private boolean addToBackStack;
		private String backStackName;

		public Transaction add(FragmentView view, String tag) {
			ops.add(new Operation("add", view, tag, null));
			return this;
		}

		public Transaction add(FragmentView view, String tag, ViewGroup root, int containerId) {
			// The container is looked up when the operation is queued, not at commit; an id that
			// is not found gives a null container, which open treats as a windowed view.
			ops.add(new Operation("add", view, tag, (ViewGroup) root.findViewById(containerId)));
			return this;
		}

		public Transaction show(FragmentView view) {
			ops.add(new Operation("show", view, null, null));
			return this;
		}

		public Transaction hide(FragmentView view) {
			ops.add(new Operation("hide", view, null, null));
			return this;
		}

		public Transaction remove(FragmentView view) {
			ops.add(new Operation("remove", view, null, null));
			return this;
		}

		/**
		 * The last name given before commit wins.
		 */
		public Transaction addToBackStack(String name) {
			addToBackStack = true;
			backStackName = name;
			return this;
		}

		public void commit() {
			BackStackRecord previousTop = top();
			// Without addToBackStack, added views only take the current top as owner and are not
			// put in its list, so they get its onActivated and onDeactivated calls but popTo does
			// not close them unless they sit inside a closed view.
			BackStackRecord owner = previousTop;
			if (addToBackStack) {
				owner = new BackStackRecord(backStackName);
				backStack.add(owner);
			}
			for (Operation op : ops) {
				FragmentView view = op.view;
				if ("add".equals(op.type)) {
					if (addToBackStack) owner.views.add(view);
					open(view, op.tag, op.container, owner);
				} else if ("show".equals(op.type)) {
					view.setVisibility(View.VISIBLE);
					view.onShown();
				} else if ("hide".equals(op.type)) {
					view.setVisibility(View.GONE);
					view.onHidden();
				} else {
					// Goes through the outer remove, which calls onStackChanged itself; the final
					// call below still compares against the top from before the whole commit.
					PlugFragmentManager.this.remove(view);
				}
			}
			onStackChanged(previousTop);
		}
	}
}
