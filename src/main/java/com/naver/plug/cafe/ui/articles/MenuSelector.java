package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.model.Menu;

/**
 * Choosing a menu of the cafe.
 */
public class MenuSelector {

    public interface OnMenuSelectListener {
        /**
         * Called with the menu the member chose.
         */
        void onMenuSelected(Menu menu);
    }
}
