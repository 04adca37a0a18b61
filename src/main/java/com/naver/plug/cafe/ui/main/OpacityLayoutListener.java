/*
 * On every layout change, reads the view's position on screen and writes it into the presenter's
 * shared screenLocation. forwardTouchEvent later adds that position to touch coordinates before
 * injecting events into the activity window.
 */
package com.naver.plug.cafe.ui.main;

import android.view.View;

final class OpacityLayoutListener implements View.OnLayoutChangeListener {
    private final MainPresenter controller;

    private OpacityLayoutListener(MainPresenter controller) {
        this.controller = controller;
    }

    public static View.OnLayoutChangeListener create(MainPresenter controller) {
        return new OpacityLayoutListener(controller);
    }

    /**
     * 전달할 MotionEvent의 offset을 적용하기 위한 화면상의 좌표를 가져온다.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        controller.screenLocation.x = locations[0];
        controller.screenLocation.y = locations[1];
    }
}
