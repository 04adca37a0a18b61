/*
 * Passes each touch on the listened view to MainPresenter.forwardTouchEvent with the stored
 * activity. It returns true to consume the event, so the view's own touch handling and click
 * listener never run.
 */
package com.naver.plug.cafe.ui.main;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class OpacityTouchListener implements View.OnTouchListener {
    private final MainPresenter controller;
    private final Activity activity;

    private OpacityTouchListener(MainPresenter controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    public static View.OnTouchListener create(MainPresenter controller, Activity activity) {
        return new OpacityTouchListener(controller, activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        controller.forwardTouchEvent(activity, event);
        return true;
    }
}
