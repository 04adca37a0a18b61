/*
 * Click listener for submitting: each click, with its View, goes straight to the write view's
 * onSubmitClick; instances are made only through create.
 */
package com.naver.plug.moot.ui.write;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
    private final MootWriteFragmentView view;

    private SubmitClickListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(MootWriteFragmentView view) {
        return new SubmitClickListener(view);
    }

    @Override
    public void onClick(View v) {
        view.onSubmitClick(v);
    }
}
