/*
 * Shows one lounge board's post list with a header, pull to refresh and a write button, backed by
 * MootArticlesAdapter. onViewCreated must run before onResume, because onResume registers the
 * adapter on the event bus and loads through changeMenu. A load first requests profile info, then
 * hides the header and list and reloads the board. The first successful result shows both and sets
 * up the header's board name, search and menu buttons. The static helpers take the fragment or a
 * picked board and route taps to changeMenu, the board picker or PostNavigator.
 */
package com.naver.plug.moot.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViewUtils;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.model.lounge.Board;

public class MootArticlesFragmentView extends PlugListFragmentView {

    /**
     * Argument keys read in onCreate; with no arguments, menuId stays 0 (the whole lounge) and
     * showBackButton stays false.
     */
    private static final String ARG_MENU_ID = "com.naver.glink.ARG_MENU_ID";
    private static final String ARG_BACK_BUTTON = "com.naver.glink.ARG_BACK_BUTTON";

    int menuId;
    private boolean showBackButton;
    MootArticlesAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    View headerView;
    /**
     * Whether the header was set up for the current board load; loadData resets it so the next
     * success repeats the setup.
     */
    boolean headerShown;

    public MootArticlesFragmentView(Context context) {
        super(context);
    }

    public static MootArticlesFragmentView newInstance(Context context, int menuId, boolean showBackButton) {
        MootArticlesFragmentView view = new MootArticlesFragmentView(context);

        Bundle args = new Bundle();
        args.putInt(ARG_MENU_ID, menuId);
        args.putBoolean(ARG_BACK_BUTTON, showBackButton);
        view.setArguments(args);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            menuId = getArguments().getInt(ARG_MENU_ID);
            showBackButton = getArguments().getBoolean(ARG_BACK_BUTTON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header sits above every row, and setupMenuButton fills its views after the first
        // successful load.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
        getListView().addHeaderView(headerView);

        adapter = new MootArticlesAdapter(getContext());

        // Errors show the error view and stop the refresh spinner; a success hides the loading
        // state, shows the list and stops the spinner.
        adapter.setResultListener((response, error) -> {
            if (error != null) {
                showError(error);
                swipeRefresh.setRefreshing(false);
                return;
            }
            hideLoading();
            // The menu button is set up once per board load, on its first successful result.
            if (!headerShown) {
                setupMenuButton(headerView);
                headerView.setVisibility(View.VISIBLE);
                headerShown = true;
            }
            getListView().setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        });
        adapter.attachTo(getListView());

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(ArticlesRefreshListener.create(this));

        setupViews(view);
    }

    private void setupViews(View view) {
        // The back button follows the showBackButton argument; the write button is always shown
        // and gets menuId as it is now.
        ArticleViewUtils.setupBackButton(view.findViewById(R.id.back), showBackButton);

        View writeButton = view.findViewById(R.id.article_write);

        writeButton.setVisibility(View.VISIBLE);
        ArticleViewUtils.setupWriteButton(writeButton, menuId, ArticlesDefaultCallback.getInstance());
    }

    /** A pull to refresh: the board's first page again. */
    static void self(MootArticlesFragmentView fragment) {
        // Reloads the current board directly, skipping the profile request in loadData and leaving
        // the header as shown.
        fragment.getListView().clearChoices();
        fragment.adapter.reloadBoard(fragment.menuId);
    }

    /** The write button was tapped; the write screen opens for this board (ArticleViewUtils). */
    static void onWriteClicked() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter receives delete, post, comment and reaction events only while resumed;
        // changeMenu reloads only when the list is empty or the menu differs.
        EventBus.register(adapter);
        changeMenu(menuId);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Header rows give no ListItem from getItemAtPosition, so the type check skips them.
        if (l.getItemAtPosition(position) instanceof MootArticlesAdapter.ListItem) {
            MootArticlesAdapter.ListItem item = (MootArticlesAdapter.ListItem) l.getItemAtPosition(position);
            // empty and message rows carry no post
            if (item.post == null) {
                return;
            }
            // The article opens with this fragment's menuId, the configured lounge number and the
            // post number narrowed to int.
            PostNavigator.openArticleAt(menuId, GlinkSdk.getConfig().getLoungeNo(), (int) item.post.getPostNo());
        }
    }

    public void changeMenu(int menuIdBoard) {
        // Example: resuming with 30 rows and the same menuId returns at once, while a different
        // id, or no rows, stores the id and loads; message and empty rows count as loaded.
        boolean dataLoaded = adapter.getCount() > 0;
        if (dataLoaded && menuId == menuIdBoard){
            return;
        }
        menuId = menuIdBoard;
        loadData();
    }

    @Override
    public void loadData() {
        // When detached from the window nothing loads, but menuId keeps any new value set by
        // changeMenu.
        if (!isAttachedToWindow()) {
            return;
        }

        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                // After profile info arrives, a menuId of -1 shows a retry message instead of
                // loading.
                if (menuId == -1) {
                    showRetryErrorResource(R.string.no_menu_setting_message);
                } else {
                    // Header and list stay hidden, with headerShown reset, until the reload's
                    // first success shows them again.
                    headerView.setVisibility(View.GONE);
                    headerShown = false;
                    getListView().setVisibility(View.GONE);
                    getListView().clearChoices();
                    adapter.reloadBoard(menuId);
                }
            }

            @Override
            public void onFailure(PlugError nError) {
                showError(nError);
            }
        });
    }

    private void setupMenuButton(View view) {

        // The board is looked up by number and handed to a callback built for this fragment and
        // header; the menu list button gets its own listener.
        BoardSelectHelper.findBoardByNo(getContext(), menuId, ArticlesBoardCallback.create(this, view));
        view.findViewById(R.id.menu_list_button).setOnClickListener(ArticlesClickListener.create(this));
    }

    /** The board was found: its name heads the list; where boards may be picked, a tap picks one. */
    static void logMenuClick(MootArticlesFragmentView fragment, View view, Board board) {
        // Fills the header with the board name and a search button scoped to this board as a BOARD
        // menu.
        TextView menuName = (TextView) view.findViewById(R.id.menu_name);
        menuName.setText(board.getBoardName());
        view.findViewById(R.id.menu_search_button).setOnClickListener(clicked ->
                PostNavigator.openSearch(new Menu((int) board.getBoardNo(), board.getBoardName(), Menu.Type.BOARD)));
        // Only when menus are selectable does the name show a down arrow and open the menu
        // selector, which passes the pick to changeMenu.
        if (GlinkSdk.isMenuSelectable()) {
            menuName.setCompoundDrawablePadding(DisplayUtils.dpToPx(6.0F));
            menuName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cf_blt_arrow_down, 0);
            menuName.setOnClickListener(new MenuButtonClickListener(fragment));
        }
    }

    static void openWriteArticle(MootArticlesFragmentView fragment, View view) {
        // Ignores the view and opens the board picker.
        fragment.showBoardPicker();
    }

    final void showBoardPicker() {
        // The picker gets the current menuId, and the pick goes to the shared default callback
        // instance.
        BoardSelectHelper.showBoardMenu(getContext(), menuId, ArticlesBoardDefaultCallback.getInstance());
    }

    /** A board was picked: its list opens. */
    static void setMenu(Board board) {
        // Opens a new article list for the board, with the board number narrowed to int.
        PostNavigator.openArticles((int) board.getBoardNo(), true, false);
    }

    /** A menu was picked in the menu selector: the list shows its board. */
    static void openBoard(MootArticlesFragmentView fragment, Menu menu) {
        // changeMenu skips the reload when the same menu is picked and rows exist.
        fragment.changeMenu(menu.getMenuId());
    }

}
