package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Fragment;

import com.naver.plug.cafe.util.event.EventBus;

/**
 * Base of the plug's platform fragments; a fragment receives the bus's events while it is started.
 */
public class BaseFragment extends Fragment {
	@Override
	public void onStart() {
		super.onStart();
		EventBus.register(this);
	}

	@Override
	public void onStop() {
		// Unregistered before super.onStop, mirroring the register after super.onStart.
		EventBus.unregister(this);
		super.onStop();
	}
}
