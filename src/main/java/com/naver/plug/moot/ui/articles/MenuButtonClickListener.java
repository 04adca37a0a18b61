/*
 * Opens the menu selection dialog with the fragment's current menuId when tapped, and moves the
 * given fragment to whichever menu is picked through changeMenu.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

import com.naver.plug.cafe.ui.articles.MenuSelectDialog;
import com.naver.plug.cafe.util.SafeClickListener;

class MenuButtonClickListener extends SafeClickListener {
    @Override
    public void onSafeClick(View view) {
        MenuSelectDialog.show(fragment.getContext(), fragment.menuId, menu -> fragment.changeMenu(menu.getMenuId()));
    }

    final MootArticlesFragmentView fragment;

    MenuButtonClickListener(MootArticlesFragmentView f) {
        fragment = f;
    }

}
