/*
 * Runs keyword searches over lounge posts through a MootArticlesAdapter attached to the list. The
 * adapter reloads whenever search hands it the current menu, keyword and sort order. The board
 * choice, the sort label and the last query are kept as state. Changing the board re-runs search
 * with the stored query, and tapping a row opens that post. The static helpers are the entry
 * points the separate listener and runnable classes call, each with this view as the first
 * argument.
 */
package com.naver.plug.moot.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViewUtils;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

import java.util.List;

/**
 * Searches the lounge's posts by keyword, in every board or in one, newest first or best match
 * first; the titles show the keyword highlighted.
 */
public class MootSearchArticlesFragmentView extends PlugListFragmentView {
    /**
     * Key under which newInstance stores the menu in the arguments Bundle, and under which
     * onCreate reads it back.
     */
    private static final String ARG_MENU = "menu";

    /**
     * The last query passed to search, even an empty one, so that setMenu can repeat it after a
     * board change.
     */
    String searchQuery;
    private Menu menu;
    private MootArticlesAdapter adapter;
    private EditText searchEdit;
    private TextView boardView;
    private TextView sortView;
    private View optionLayout;

    public static MootSearchArticlesFragmentView newInstance(Context context, Menu menu) {
        MootSearchArticlesFragmentView view = new MootSearchArticlesFragmentView(context);
        Bundle args = new Bundle();
        args.putParcelable(ARG_MENU, menu);
        view.setArguments(args);
        return view;
    }

    public MootSearchArticlesFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are missing or hold no menu, a fallback with menu id 0 and the
        // all-articles tab title is used, so menu is never null after onCreate.
        menu = getArguments() != null ? (Menu) getArguments().getParcelable(ARG_MENU) : null;
        if (menu == null) {
            menu = new Menu(0, getStringById(R.string.articles_tab_all_article), Menu.Type.BOARD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.moot_fragment_search_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArticleViewUtils.setupBackButton(view.findViewById(R.id.back), true);
        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(SearchArticlesEditorActionListener.create(this));
        view.findViewById(R.id.search_button).setOnClickListener(SearchArticlesClickListener.create(this));
        view.findViewById(R.id.search_option).setOnClickListener(SearchArticlesOptionClickListener.create(this));
        optionLayout = view.findViewById(R.id.search_option_layout);
        boardView = (TextView) view.findViewById(R.id.search_board);
        boardView.setText(menu.getMenuName());
        boardView.setOnClickListener(SearchArticlesMenuClickListener.create(this));
        sortView = (TextView) view.findViewById(R.id.search_sort);
        // The sort listener gets sortView itself; search later reads that view's current text to
        // choose the order.
        sortView.setOnClickListener(new SearchSortListener(this, sortView));

        adapter = new MootArticlesAdapter(getContext());
        adapter.setResultListener(MootSearchArticlesListener.create(this));
        adapter.attachTo(getListView());
        // Queued on the edit box's message queue, so focusing and showing the keyboard happen once
        // the view is attached rather than during creation.
        searchEdit.post(SearchTextRunnable.create(this, searchEdit));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MootArticlesAdapter.ListItem item = (MootArticlesAdapter.ListItem) l.getItemAtPosition(position);
        if (item != null && item.post != null) {
            // Board and post numbers are long in the model and are narrowed to int here; the
            // lounge comes from the SDK config, not from the post.
            PostNavigator.openArticleAt((int) item.post.getBoardNo(), GlinkSdk.getConfig().getLoungeNo(), (int) item.post.getPostNo());
        }
    }

    /** Searches for the query in the chosen board, in the chosen order. */
    void search(String query) {
        // The query is stored before the empty check. An empty or null query therefore clears what
        // setMenu would repeat, and then nothing is loaded.
        searchQuery = query;
        if (TextUtils.isEmpty(query)) {
            return;
        }
        hideKeyboard(searchEdit);
        showLoading();
        // The order comes from the sort label's text. If it reads exactly the search_correct
        // string the order is ACC, and any other text gives NEWEST.
        adapter.setSortBy(getResString(R.string.search_correct).contentEquals(sortView.getText())
                ? MootArticlesAdapter.SORT_BY.ACC : MootArticlesAdapter.SORT_BY.NEWEST);
        // Handing the adapter the menu and keyword is what starts the load. Results come back
        // through the result listener set in onViewCreated.
        adapter.setMenuAndKeyword(menu, query);
    }

    String getResString(int resId) {
        return getStringById(resId);
    }

    void showSelectDialog(String title, List<Pair<String, Runnable>> items) {
        ItemsDialogFragmentView.showActions(getContext(), title, items, -1);
    }

    /**
     * Ends the loading state that search started. On an error it shows the error and stops;
     * otherwise it only clears any error shown earlier, since the adapter fills the list itself.
     */
    static void handleSearchArticles(MootSearchArticlesFragmentView view, MootResponses.MootBoardPostsResponse response,
            PlugError error) {
        view.hideLoading();
        if (error != null) {
            view.showError(error);
            return;
        }
        view.hideError();
    }

    /**
     * Replaces the menu with the chosen board, narrowing its long number to int, and updates the
     * label. It then repeats the last search, which does nothing if no query has been entered yet.
     */
    static void setMenu(MootSearchArticlesFragmentView view, Board board) {
        view.menu = new Menu((int) board.getBoardNo(), board.getBoardName(), Menu.Type.BOARD);
        view.boardView.setText(board.getBoardName());
        view.search(view.searchQuery);
    }

    static void onSearchClick(MootSearchArticlesFragmentView view, View clicked) {
        // The text is trimmed, so a query of only spaces counts as empty and search ignores it.
        view.search(view.searchEdit.getText().toString().trim());
    }

    /**
     * Only the keyboard's search action is handled and consumed by returning true. Other actions
     * return false, so the edit box keeps its default handling.
     */
    static boolean onSearchEditorAction(MootSearchArticlesFragmentView view, TextView textView, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        view.search(textView.getText().toString().trim());
        return true;
    }

    static void logBoardSelect(MootSearchArticlesFragmentView view, View clicked) {
        // Opens the board picker with the current menu id passed along; a choice comes back
        // through SearchArticlesBoardListener.
        BoardSelectHelper.showBoardMenu(view.getContext(), view.menu.getMenuId(), SearchArticlesBoardListener.create(view));
    }

    static void onOptionClick(MootSearchArticlesFragmentView view, View clicked) {
        // Each tap flips the options panel between VISIBLE and GONE.
        view.optionLayout.setVisibility(view.optionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    static void searchText(MootSearchArticlesFragmentView view, EditText text) {
        // Focus is requested before the keyboard is shown, so typing goes to the search box.
        text.requestFocus();
        KeyboardUtils.showSoftInput(view.getContext(), text);
    }
}
