/*
 * Runnable that calls the write view's refreshViews each time it runs; the thread it runs on
 * depends on where it is posted.
 */
package com.naver.plug.moot.ui.write;

final class ViewUpdateRunnable implements Runnable {
    private final MootWriteFragmentView view;

    private ViewUpdateRunnable(MootWriteFragmentView view) {
        this.view = view;
    }

    public static Runnable create(MootWriteFragmentView view) {
        return new ViewUpdateRunnable(view);
    }

    @Override
    public void run() {
        view.refreshViews();
    }
}
