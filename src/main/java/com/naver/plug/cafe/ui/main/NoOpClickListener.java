/*
 * Shared stateless click listener that ignores every click, used so a view counts as clickable
 * without reacting.
 */
package com.naver.plug.cafe.ui.main;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    private static final NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
    }
}
