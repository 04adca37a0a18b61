/*
 * Builds the lounge article list screen: a ListView whose header holds a horizontal
 * popular-articles strip and a radio-button board selector, wrapped in swipe-to-refresh and a
 * ScrollListenerLayout. refresh fetches community info and uses it to show or hide the notice,
 * event and tip buttons and to pick boardId, then asks MootArticlesAdapter to reload that board;
 * onPostsLoaded then ends loading and may restore the scroll position. Checking another radio
 * button goes through onMenuChecked, which saves the header offset, switches boardId and reloads.
 * While the list scrolls, the selector view moves between the header and the sticky area of
 * scrollLayout. Many callbacks are static methods that take the view and are reached through small
 * listener classes.
 */
package com.naver.plug.moot.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.articles.ArticleViewUtils;
import com.naver.plug.cafe.ui.articles.PopularArticlesAdapter;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

public class MootArticlesMainFragmentView extends PlugListFragmentView {
    HorizontalListView popularList;
    MootArticlesAdapter articlesAdapter;
    SwipeRefreshLayout refreshLayout;
    View menuSelectorView;
    ScrollListenerLayout scrollLayout;
    View writeButton;

    /**
     * Set by onMenuChecked and read once by onPostsLoaded, which then resets it to false.
     */
    boolean restoreScroll = false;
    /**
     * Board whose posts are listed. 0 means all articles: selectBoard assigns it for the all
     * button, and it is the default when no argument is given.
     */
    int boardId = 0;
    /**
     * Header top (0 or negative) saved by onMenuChecked. A non-zero value makes onPostsLoaded jump
     * back to it instead of smooth scrolling.
     */
    int scrollOffset = 0;
    /**
     * Holds the popular strip and, while the list is near the top, the menu selector view.
     */
    ViewGroup headerView;

    /**
     * Stores boardId in the arguments Bundle under the same key that onViewCreated reads.
     */
    public static MootArticlesMainFragmentView newInstance(final Context context, int boardId) {
        Bundle arg = new Bundle();
        arg.putInt("com.naver.glink.ARG_MENU_ID", boardId);

        final MootArticlesMainFragmentView view = new MootArticlesMainFragmentView(context);
        view.setArguments(arg);
        return view;
    }

    public MootArticlesMainFragmentView(final Context context) {
        super(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the adapter gets bus events only while
        // the screen is resumed. Scene entry is logged both here and in onShown.
        EventBus.register(articlesAdapter);
        logSceneEnter();
    }

    @Override
    public void onShown() {
        super.onShown();

        logSceneEnter();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.unregister(articlesAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles_main, null, false);
    }

    @Override
    public void onViewCreated(View parent, final Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        // If there are no arguments or the key is missing, boardId stays at 0.
        final Bundle arg = getArguments();
        if (arg != null) {
            boardId = arg.getInt("com.naver.glink.ARG_MENU_ID", 0);
        }

        writeButton = parent.findViewById(R.id.article_write);

        // Inflated against the ListView for layout params but not attached (false); addHeaderView
        // does the attaching.
        headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_articles_main_header, getListView(), false);
        initPopularList(headerView);
        getListView().addHeaderView(headerView);

        scrollLayout = (ScrollListenerLayout)parent.findViewById(R.id.article_list_scroll_view);
        scrollLayout.setEnable(true);

        refreshLayout = (SwipeRefreshLayout)parent.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // A pull repeats the full refresh: community info first, then the board reload.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The adapter must exist before refresh runs, because the success callback calls
        // reloadBoard on it.
        articlesAdapter = new MootArticlesAdapter(getContext());
        articlesAdapter.setResultListener(ArticlesMainListener.create(this));
        articlesAdapter.attachTo(getListView());
        articlesAdapter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Back at the top: the menu selector returns from the sticky layout into the header
                if (isListAtTop()) {
                    // removeStickyView runs first so the selector loses its parent. The getParent
                    // check then keeps addView from throwing, because Android refuses a child that
                    // already has a parent.
                    scrollLayout.removeStickyView(menuSelectorView);
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        headerView.addView(menuSelectorView);
                    }

                    scrollLayout.setEnable(false);
                    scrollLayout.reset();
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Header scrolled away: pin the menu selector in the sticky layout
                if (firstVisibleItem > 1 && !scrollLayout.hasStickyView()) {
                    // The header is position 0, so pinning starts once the list is past the header
                    // and the first row. hasStickyView stops the move from repeating on every
                    // scroll frame.
                    headerView.removeView(menuSelectorView);
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        scrollLayout.addStickyView(menuSelectorView);
                    }

                    scrollLayout.setEnable(true);
                }
            }
        });

        // The write button gets the initial boardId; onMenuChecked calls setupWriteButton again
        // after boardId changes.
        ArticleViewUtils.setupWriteButton(writeButton, boardId, MainWriteCallback.create(this));
        // Added after the popular strip, so the selector sits below it inside the header.
        addMenuSelector(headerView);

        refresh();
    }

    /**
     * Finishes a board load: resumes tabs, hides loading, shows the list and stops the swipe
     * spinner. A saved offset such as -120 puts the header back with setSelectionFromTop(0, -120).
     * An offset of 0 instead smooth-scrolls row 1 to 48dp from the top over 70 ms. Both flags are
     * cleared afterwards so the next load does not scroll.
     */
    static void onPostsLoaded(MootArticlesMainFragmentView view, MootResponses.MootBoardPostsResponse response,
            PlugError e) {
        PostNavigator.resumeTabs();
        view.hideLoading();
        view.getListView().setVisibility(View.VISIBLE);
        view.refreshLayout.setRefreshing(false);
        if (view.restoreScroll) {
            if (view.scrollOffset != 0) {
                view.getListView().setSelectionFromTop(0, view.scrollOffset);
            } else {
                view.getListView().smoothScrollToPositionFromTop(1, DisplayUtils.dpToPx(48f), 70);
            }
        }
        view.restoreScroll = false;
        view.scrollOffset = 0;
    }

    /**
     * True when the list has no children or when the top edge of its first visible child is at 0.
     */
    private boolean isListAtTop() {
        return getListView().getChildCount() == 0 || getListView().getChildAt(0).getTop() == 0;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Object item = l.getItemAtPosition(position);

        // Header rows return other item types, so only adapter ListItems open a post. The post
        // number is narrowed to int for PostNavigator.
        if (item instanceof MootArticlesAdapter.ListItem) {
            MootArticlesAdapter.ListItem postItem = (MootArticlesAdapter.ListItem)l.getItemAtPosition(position);
            PostNavigator.openArticleAt(GlinkSdk.getConfig().getLoungeNo(), boardId, (int) postItem.post.getPostNo());
        }
    }

    @Override
    public void refresh() {
        // Fetches community info first; the board reload happens only on success. On failure the
        // error is shown and the spinner stopped. On success the spinner stays on until
        // onPostsLoaded clears it.
        ApiRequests.requestCommunityInfo(GlinkSdk.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(final Response response) {
                PostNavigator.resumeTabs();

                // A response that arrives after the view has left the window is dropped, apart
                // from resuming tabs above.
                if (!isAttachedToWindow()) {
                    return;
                }

                if (menuSelectorView != null) {
                    // The response is cast to MootCommunityInfo, so this request must return that
                    // type.
                    updateMenu((MootResponses.MootCommunityInfo)response);
                }

                // Drops any checked row before the list reloads with the board that updateMenu
                // chose.
                getListView().clearChoices();
                articlesAdapter.reloadBoard(boardId);
            }

            @Override
            public void onFailure(PlugError e) {
                PostNavigator.resumeTabs();
                showError(e);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Starts the strip hidden and begins loading popular articles right away;
     * onPopularArticlesLoaded shows it only when at least one article came back.
     */
    private void initPopularList(final View v) {
        popularList = (HorizontalListView)v.findViewById(R.id.popular_list);
        popularList.setVisibility(View.GONE);
        popularList.requestLayout();
        popularList.setDividerWidth(DisplayUtils.dpToPx(2f));
        popularList.setOnItemClickListener(MainPopularItemClickListener.create(this));
        final PopularArticlesAdapter adapter = new PopularArticlesAdapter(getContext());
        popularList.setAdapter(adapter);
        adapter.loadArticles(MainPopularArticlesListener.create(this));
        popularList.setOnScrollStateChangedListener(MainPopularScrollListener.create(this));
        popularList.setOnCustomTouchEvent(MainPopularTouchListener.create(this));
        GlinkSdk.getTheme().applyListTheme(popularList);
    }

    static void onPopularItemClick(MootArticlesMainFragmentView view, AdapterView<?> parent, View itemView, int position,
            long id) {
        // Only PopularArticlesAdapter.Item entries react. An item without an article opens the
        // popular list instead of a single article.
        if (view.popularList.getItemAtPosition(position) instanceof PopularArticlesAdapter.Item) {
            PopularArticlesAdapter.Item item = (PopularArticlesAdapter.Item) view.popularList.getItemAtPosition(position);
            if (item.article != null) {
                PostNavigator.openArticle(item.article.articleId);
            } else {
                PostNavigator.openPopularArticles(false);
            }
        }
    }

    static void onPopularArticlesLoaded(MootArticlesMainFragmentView view, Responses.PopularArticles response,
            PlugError e) {
        // A null response or an empty article list keeps the strip hidden.
        if (response != null && !response.articles.isEmpty()) {
            view.popularList.setVisibility(View.VISIBLE);
        } else {
            view.popularList.setVisibility(View.GONE);
        }
    }

    // Swipe refresh stays off while the popular list is being scrolled sideways
    static void onPopularScrollStateChanged(MootArticlesMainFragmentView view,
            HorizontalListView.OnScrollStateChangedListener.ScrollState state) {
        // Any state other than idle disables refresh; only idle turns it back on.
        if (state == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
            view.refreshLayout.setEnabled(true);
        } else {
            view.refreshLayout.setEnabled(false);
        }
    }

    static void onPopularTouch(MootArticlesMainFragmentView view) {
        // requestDisallowInterceptTouchEvent(true) stops ancestors such as the ListView and the
        // swipe layout from taking over the current touch gesture.
        view.popularList.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * The checked-change listener is created once, on the first successful updateMenu, and then
     * reused, so onMenuChecked keeps receiving the community info from that first call.
     */
    private RadioGroup menuRadioGroup;
    private RadioGroup.OnCheckedChangeListener menuCheckedListener;

    /**
     * Inflated with a null parent so the selector can later move between the header and the sticky
     * area.
     */
    private void addMenuSelector(final ViewGroup parent) {
        menuSelectorView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_menu_selector, null, false);
        menuRadioGroup = (RadioGroup)menuSelectorView.findViewById(R.id.articles_menu_radio_group);

        final RadioButton allButton = (RadioButton)menuSelectorView.findViewById(R.id.articles_menu_all_article);
        final MenuRadioButton noticeButton = (MenuRadioButton)menuSelectorView.findViewById(R.id.articles_menu_notice);
        final MenuRadioButton eventButton = (MenuRadioButton)menuSelectorView.findViewById(R.id.articles_menu_event);
        final MenuRadioButton tipButton = (MenuRadioButton)menuSelectorView.findViewById(R.id.articles_menu_tip);
        GlinkSdk.getTheme().applyButtonTheme(allButton, false);
        GlinkSdk.getTheme().applyButtonTheme(noticeButton, false);
        GlinkSdk.getTheme().applyButtonTheme(eventButton, false);
        GlinkSdk.getTheme().applyButtonTheme(tipButton, false);

        menuSelectorView.findViewById(R.id.menu_list_button)
                .setOnClickListener(MainMenuListClickListener.create(this));
        // Checking notice here starts no reload, because the checked-change listener is attached
        // only later in updateMenu. boardId stays as given until selectBoard runs.
        menuRadioGroup.check(R.id.articles_menu_notice);
        parent.addView(menuSelectorView);
    }

    static void onMenuListClick(MootArticlesMainFragmentView view, View v) {
        view.openWriteArticle();
    }

    /**
     * Opens the chosen board's articles; the board number is narrowed to int.
     */
    static void onBoardSelected(Board board) {
        PostNavigator.openArticles((int) board.getBoardNo(), true, false);
    }

    /**
     * Shows BoardSelectHelper's board menu for the current boardId, with the shared
     * MainBoardSelectListener as its callback.
     */
    final void openWriteArticle() {
        BoardSelectHelper.showBoardMenu(getContext(), boardId, MainBoardSelectListener.getInstance());
    }

    /**
     * Example: noticeBoardNo 12, eventBoardNo 0 and tipBoardNo 5 show notice and tip and hide
     * event; with notice checked, selectBoard sets boardId to 12. Only notice and event get a
     * new-post badge.
     */
    private void updateMenu(final MootResponses.MootCommunityInfo model) {
        if (model == null) {
            return;
        }

        if (menuSelectorView == null) {
            return;
        }

        final RadioGroup radioGroup = (RadioGroup)menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        final MenuRadioButton noticeButton = (MenuRadioButton)menuSelectorView.findViewById(R.id.articles_menu_notice);
        final MenuRadioButton eventButton = (MenuRadioButton)menuSelectorView.findViewById(R.id.articles_menu_event);
        final MenuRadioButton tipButton = (MenuRadioButton)menuSelectorView.findViewById(R.id.articles_menu_tip);

        noticeButton.setVisibility(model.data.loungeDetail.boardInfo.noticeBoardNo > 0 ? View.VISIBLE : View.GONE);
        eventButton.setVisibility(model.data.loungeDetail.boardInfo.eventBoardNo > 0 ? View.VISIBLE : View.GONE);
        tipButton.setVisibility(model.data.loungeDetail.boardInfo.tipBoardNo > 0 ? View.VISIBLE : View.GONE);

        noticeButton.setNewVisible(model.data.loungeDetail.news.hasNewNoticePost);
        eventButton.setNewVisible(model.data.loungeDetail.news.hasNewEventPost);

        // Runs before the listener is set, so bringing boardId in line with the checked button
        // does not fire onMenuChecked.
        selectBoard(radioGroup.getCheckedRadioButtonId(), model);

        if (menuCheckedListener == null) {
            menuCheckedListener = MainMenuCheckedListener.create(this, model);
        }
        radioGroup.setOnCheckedChangeListener(menuCheckedListener);
    }

    /**
     * Example: a header top of -120 gives scrollOffset -120, and when shouldKeepListPosition is
     * true onPostsLoaded restores it. A header at 0 leaves the offset at 0, which leads to the
     * 48dp smooth scroll instead.
     */
    static void onMenuChecked(MootArticlesMainFragmentView view, MootResponses.MootCommunityInfo info, RadioGroup group,
            int checkedId) {
        view.restoreScroll = false;
        view.scrollOffset = 0;
        // Keep the scroll position when the header is still on screen, otherwise start from an empty list
        if (view.articlesAdapter.getCount() > 0 && view.getListView().getChildAt(0) == view.headerView) {
            view.restoreScroll = GlinkSdk.shouldKeepListPosition();
            if (view.headerView.getTop() != 0) {
                view.scrollOffset = view.headerView.getTop();
            }
        } else {
            // Otherwise the list is emptied and the selector leaves the sticky area for the
            // header, as in the at-top branch of the scroll listener.
            view.articlesAdapter.clear();
            view.scrollLayout.removeStickyView(view.menuSelectorView);
            if (view.menuSelectorView.getParent() == null) {
                view.headerView.addView(view.menuSelectorView);
            }
        }
        // boardId must change before reloadBoard and setupWriteButton, since both read it.
        view.selectBoard(checkedId, info);
        PostNavigator.refreshTabs();
        view.articlesAdapter.reloadBoard(view.boardId);
        ArticleViewUtils.setupWriteButton(view.writeButton, view.boardId, MainMenuWriteCallback.create(view));
        view.logSceneEnter();
    }

    /**
     * An id that matches none of the four buttons, such as -1 when nothing is checked, leaves
     * boardId unchanged. Board numbers are narrowed from the model to int.
     */
    private void selectBoard(int checkedId, final MootResponses.MootCommunityInfo model) {
        if (checkedId == R.id.articles_menu_all_article) {
            boardId = 0;
        } else if (checkedId == R.id.articles_menu_notice) {
            boardId = (int)model.data.loungeDetail.boardInfo.noticeBoardNo;
        } else if (checkedId == R.id.articles_menu_event) {
            boardId = (int)model.data.loungeDetail.boardInfo.eventBoardNo;
        } else if (checkedId == R.id.articles_menu_tip) {
            boardId = (int)model.data.loungeDetail.boardInfo.tipBoardNo;
        }
    }

    /**
     * Logs one click event named after the checked button and nothing when none is checked.
     * menuRadioGroup must already be set by addMenuSelector.
     */
    final void logMenuClick() {
        if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
            JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_NOTICE_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
            JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_EVENT_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
            JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_TIP_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
            JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_ALL_POST);
        }
    }

    /**
     * The null check lets this run before addMenuSelector has assigned menuRadioGroup, in which
     * case nothing is logged.
     */
    final void logSceneEnter() {
        if (menuRadioGroup != null) {
            if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_NOTICE);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_EVENT);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_TIP);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_ALL);
            }
        }
    }
}
