/*
 * Adds a standard list and empty view to PlugFragmentView, located by the platform list and empty
 * ids. Item clicks are routed to onListItemClick for subclasses, and a posted runnable hands focus
 * to the list once the view is created.
 */
package com.naver.plug.cafe.ui.parent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;

public abstract class PlugListFragmentView extends PlugFragmentView {

	private ListView listView;
	private View emptyView;
	private ListAdapter listAdapter;

	/**
	 * Main-looper handler, so focusRunnable runs on the UI thread after the current message
	 * finishes.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AdapterView.OnItemClickListener itemClickListener =
			(parent, view, position, id) -> onListItemClick((ListView) parent, view, position, id);
	private final Runnable focusRunnable = new Runnable() {
		@Override
		public void run() {
			listView.focusableViewAvailable(listView);
		}
	};

	public PlugListFragmentView(Context context) {
		super(context);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The layout must contain android.R.id.list. The list and empty view are wired before
		// super.onViewCreated sets up the error panel.
		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setOnItemClickListener(itemClickListener);

		emptyView = view.findViewById(android.R.id.empty);
		listView.setEmptyView(emptyView);

		// Focus is requested after view creation completes; onDestroyView removes the pending call
		// so it does not run after the view is gone.
		handler.post(focusRunnable);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(focusRunnable);

		super.onDestroyView();
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	public ListView getListView() {
		return listView;
	}

	public ListAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(ListAdapter adapter) {
		// The adapter is kept even with no list yet, but is applied only when a list exists at
		// this call.
		this.listAdapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	protected void showEmptyState(int imageResId, int messageResId) {
		// Does nothing when the layout has no empty view.
		if (emptyView != null) {
			((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(imageResId);
			((TextView) emptyView.findViewById(R.id.empty_message)).setText(getContext().getString(messageResId));
		}
	}

	public View getEmptyContentsLayout() {
		// Assumes the list view and its empty view exist; otherwise this throws.
		return getListView().getEmptyView().findViewById(R.id.empty_contents_layout);
	}
}
