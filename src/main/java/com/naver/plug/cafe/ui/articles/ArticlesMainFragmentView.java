/*
 * Builds the main articles tab: a header that holds a horizontal strip of popular articles and a
 * radio selector for all, notice, event and tip articles, with the article list below it. loadData
 * requests profile info, refreshes the selector's badges and tip button, maps the checked radio to
 * menuId, then loads the popular strip and the list. Changing the radio reloads the list and may
 * keep the scroll position. Scroll callbacks move the selector between the header and a sticky
 * layout once the header scrolls away. Scene-entry events are logged on resume and tab selection,
 * and the adapter receives events only between resume and pause.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class ArticlesMainFragmentView extends PlugListFragmentView {
    /**
     * Set by the radio change listener and consumed and reset by the next completed article load.
     */
    boolean scrollToTop = false;
    /**
     * 0 means all articles in selectMenu; taken from arguments first, then overwritten by
     * selectMenu once profile info arrives.
     */
    int menuId = 0;
    int savedScrollOffset = 0;

    HorizontalListView popularList;
    private PopularArticlesAdapter popularAdapter;

    View menuSelectorView;

    ViewGroup menuHeaderContainer;

    ScrollListenerLayout scrollListenerLayout;
    SwipeRefreshLayout refreshLayout;
    ArticlesAdapter adapter;
    private RadioGroup menuRadioGroup;
    /**
     * Created once and reused on every profile refresh, so its lambda keeps the profile info from
     * the first updateMenuSelector call.
     */
    private RadioGroup.OnCheckedChangeListener menuCheckedListener;

    public ArticlesMainFragmentView(Context context) {
        super(context);
    }

    public static ArticlesMainFragmentView newInstance(Context context, int menuId) {
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        ArticlesMainFragmentView articlesMainFragmentView = new ArticlesMainFragmentView(context);
        articlesMainFragmentView.setArguments(args);
        return articlesMainFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(adapter);
        // On the first resume this logs nothing if the radio group is not created yet, because of
        // the null check in reportSceneEnter.
        reportSceneEnter();
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        reportSceneEnter();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles_main, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to 0, which is all articles, when the key is absent.
            menuId = bundle.getInt("com.naver.glink.ARG_MENU_ID", 0);
        }

        menuHeaderContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout
                .item_articles_main_header, getListView(), false);
        // The popular strip is set up before the selector is appended to the same container, so
        // the selector ends up below it.
        setupPopularList(menuHeaderContainer);

        getListView().addHeaderView(menuHeaderContainer);
        scrollListenerLayout = view.findViewById(R.id.article_list_scroll_view);
        // Starts enabled so the first onScroll with firstVisibleItem 0 or 1 takes the un-stick
        // branch, resets the layout and leaves the selector in the header.
        scrollListenerLayout.setEnable(true);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // Pull-to-refresh repeats the full profile request, so badges, the tip button and the
        // popular strip are refreshed along with the list.
        refreshLayout.setOnRefreshListener(this::loadData);
        adapter = new ArticlesAdapter(getContext());
        // An error carried inside the response keeps the list visible and shows the message in the
        // emptied adapter, a request error hides the list and shows the error view, and success
        // shows the list.
        adapter.setOnLoadListener((page, response, error) -> {
            PostNavigator.resumeTabs();
            if (response != null && response.getError() != null) {
                adapter.clear();
                adapter.setErrorMessage(response.getError().errorMessage);
            } else if (error != null) {
                getListView().setVisibility(GONE);
                showError(error);
            } else {
                hideError();
                getListView().setVisibility(VISIBLE);
            }
            // Runs on every branch, so the spinner always stops once a load reports back.
            refreshLayout.setRefreshing(false);
            // For example, a saved offset of -120 puts row 0 with its top 120 px above the list
            // top; with no offset the list smooth-scrolls to row 1 at 48 dp from the top over 70
            // ms.
            if (scrollToTop) {
                if (savedScrollOffset != 0) {
                    getListView().setSelectionFromTop(0, savedScrollOffset);
                } else {
                    getListView().smoothScrollToPositionFromTop(1, DisplayUtils.dpToPx(48.0F), 70);
                }
            }
            // Reset here so later loads, such as a refresh or the next page, do not scroll.
            scrollToTop = false;
            savedScrollOffset = 0;
        });
        adapter.attachListView(getListView());

        adapter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                // Row 0 is the header container, so a firstVisibleItem above 1 means the header
                // has left the screen; the enable flag records whether the selector is currently
                // stuck, so each crossing moves it only once.
                if (firstVisibleItem <= 1 && scrollListenerLayout.isEnable()) {
                    // 원래 노출되어 있었으나, 붙였다가 다시 떼어지는 상태
                    scrollListenerLayout.removeStickyView(menuSelectorView);
                    // A view that still has a parent cannot be added elsewhere, because Android
                    // throws IllegalStateException, hence the parent check before each move.
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        menuHeaderContainer.addView(menuSelectorView);
                    }
                    scrollListenerLayout.setEnable(false);
                    scrollListenerLayout.reset();
                } else if (firstVisibleItem > 1 && !scrollListenerLayout.isEnable()) {
                    // 원래 노출되지 않았던 상태에서 붙여진 상태
                    menuHeaderContainer.removeView(menuSelectorView);
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        scrollListenerLayout.addStickyView(menuSelectorView);
                    }
                    scrollListenerLayout.setEnable(true);
                }
            }
        });

        // The write button logs a click event that matches the selected radio before the write
        // flow continues.
        ArticleViewUtils.setupWriteButton(view.findViewById(R.id.article_write), menuId, this::reportWriteClick);

        addMenuSelector(menuHeaderContainer);
        // The first load starts here with menuId from the arguments, and updateMenuSelector then
        // replaces it from the checked radio.
        loadData();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (listView.getItemAtPosition(position) instanceof ArticlesAdapter.Item) {
            PostNavigator.openArticle(((ArticlesAdapter.Item) listView.getItemAtPosition(position)).article
                    .articleId);
        }
    }

    @Override
    public void loadData() {
        // The attach check happens only when the response arrives, so a view detached meanwhile
        // ignores the result.
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (!isAttachedToWindow()) {
                    return;
                }
                // The selector is already inflated by addMenuSelector before the first loadData,
                // so on that path this updates the radios and resolves menuId before the list is
                // loaded.
                if (menuSelectorView != null) {
                    updateMenuSelector(((Responses.ProfileInfo) response));
                }

                PostNavigator.refreshTabs();
                getListView().clearChoices();
                // The strip is shown right away and hidden again by its own load listener if no
                // popular articles come back.
                if (((Responses.ProfileInfo) response).popularArticle) {
                    popularAdapter.loadArticles();
                    popularList.setVisibility(VISIBLE);
                } else {
                    popularList.setVisibility(GONE);
                }

                adapter.loadArticles(menuId, false);
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
                // The spinner is stopped here on failure; on success the article load listener
                // stops it.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinally(Response response, PlugError error) {
                PostNavigator.resumeTabs();
            }
        });
    }

    private void setupPopularList(View headerView) {
        popularList = headerView.findViewById(R.id.popular_list);
        popularList.requestLayout();
        popularList.setDividerWidth(DisplayUtils.dpToPx(2.0F));
        popularList.setOnItemClickListener((parent, itemView, position, id) -> {
            if (popularList.getItemAtPosition(position) instanceof PopularArticlesAdapter.Item) {
                PopularArticlesAdapter.Item item = (PopularArticlesAdapter.Item) popularList.getItemAtPosition(position);
                // An item without an article opens the full popular-articles list instead of a
                // single article.
                if (item.article != null) {
                    PostNavigator.openArticle(item.article.articleId);
                } else {
                    PostNavigator.openPopularArticles(false);
                }
            }
        });
        popularAdapter = new PopularArticlesAdapter(getContext());
        popularList.setAdapter(popularAdapter);
        popularAdapter.setOnLoadListener((response, error) -> {
            if (response != null && !response.articles.isEmpty()) {
                popularList.setVisibility(VISIBLE);
            } else {
                popularList.setVisibility(GONE);
            }
        });
        popularList.setOnScrollStateChangedListener(state -> {
            // pull-to-refresh only while the popular list is not being scrolled
            if (state == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        });
        // Touches on the strip stop parent views from intercepting, so horizontal drags are not
        // taken by the vertical list or the refresh gesture.
        popularList.setOnCustomTouchEvent(() -> popularList.requestDisallowInterceptTouchEvent(true));
        GlinkSdk.getTheme().applyListTheme(popularList);
    }

    private void addMenuSelector(ViewGroup headerView) {
        // Inflated with no parent so it can be moved freely between the header container and the
        // sticky layout.
        menuSelectorView = LayoutInflater.from(getContext()).inflate(R.layout
                .item_articles_menu_selector, null, false);
        menuRadioGroup = menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        RadioButton allArticlesRadio = menuSelectorView.findViewById(R.id.articles_menu_all_article);
        MenuRadioButton noticeRadio = menuSelectorView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton eventRadio = menuSelectorView.findViewById(R.id.articles_menu_event);
        MenuRadioButton tipRadio = menuSelectorView.findViewById(R.id.articles_menu_tip);

        GlinkSdk.getTheme().applyButtonTheme(allArticlesRadio, false);
        GlinkSdk.getTheme().applyButtonTheme(noticeRadio, false);
        GlinkSdk.getTheme().applyButtonTheme(eventRadio, false);
        GlinkSdk.getTheme().applyButtonTheme(tipRadio, false);

        menuSelectorView.findViewById(R.id.menu_list_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                MenuSelectDialog.show(getContext(), menuId,
                        menu -> PostNavigator.openArticles(menu.getMenuId(), true, false));
            }
        });
        // default
        menuRadioGroup.check(R.id.articles_menu_notice);
        headerView.addView(menuSelectorView);
    }

    /**
     * Returns early without a profile or before the selector exists; otherwise it updates the
     * new-article badges, hides the tip radio when tipMenuId is -1, and resolves menuId from the
     * checked radio.
     */
    private void updateMenuSelector(Responses.ProfileInfo profileInfo) {
        if(profileInfo == null) {
            return;
        }

        if(menuSelectorView == null) {
            return;
        }

        RadioGroup menuRadioGroup = menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        MenuRadioButton noticeRadio = menuSelectorView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton eventRadio = menuSelectorView.findViewById(R.id.articles_menu_event);
        MenuRadioButton tipRadio = menuSelectorView.findViewById(R.id.articles_menu_tip);

        noticeRadio.setNewVisible(profileInfo.hasNewNoticeArticle);
        eventRadio.setNewVisible(profileInfo.hasNewEventArticle);
        if(profileInfo.tipMenuId == -1) {
            tipRadio.setVisibility(GONE);
        } else {
            tipRadio.setVisibility(VISIBLE);
        }
        // menuId is resolved before the listener is attached, so this call itself causes no
        // reload.
        selectMenu(menuRadioGroup.getCheckedRadioButtonId(), profileInfo);
        if (menuCheckedListener == null) {
            menuCheckedListener = (group, checkedId) -> {
                scrollToTop = false;
                savedScrollOffset = 0;
                // keep the list position when the header is still the first visible row
                if (adapter.getCount() > 0 && getListView().getChildAt(0) == menuHeaderContainer) {
                    scrollToTop = GlinkSdk.shouldKeepListPosition();
                    // A top of 0 leaves savedScrollOffset at 0, so the load listener takes the
                    // smooth-scroll path instead.
                    if (menuHeaderContainer.getTop() != 0) {
                        savedScrollOffset = menuHeaderContainer.getTop();
                    }
                } else {
                    // When the header is off screen, the list is emptied and the selector is moved
                    // back into the header so the new menu starts with it in place.
                    adapter.clear();
                    scrollListenerLayout.removeStickyView(menuSelectorView);
                    if (menuSelectorView.getParent() == null) {
                        menuHeaderContainer.addView(menuSelectorView);
                    }
                }
                selectMenu(checkedId, profileInfo);
                PostNavigator.refreshTabs();
                adapter.loadArticles(menuId, false);
                reportSceneEnter();
            };
        }
        menuRadioGroup.setOnCheckedChangeListener(menuCheckedListener);
    }

    /**
     * An id that matches no branch leaves menuId unchanged; for example the notice radio sets it
     * to the profile's noticeMenuId.
     */
    private void selectMenu(int checkedId, Responses.ProfileInfo profileInfo) {
        if (checkedId == R.id.articles_menu_all_article) {
            menuId = 0;
        } else if (checkedId == R.id.articles_menu_notice) {
            menuId = profileInfo.noticeMenuId;
        } else if (checkedId == R.id.articles_menu_event) {
            menuId = profileInfo.eventMenuId;
        } else if (checkedId == R.id.articles_menu_tip) {
            menuId = profileInfo.tipMenuId;
        }
    }

    /**
     * Logs nothing when no known radio is checked.
     */
    final void reportWriteClick() {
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
     * Does nothing until addMenuSelector has assigned the radio group.
     */
    final void reportSceneEnter() {
        if (menuRadioGroup != null) {
            if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_NOTICE);
            } else if (menuRadioGroup.getCheckedRadioButtonId() ==
                    R.id.articles_menu_event) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_EVENT);
            } else if (menuRadioGroup.getCheckedRadioButtonId() ==
                    R.id.articles_menu_tip) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_TIP);
            } else if (menuRadioGroup.getCheckedRadioButtonId() ==
                    R.id.articles_menu_all_article) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_ALL);
            }
        }
    }
}
