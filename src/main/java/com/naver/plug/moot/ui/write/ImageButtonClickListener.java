/*
 * Click listener that hands every click, with the clicked View, to the write view's
 * onImageButtonClick; create is the only way to build one.
 */
package com.naver.plug.moot.ui.write;

import android.view.View;

final class ImageButtonClickListener implements View.OnClickListener {
    private final MootWriteFragmentView view;

    private ImageButtonClickListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(MootWriteFragmentView view) {
        return new ImageButtonClickListener(view);
    }

    @Override
    public void onClick(View v) {
        view.onImageButtonClick(v);
    }
}
