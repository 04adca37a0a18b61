package com.naver.plug.cafe.util;

/**
 * The view/presenter pair of a screen.
 */
public interface BaseContract {
    /**
     * The presenter receives its view through setPresenter.
     */
    interface BasePresenter<V> {
        void setPresenter(V view);
    }

    interface BaseView {
        void start();
    }
}
