/*
 * Sends each generic motion event on the listened view, such as hover or scroll, to
 * MainPresenter.forwardGenericMotion with the stored activity. It returns true, so the view does
 * no further handling of the event.
 */
package com.naver.plug.cafe.ui.main;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class OpacityGenericMotionListener implements View.OnGenericMotionListener {
    private final MainPresenter controller;
    private final Activity activity;

    private OpacityGenericMotionListener(MainPresenter controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    public static View.OnGenericMotionListener create(MainPresenter controller, Activity activity) {
        return new OpacityGenericMotionListener(controller, activity);
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        controller.forwardGenericMotion(activity, event);
        return true;
    }
}
