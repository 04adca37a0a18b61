package com.taldatec.abroad.base;

/**
 * Fragment 切换, implemented by the activities that host the fragments
 */
public interface BaseInterface {
    /**
     * The host activity performs the swap; addStack is passed on for it to act on.
     */
    void onReplaceFragment(BaseFragment fragment, boolean addStack);

    void onBackFragment();
}
