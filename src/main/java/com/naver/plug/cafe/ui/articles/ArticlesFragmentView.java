/*
 * Shows the articles of a single menu as a list screen that can switch menus in place. newInstance
 * packs the menu id and back-button flag into arguments, and onCreate reads them back.
 * onViewCreated builds the header, adapter and pull-to-refresh, so it must run before onResume,
 * which registers the adapter for events and triggers the first load through setMenuId. loadData
 * fetches profile info first, then hides the header and list and asks the adapter for the menu's
 * articles. The adapter's load listener shows them again when a page arrives.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class ArticlesFragmentView extends PlugListFragmentView {
    /**
     * Read from arguments and replaced by setMenuId; the value -1 makes loadData show a no-menu
     * message instead of loading.
     */
    int menuId;
    private boolean backButtonEnabled;

    View menuHeaderView;
    ArticlesAdapter adapter;

    SwipeRefreshLayout refreshLayout;

    /**
     * The argument keys must match the ones onCreate reads back, or the view falls back to menu 0
     * with no back button.
     */
    public static ArticlesFragmentView newInstance(Context context, int menuId,
                                                   boolean backButtonEnabled) {
        ArticlesFragmentView articlesFragmentView = new ArticlesFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        args.putBoolean("com.naver.glink.ARG_BACK_BUTTON", backButtonEnabled);
        articlesFragmentView.setArguments(args);
        return articlesFragmentView;
    }

    public ArticlesFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults of 0 and false.
        if (getArguments() != null) {
            menuId = getArguments().getInt("com.naver.glink.ARG_MENU_ID");
            backButtonEnabled = getArguments().getBoolean("com.naver.glink.ARG_BACK_BUTTON");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated with the list as parent only for layout parameters; attachToRoot is false
        // because addHeaderView does the attaching.
        menuHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header,
                getListView(), false);
        getListView().addHeaderView(menuHeaderView);
        adapter = new ArticlesAdapter(getContext());
        // Any error ends the load here. The refresh spinner is stopped on this path, and the
        // list and header keep whatever visibility loadData gave them.
        adapter.setOnLoadListener((page, response, error) -> {
            if (error != null) {
                showError(error);
                refreshLayout.setRefreshing(false);
                return;
            }
            hideError();
            // the menu header is filled from the first page only
            if (page == 1) {
                bindMenuHeader(menuHeaderView, response);
                menuHeaderView.setVisibility(VISIBLE);
            }
            getListView().setVisibility(VISIBLE);
            refreshLayout.setRefreshing(false);
        });
        adapter.attachListView(getListView());
        // The load listener reads this field only when a load finishes, so it must be assigned
        // before any load can start.
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // Pull-to-refresh reloads the current menu straight from the adapter, passing false and
        // skipping the profile request, so the header and list stay visible during the reload.
        refreshLayout.setOnRefreshListener(() -> {
            getListView().clearChoices();
            adapter.loadArticles(menuId, false);
        });
        bindBackButton(view);
    }

    private void bindBackButton(View fragmentView) {
        // The back button follows the argument flag, while the write button is always made visible
        // and given an empty completion callback.
        ArticleViewUtils.setupBackButton(fragmentView.findViewById(R.id.back), backButtonEnabled);
        View writeButton = fragmentView.findViewById(R.id.article_write);
        writeButton.setVisibility(VISIBLE);
        ArticleViewUtils.setupWriteButton(writeButton, menuId, () -> {
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the adapter receives events only while the
        // view is resumed.
        EventBus.register(adapter);
        // Passing the current id loads on the first resume, when the adapter is empty, and skips
        // later resumes that already have rows.
        setMenuId(menuId);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(adapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Header rows and any row that is not an article item are ignored.
        if (listView.getItemAtPosition(position) instanceof ArticlesAdapter.Item) {
            PostNavigator.openArticle(((ArticlesAdapter.Item) listView.getItemAtPosition(position)).article
                    .articleId);
        }

    }

    /**
     * For example, with 20 rows loaded for menu 5, setMenuId(5) returns at once, while
     * setMenuId(7) stores 7 and reloads.
     */
    public void setMenuId(int menuId) {
        boolean hasData = adapter.getCount() > 0;
        if (hasData && this.menuId == menuId) {
            return;
        }
        this.menuId = menuId;
        loadData();
    }

    @Override
    public void loadData() {
        // A detached view loads nothing; a later setMenuId or refresh has to trigger the load
        // again.
        if (!isAttachedToWindow()) {
            return;
        }
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                // Checked on success before any profile field is used.
                if (menuId == -1) {
                    showRetryErrorResource(R.string.no_menu_setting_message);
                    return;
                }

                // Event and notice menus hide the back button.
                if (menuId == ((Responses.ProfileInfo) response).eventMenuId ||
                        menuId == ((Responses.ProfileInfo) response).noticeMenuId) {
                    findViewById(R.id.back).setVisibility(GONE);
                }

                // The header and list stay hidden until the adapter's load listener reveals them.
                menuHeaderView.setVisibility(GONE);
                getListView().setVisibility(GONE);
                getListView().clearChoices();
                adapter.loadArticles(menuId, true);
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    /**
     * Runs again on each first-page load, replacing the click listeners, so search always uses the
     * menu from the latest response.
     */
    private void bindMenuHeader(View headerView, Responses.ArticleListResponse response) {
        TextView menuNameTextView = headerView.findViewById(R.id.menu_name);
        menuNameTextView.setText(response.menu.getMenuName());
        headerView.findViewById(R.id.menu_list_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Opens the chosen menu as a new articles screen through the navigator, while
                // tapping the menu name below switches this view in place.
                MenuSelectDialog.show(getContext(), menuId,
                        menu -> PostNavigator.openArticles(menu.getMenuId(), true, false));
            }
        });

        headerView.findViewById(R.id.menu_search_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                PostNavigator.openSearch(response.menu);
            }
        });

        // The dropdown arrow and the in-place menu switch are only added when the SDK allows menu
        // selection.
        if (GlinkSdk.isMenuSelectable()) {
            menuNameTextView.setCompoundDrawablePadding(DisplayUtils.dpToPx(6.0F));
            menuNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cf_blt_arrow_down, 0);
            menuNameTextView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    MenuSelectDialog.show(getContext(), menuId,
                            menu -> setMenuId(menu.getMenuId()));
                }
            });
        }
    }

    public static class ArticlesFragmentOptions {
    }
}
