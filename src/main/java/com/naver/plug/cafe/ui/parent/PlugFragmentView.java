/*
 * Base for the SDK's fragment views. It ties event-bus registration to attach and detach, defers
 * work until attach, and manages a shared error panel. Runnables queued by runWhenAttached while
 * detached run on the next onAttach, then the queue is emptied. onViewCreated wires the panel's
 * retry, login and logout buttons, and the show*Error methods fill its message and display one of
 * those buttons. showError chooses among those methods based on the PlugError, and subclasses
 * override loadData, which the retry and login buttons call.
 */
package com.naver.plug.cafe.ui.parent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PlugFragmentView extends FragmentView {
	private ViewGroup errorView;

	private String errorMessage;

	/**
	 * Filled by runWhenAttached while detached and drained in onAttach; a copy-on-write list can
	 * be added to during iteration without throwing.
	 */
	private List<Runnable> pendingRunnables = new CopyOnWriteArrayList<>();

	public PlugFragmentView(Context context) {
		super(context);
	}

	@Override
	public void onAttach() {
		super.onAttach();

		// Because registration happens here, @Subscribe handlers in subclasses receive events only
		// between attach and detach.
		EventBus.register(this);

		// attach 되었을 때 pending 중인 runnable을 실행한다
		for (Runnable runnable: pendingRunnables) {
			if (runnable != null) runnable.run();
		}
		pendingRunnables.clear();

	}

	protected void runWhenAttached(Runnable runnable) {
		// Runs at once when attached; otherwise waits for onAttach, which clears the queue after
		// running it, so each queued runnable runs once.
		if (isAttachedToWindow()) {
			runnable.run();
		}
		else {
			pendingRunnables.add(runnable);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Undoes onAttach's registration, closes the keyboard and releases PostNavigator.
		EventBus.unregister(this);
		hideKeyboard();
		PostNavigator.release();
	}

	/**
	 * Empty by default; the retry button and the login callback call it, so subclasses put their
	 * request here.
	 */
	public void loadData() {

	}

	public void onActivated() {}

	public void onTabSelected() {}

	/**
	 * PostNavigator is held while the tab is deselected and released again in onTabFocused or
	 * onDetach.
	 */
	public void onTabDeselected() {
		PostNavigator.hold();
	}

	public void onTabFocused() {
		PostNavigator.release();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		errorView = (ViewGroup) view.findViewById(R.id.fragment_error_view);
		// Layouts without an error panel skip all wiring, and the show and hide methods then do
		// nothing.
		if (errorView != null) {
			View retry = errorView.findViewById(R.id.retry);
			//noinspection ConstantConditions
			GlinkSdk.getTheme().applyButtonColor(retry);
			retry.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSafeClick(View v) {
					loadData();
				}
			});

			View login = errorView.findViewById(R.id.btn_login);
			GlinkSdk.getTheme().applyButtonColor(login);
			login.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSafeClick(View v) {
					// Starts the login flow only when logged out; its callback reloads data
					// whatever the login result.
					if (!LoginHelper.getInstance().isLogin(getContext())) {
						LoginHelper.getInstance().builder(getContext(), loggedIn -> loadData()).start();
					}
				}
			});

			View logout = errorView.findViewById(R.id.btn_logout);
			GlinkSdk.getTheme().applyButtonColor(logout);
			logout.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSafeClick(View v) {
					LoginHelper.getInstance().logout(getContext());
				}
			});
		}

	}

	public void showLoginError(String message) {
		// A null message falls back to the network-error text with the retry button instead of the
		// login button; an empty string is shown as is.
		if (message == null) {
			showRetryError(getContext().getString(R.string.network_error));
			return;
		}

		if (errorView != null) {
			((TextView) errorView.findViewById(R.id.message)).setText(message);
			errorView.setVisibility(View.VISIBLE);
			//noinspection ConstantConditions
			((Button) errorView.findViewById(R.id.retry)).setVisibility(View.GONE);
			//noinspection ConstantConditions
			((Button) errorView.findViewById(R.id.btn_login)).setVisibility(View.VISIBLE);
			//noinspection ConstantConditions
			((Button) errorView.findViewById(R.id.btn_logout)).setVisibility(View.GONE);
		}
	}

	public void showLogoutError(String message) {
		if (message == null) {
			showRetryError(getContext().getString(R.string.network_error));
			return;
		}

		if (errorView != null) {
			((TextView) errorView.findViewById(R.id.message)).setText(message);
			errorView.setVisibility(View.VISIBLE);
			//noinspection ConstantConditions
			((Button) errorView.findViewById(R.id.retry)).setVisibility(View.GONE);
			//noinspection ConstantConditions
			((Button) errorView.findViewById(R.id.btn_login)).setVisibility(View.GONE);
			//noinspection ConstantConditions
			((Button) errorView.findViewById(R.id.btn_logout)).setVisibility(View.VISIBLE);
		}
	}

	public void showRetryError(String errorMessage) {
		// A null or empty message is replaced by the network-error string, and that second call
		// fills the panel.
		if (TextUtils.isEmpty(errorMessage)) {
			showRetryError(getContext().getString(R.string.network_error));
			return;
		}

		if (errorView != null) {
			((TextView) errorView.findViewById(R.id.message)).setText(errorMessage);
			errorView.setVisibility(View.VISIBLE);
			//noinspection ConstantConditions
			((Button) errorView.findViewById(R.id.retry)).setVisibility(View.VISIBLE);
			//noinspection ConstantConditions
			((Button) errorView.findViewById(R.id.btn_login)).setVisibility(View.GONE);
			//noinspection ConstantConditions
			((Button) errorView.findViewById(R.id.btn_logout)).setVisibility(View.GONE);
		}
	}

	public void showRetryErrorResource(int resId) {
		showRetryError(getContext().getString(resId));
	}

	/**
	 * Login errors show the login button, closed-member errors the logout button, and all others
	 * the retry button; each variant handles a null message.
	 */
	public void showError(PlugError error) {
		if (error.isLoginError()) {
			showLoginError(error.errorMessage);
		} else if (error.isCloseMemberError()) {
			showLogoutError(error.errorMessage);
		} else {
			showRetryError(error.errorMessage);
		}
	}

	public void hideError() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loading state is signalled through PostNavigator's tab refresh and resume rather than drawn
	 * in this view.
	 */
	public void showLoading() {
		PostNavigator.refreshTabs();
	}

	public void hideLoading() {
		PostNavigator.resumeTabs();
	}

	public void postEvent(Object event) {
		EventBus.post(event);
	}

	public void hideKeyboard() {
		// Uses this view as the keyboard target, unlike the overload that takes an input field.
		KeyboardUtils.hideKeyboard(getContext(), this);
	}

	public void hideKeyboard(EditText target) {
		KeyboardUtils.hideKeyboard(getContext(), target);
	}

	public final String getStringById(int resId) {
		return getContext().getString(resId);
	}

	public final String getStringWithArgs(int resId, Object... arguments) {
		return getContext().getString(resId, arguments);
	}

}
