/*
 * Fetches the cafe's menus with a progress display and shows their names in a list dialog, with
 * the current menu's row marked. Choosing a row calls the listener with that Menu. On failure, the
 * error message is shown in an alert instead.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the cafe's menus to choose one from, the current one checked.
 */
public class MenuSelectDialog {

    public static void show(final Context context, final int selectedMenuId, final MenuSelector.OnMenuSelectListener listener) {
        ApiRequests.menusRequest.showProgress(true).execute(context, new RequestListener<Responses.MenusResponse>() {
            @Override
            public void onSuccess(Responses.MenusResponse response) {
                List<Pair<String, Runnable>> items = new ArrayList<>();
                // Index of the row to mark. It is set to the matching menu's position, or left at
                // -1 when no menu has selectedMenuId.
                int checked = -1;
                for (final Menu menu : response.menus) {
                    if (menu.getMenuId() == selectedMenuId) {
                        // This is read before add, so items.size() is the index the matching menu
                        // is about to get; for example, the third menu gets 2.
                        checked = items.size();
                    }
                    // Each lambda captures its own menu, because the loop variable is a new final
                    // variable on each pass.
                    items.add(new Pair<String, Runnable>(menu.getMenuName(), () -> listener.onMenuSelected(menu)));
                }
                ItemsDialogFragmentView.showActions(context, context.getString(R.string.select_menu_title), items, checked);
            }

            @Override
            public void onFailure(PlugError error) {
                AlertDialogFragmentView.message(context, error.errorMessage).show();
            }
        });
    }
}
