/*
 * Stateless click listener, so one eagerly built instance serves every caller. Each click is
 * passed with its View to the static MootProfileMainFragmentView.onProfileClick.
 */
package com.naver.plug.moot.ui.profile;

import android.view.View;

final class MainProfileClickListener implements View.OnClickListener {
    private static final MainProfileClickListener INSTANCE = new MainProfileClickListener();

    private MainProfileClickListener() {
        // do nothing
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        MootProfileMainFragmentView.onProfileClick(v);
    }
}
