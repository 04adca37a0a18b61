package com.naver.plug.cafe.ui.parent.plugfragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen of the plug UI: a view with fragment-like hooks, driven by PlugFragmentManager. The view
 * that onCreateView returns becomes its single child.
 */
public abstract class FragmentView extends FrameLayout {
	private Bundle arguments;
	private String fragmentTag;
	private Configuration configuration;

	public FragmentView(Context context) {
		super(context);
		configuration = new Configuration(context.getResources().getConfiguration());
		initView(context);
	}

	/**
	 * A window that is only resized (the comment input grows the main window) is sent its unchanged
	 * configuration again: only a real change reaches the screens.
	 */
	@Override
	public void dispatchConfigurationChanged(Configuration newConfig) {
		if (configuration.diff(newConfig) == 0) {
			return;
		}
		configuration = new Configuration(newConfig);
		super.dispatchConfigurationChanged(newConfig);
	}

	public void initView(Context context) {}

	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	public Bundle getArguments() {
		return arguments;
	}

	/**
	 * The tag given when the view was added or shown.
	 */
	@Override
	public String getTag() {
		return fragmentTag;
	}

	void setFragmentTag(String tag) {
		fragmentTag = tag;
	}

	public void onCreate(Bundle savedInstanceState) {}

	public View onCreateView(LayoutInflater inflater) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {}

	public void onStart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroyView() {}

	public void onAttach() {}

	public void onDetach() {}

	public void onShown() {}

	public void onHidden() {}

	public void onActivated() {}

	public void onDeactivated() {}

	public void refresh() {}

	public void removeFromParent() {
		PlugFragmentManager.getInstance().remove(this);
	}

	/**
	 * Runs the create hooks and puts the created view in as the single child.
	 */
	void performCreate() {
		onCreate(null);
		View view = onCreateView(LayoutInflater.from(getContext()));
		if (view != null) {
			// a view shown again (the comment input) drops the child of its last showing
			removeAllViews();
			// centred, for a view that narrows itself (the items dialog)
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
			onViewCreated(view, null);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		onAttach();
	}

	@Override
	protected void onDetachedFromWindow() {
		onDetach();
		super.onDetachedFromWindow();
	}
}
