package com.naver.plug.cafe.util;

import android.view.View;
import android.widget.PopupMenu;

public class PopupMenus {
    /** Shows the menu resource at the anchor; the returned menu may still be changed. */
    public static PopupMenu show(View anchor, int menuRes, PopupMenu.OnMenuItemClickListener listener) {
        // The listener is set before show() so the first tap is handled. The menu returned is
        // already showing.
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.inflate(menuRes);
        menu.setOnMenuItemClickListener(listener);
        menu.show();
        return menu;
    }
}
