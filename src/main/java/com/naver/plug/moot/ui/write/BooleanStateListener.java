/*
 * Turns a CheckUtil boolean result into a call to the write view's setFlag, passing the value
 * through unchanged; instances are built only through create.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.cafe.util.CheckUtil;

final class BooleanStateListener implements CheckUtil.ResultCallback {
    private final MootWriteFragmentView view;

    private BooleanStateListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static CheckUtil.ResultCallback create(MootWriteFragmentView view) {
        return new BooleanStateListener(view);
    }

    @Override
    public void onResult(boolean ready) {
        view.setFlag(ready);
    }
}
