/*
 * Shows a paged, pull-to-refresh list of a profile's written, commented or liked articles, with a
 * header that shows the total count. newInstance stores the profile id and tab type as arguments,
 * and onCreate reads them back before onViewCreated builds the adapter. Once the view is set up, a
 * profile-info request sets the header's visibility and starts the first load through the
 * adapter's reload; after that, the scroll listener calls loadNextPage as the end of the list
 * comes near. The scroll listener, reload and the request callbacks share the paging state in
 * nextPage, loadedCount and pendingRequest, and reload resets it before each fresh load.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.ProfileArticleRequests;
import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.articles.holder.ArticleViewHolder;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProfileArticlesFragmentView extends PlugListFragmentView {

    // Type, Profile Id는 Fragment에서 갖고 있는다.
    private ProfileTab.Type tabType;

    /**
     * Sent unchanged as the profile id in every articles request; the one-argument-type factory
     * sets it to "-1".
     */
    private String otherProfileId;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ArticleAdapter adapter;
    /**
     * The request in flight, or null; loadNextPage does nothing while it is set, and it is cleared
     * in onFinally or cancelled by reload.
     */
    private Request<Responses.ProfileArticles> pendingRequest;
    private View headerView;

    /**
     * Page number for the next fetch, starting at 1 and raised after each added page; -1 means no
     * more pages, which stops the scroll listener.
     */
    private int nextPage = 1;
    /**
     * Counts the articles received since the last reload, including a page that was discarded, so
     * 0 means nothing has been received yet.
     */
    private int loadedCount = 0;
    /**
     * Taken from the latest response's metadata and shown in the header; reload does not reset it.
     */
    private int totalCount = 0;
    private static final int pageSize = 10;
    private static final int loadMoreThreshold = 5;

    private String cafeType;

    /**
     * Kept only so the LIKE tab on Plug can read nextOffset for its paging cursor.
     */
    private Responses.ProfileArticles lastResponse;

    public static ProfileArticlesFragmentView newInstance(Context context, ProfileTab.Type type) {
        return newInstance(context, "-1", type);
    }

    /**
     * The id and type go into the arguments Bundle instead of fields, so they are read back in
     * onCreate.
     */
    public static ProfileArticlesFragmentView newInstance(Context context, String profileId, ProfileTab.Type type) {
        Bundle arguments = new Bundle();
        ProfileArticlesFragmentView fragmentView = new ProfileArticlesFragmentView(context);

        arguments.putString("com.naver.glink.OTHERPROFILE_ID", profileId);
        arguments.putSerializable("com.naver.glink.TYPE", type);

        fragmentView.setArguments(arguments);

        return fragmentView;
    }

    public ProfileArticlesFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        // With no arguments both fields stay null, and the adapter then falls back to the WRITE
        // tab.
        if (getArguments() != null) {
            otherProfileId = getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
            tabType = (ProfileTab.Type) getArguments().getSerializable("com.naver.glink.TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_profile_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a restored state, all of the setup below is skipped, so the adapter stays null and
        // refresh does nothing.
        if (savedInstanceState != null) {

            return;
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // Clears list selection, then reloads from page 1 with the current articles removed.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getListView().clearChoices();
            refresh();
        });
        // The spinner starts at 48dp and is pulled down to 112dp, which keeps it below the top
        // area of the layout.
        swipeRefreshLayout.setProgressViewOffset(false, DisplayUtils.dpToPx(48.0F), DisplayUtils.dpToPx(112.0F));

        // Inflated against the list so its layout params fit the ListView; a header shifts item
        // positions by one.
        headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.item_profile_articles_header, getListView(), false);

        getListView().addHeaderView(headerView);
        // The adapter copies tabType when it is built, so onCreate must already have run.
        setListAdapter(adapter = new ArticleAdapter(getContext()));
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Keeps the listener quiet until at least one article has arrived, so the empty
                // first layout does not start a fetch.
                if (loadedCount == 0) {
                    return;
                }

                // totalItemCount includes the header and any Integer marker; for example, with 21
                // rows a fetch starts once the last visible position reaches 17, because 17 + 5 >
                // 21.
                if (view.getLastVisiblePosition() + loadMoreThreshold > totalItemCount) {
                    if (nextPage != -1)
                        loadNextPage();
                }
            }
        });

        view.findViewById(R.id.back).setOnClickListener(v -> PostNavigator.popLastChild());

        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {

                // cafeType is used by the header logic below and passed to each article row's
                // bind.
                if (response instanceof Responses.ProfileInfo) {
                    cafeType = ((Responses.ProfileInfo) response).cafeType;
                }

                // For type "R" the header is hidden but kept at 48dp high, so it still takes up
                // space above the list.
                if ("R".equals(cafeType)) {
                    headerView.setVisibility(View.INVISIBLE);
                    headerView.getLayoutParams().height = DisplayUtils.dpToPx(48.0F);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                }

                // The first article load waits for this response; the header is not cleared, and
                // the tab navigator is refreshed.
                adapter.reload(false, true);
            }
        });
    }

    private void updateArticleCount() {

        TextView articleCountText = (TextView) headerView.findViewById(R.id.profile_articles_count);

        // The format string from resources gets totalCount as its single argument.
        articleCountText.setText(String.format(getStringById(R.string.article_count_message), totalCount));
        articleCountText.setVisibility(View.VISIBLE);

    }

    @Override
    public void refresh() {

        // adapter is null until onViewCreated has fully run.
        if (adapter != null)
            adapter.reload(true, false);
    }

    @Override
    public void onShown() {

        // onShown can come before the view is attached; refresh then waits for a later call.
        if (!isAttachedToWindow()) {
            return;
        }

        refresh();
    }

    private void loadNextPage() {

        // Stops a second request for the same page while the scroll listener keeps firing.
        if (pendingRequest != null) {
            return;
        }

        // Defaults used for the first page: cursor "-1" under the lastArticleId parameter.
        String lastFetched = String.valueOf(-1);
        String articlePageParam = "lastArticleId";
        // The cursor comes from the last row only if the adapter holds more than 3 items and the
        // last one is an Article; otherwise the defaults above are sent.
        if (adapter != null && adapter.getCount() > loadingViewType + 2
                && adapter.getItem(adapter.getCount() - 1) instanceof Article) {
            lastFetched = getPagingCursor((Article) adapter.getItem(adapter.getCount() - 1));
            articlePageParam = getPageString();
        }

        // The empty-list marker is removed before fetching so it can't stay above newly added
        // articles.
        if (adapter != null) {
            adapter.removeLoadingItem();
        }

        // The same tab name, cursor, parameter name and profile id go to either endpoint, chosen
        // by SDK mode.
        if (GlinkSdk.isDomestic()) {
            pendingRequest = UserRequests.requestProfileArticles(adapter.getTabType().getTypeName(), lastFetched, articlePageParam, this.otherProfileId);
        } else if (GlinkSdk.isPlug()) {
            pendingRequest = ProfileArticleRequests.requestProfileArticles(adapter.getTabType().getTypeName(), lastFetched, articlePageParam, this.otherProfileId);
        }

        pendingRequest.execute(getContext(), new RequestListener<Responses.ProfileArticles>() {
            @Override
            public void onSuccess(Responses.ProfileArticles response) {
                // Stored before the check below, so a discarded page still updates the LIKE
                // offset.
                lastResponse = response;
                loadedCount += response.articles.size();

                // Outside LIKE, a page that would push the count past the server total is dropped
                // and paging stops; for example, total 25, 20 loaded, 10 more arrive, so 30 > 25.
                if (!ProfileTab.Type.LIKE.equals(adapter.getTabType()) && response.metadata.totalCount < loadedCount) {
                    nextPage = -1;
                    return;
                }

                adapter.addAll(response.articles);
                nextPage++;

                // Still 0 after adding means the first page was empty, so an Integer marker is
                // added and shown as the empty-message row.
                if (loadedCount == 0) {
                    adapter.addLoadingItem();
                }

                // Checked after nextPage++, so the end marker -1 replaces the raised value.
                if (hasReachedEnd(response)) {
                    nextPage = -1;
                }

                totalCount = response.metadata.totalCount;
                updateArticleCount();

                hideError();
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onFinally(Responses.ProfileArticles response, PlugError error) {
                // Runs after both success and failure, so the guard in loadNextPage is always
                // released.
                pendingRequest = null;

                // Pairs with PostNavigator.refreshTabs in reload, and also stops the
                // pull-to-refresh spinner.
                PostNavigator.resumeTabs();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds the cursor value that goes with the parameter name from getPageString, using the same
     * tab switch.
     */
    private String getPagingCursor(Article item) {

        switch (adapter.getTabType()) {
            case WRITE:
                return String.valueOf(item.articleId);

            case COMMENT:
                // COMMENT pages by number; after the first page, nextPage is 2, so "2" is sent as
                // "page".
                return String.valueOf(this.nextPage);

            case LIKE:
                // On Plug, the server's nextOffset from the last response is used as the cursor;
                // otherwise the last row's like time is used.
                if (GlinkSdk.isPlug()) {

                    if (lastResponse != null) {
                        return String.valueOf(lastResponse.metadata.nextOffset);
                    }
                }

                return item.likedItDateTime;

            default:
                return String.valueOf(-1);
        }

    }

    /**
     * Each name must match what getPagingCursor returns for the same tab and mode.
     */
    private String getPageString() {

        switch (adapter.getTabType()) {
            case WRITE:
                return "lastArticleId";

            case COMMENT:
                return "page";

            case LIKE:
                if (GlinkSdk.isPlug()) {
                    return "offset";
                }
                return "lastLikedItDateTime";

            default:
                return "lastArticleId";
        }

    }

    /**
     * WRITE, and LIKE outside Plug, treat a page shorter than 10 as the last; COMMENT and LIKE on
     * Plug rely on metadata flags.
     */
    private boolean hasReachedEnd(Responses.ProfileArticles response) {

        switch (adapter.getTabType()) {
            case WRITE:
                return response.articles.size() < pageSize;
            case COMMENT:
                return response.metadata.isLastPage;
            case LIKE:
                if (GlinkSdk.isPlug()) {
                    return (response.metadata.lastPage || response.metadata.nextOffset == -1);
                }
                return response.articles.size() < pageSize;
            default:
                return false;
        }
    }

    /**
     * Also the Integer value stored in the list as the empty-list marker, which getItemViewType
     * returns directly.
     */
    private final static int loadingViewType = 1;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The header and Integer marker rows fail the instanceof check, so tapping them does
        // nothing.
        if (l.getItemAtPosition(position) instanceof Article) {
            PostNavigator.openArticle(((Article)l.getItemAtPosition(position)).articleId);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onArticleEvent(ArticleActions.ArticleDeletedEvent event) {

        // Otto events reload this list only while the profile tab is selected.
        if (PostNavigator.getSelectedTabType() == Tab.Type.PROFILE) {
            refresh();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onWriteEvent(WriteFragmentView.WriteCompletedEvent event) {

        if (PostNavigator.getSelectedTabType() == Tab.Type.PROFILE) {
            refresh();
        }
    }

    /**
     * Holds a mix of Article rows and Integer markers whose value is their own view type.
     */
    private class ArticleAdapter extends ArrayAdapter<Object> {

        private final static int articleViewType = 0;
        private final static int pendingViewType = loadingViewType + 1;
        private final static int deletedViewType = pendingViewType + 1;

        private static final String lastArticleIdParam = "lastArticleId";
        private static final String pageParam = "page";
        private static final String lastLikedParam = "lastLikedItDateTime";
        private static final String offsetParam = "offset";

        /**
         * Copied from the outer field when the adapter is built, so later changes to the outer
         * field are not seen.
         */
        private ProfileTab.Type tabType = ProfileArticlesFragmentView.this.tabType;

        ArticleAdapter(Context context) {
            super(context, 0, new ArrayList<Object>());

            // Any other value, including null, becomes WRITE, so every switch on getTabType finds
            // a known tab.
            if (!ProfileTab.Type.WRITE.equals(tabType)
                    && !ProfileTab.Type.COMMENT.equals(tabType)
                    && !ProfileTab.Type.LIKE.equals(tabType)) {
                tabType = ProfileTab.Type.WRITE;
            }
        }

        /**
         * Four types, 0 to 3; ListView requires every getItemViewType result to be below this
         * count.
         */
        @Override
        public int getViewTypeCount() {
            return deletedViewType + 1;
        }

        /**
         * An Article with articleId -1, or a null Article, is drawn as deleted; anything else must
         * be an Integer.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof Article) {
                Article article = (Article) getItem(position);

                if (article != null) {

                    if (article.articleId == -1) {
                        return deletedViewType;
                    }

                    return articleViewType;
                }

                return deletedViewType;
            } else {
                // The marker's own value is the view type, so only 0 to 3 are valid here.
                return (Integer) getItem(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case articleViewType:
                    return getArticleView(position, convertView, parent);
                case pendingViewType:
                    // Reuses convertView without rebinding because this row has no data.
                    return convertView == null
                            ? LayoutInflater.from(getContext())
                            .inflate(R.layout.item_profile_pending_message, parent, false)
                            : convertView;
                case loadingViewType:
                    return getEmptyView(convertView, parent);
                case deletedViewType:
                    return getDeletedView(convertView, parent);
                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }

        /**
         * Top padding is a share of the list height, an eighth on large screens or a quarter
         * otherwise; an 800px list gets 100px or 200px, set only on first inflate.
         */
        private View getEmptyView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_profile_articles_empty, parent, false);
                if (GlinkSdk.isLargeScreen()) {
                    convertView.setPadding(0, parent.getHeight() / 8, 0, 0);
                } else {
                    convertView.setPadding(0, parent.getHeight() / 4, 0, 0);
                }
                convertView.invalidate();
            }

            TextView message = (TextView) convertView.findViewById(R.id.tv_no_article_error);
            switch (getTabType()) {
                case WRITE:
                    message.setText(getStringById(R.string.error_no_article_wirte));
                    break;
                case COMMENT:
                    message.setText(getStringById(R.string.error_no_article_comment));
                    break;
                case LIKE:
                    message.setText(getStringById(R.string.error_no_article_like));
                    break;
            }

            return convertView;
        }

        private View getArticleView(int position, View convertView, ViewGroup parent) {
            Article item = (Article) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_articles_article, parent, false);
            }

            // View holder pattern: the holder is created once per inflated row and rebound on
            // reuse.
            ArticleViewHolder tag = (ArticleViewHolder) convertView.getTag();

            if (tag == null) {
                tag = new ArticleViewHolder(convertView);
                convertView.setTag(tag);
            }

            tag.bind(getContext(), item, null, cafeType);
            return convertView;
        }

        private View getDeletedView(View convertView, ViewGroup parent) {
            return convertView == null
                    ? LayoutInflater.from(getContext())
                    .inflate(R.layout.item_articles_deleted_article, parent, false)
                    : convertView;
        }

        ProfileTab.Type getTabType() {
            return tabType;
        }

        /**
         * Articles are removed before loading only when asked; counters are always reset and any
         * pending request is cancelled so loadNextPage is not blocked.
         */
        void reload(boolean needToClearArticles, boolean needClearArticleViews) {

            if (needToClearArticles) {
                removeArticles();
            }

            loadedCount = 0;
            nextPage = 1;
            if (pendingRequest != null) {
                pendingRequest.cancel();
                pendingRequest = null;
            }

            // Pairs with PostNavigator.resumeTabs in the request's onFinally.
            if (needClearArticleViews) {
                PostNavigator.refreshTabs();
            }

            loadNextPage();
        }

        void addLoadingItem() {
            add(loadingViewType);
        }

        /**
         * Goes backwards so removals don't shift indexes still to be checked; Integer markers are
         * left in place.
         */
        void removeArticles() {
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Article) {
                    remove(getItem(i));
                }
            }
        }

        void removeLoadingItem() {
            Integer loadingItem = loadingViewType;
            for (int i = getCount() - 1; i >= 0; i--) {
                // A reference comparison works because boxing 1 always yields the same cached
                // Integer, and remove drops the first equal entry.
                if (getItem(i) instanceof Integer && getItem(i) == loadingItem) {
                    remove(loadingItem);
                }
            }
        }
    }
}
