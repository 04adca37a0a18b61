/*
 * Shows one of the signed-in user's profile post lists (written, liked or commented) for the
 * configured lounge in a paged ListView, with a header count and pull to refresh. Once the view is
 * built, a profile-info request sets the header's look and starts the first reload. The adapter's
 * reload resets the shared paging fields and calls loadPage, which sends one request at a time to
 * an endpoint chosen by profileType. onPostsLoaded appends the results, advances paging and adds
 * an empty-state marker when the first page has nothing, while scrolling to the list end fetches
 * further pages. Article-deletion and new-post events reload the list while the profile tab is
 * selected.
 */
package com.naver.plug.moot.ui.profile;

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
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.ProfileStats;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articles.holder.ArticleItemHolder;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MootProfileArticlesFragmentView extends PlugListFragmentView {
    /**
     * Page size for the scroll check: a list with fewer than 30 rows, header included, never
     * triggers a further fetch.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * 15 rows; the scroll check adds it to the last visible position before comparing with the
     * total.
     */
    private static final int PREFETCH_THRESHOLD = PAGE_SIZE / 2;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set back to 1 by reload and to -1 once a response reports no next page; the scroll check
     * stops fetching at -1.
     */
    int nextPage = 1;
    private String cafeType;
    private ProfileTab.Type profileType;
    private View headerView;
    /**
     * Filled from ProfileStats in loadPage rather than counted from the response, and shown by
     * updateCountText.
     */
    private int articleCount = 0;
    /**
     * End position of the last bottom hit that was handled, so repeated onScroll calls at the same
     * end fetch at most once; reset to 0 on failure.
     */
    private int lastScrollEnd;
    ArticleAdapter adapter;
    /**
     * firstPage makes onPostsLoaded clear the adapter before adding, so old rows stay until a
     * reload's first page arrives; lastPage blocks scroll fetches.
     */
    boolean firstPage = true;
    boolean lastPage = false;
    /**
     * Holds the parameters for the next request; replaced by the paging of each non-empty response
     * and reset by reload.
     */
    Paging paging = Paging.firstPage();
    /**
     * The request in flight, or null; loadPage returns while it is set, so only one page request
     * runs at a time.
     */
    Request<MootResponses.MootBoardPostsResponse> request;

    public MootProfileArticlesFragmentView(Context context) {
        super(context);
    }

    public static MootProfileArticlesFragmentView newInstance(Context context, ProfileTab.Type profileType) {
        // Uses "-1" as the profile id.
        return newInstance(context, "-1", profileType);
    }

    public static MootProfileArticlesFragmentView newInstance(Context context, String id, final ProfileTab.Type profileType) {
        final Bundle bundle = new Bundle();
        final MootProfileArticlesFragmentView fragment = new MootProfileArticlesFragmentView(context);
        bundle.putString("com.naver.glink.OTHERPROFILE_ID", id);
        bundle.putSerializable("com.naver.glink.TYPE", profileType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // Left null when no arguments are set; loadPage then builds an empty url, while the
            // adapter falls back to WRITE for its empty-state text.
            profileType = (ProfileTab.Type) this.getArguments().getSerializable("com.naver.glink.TYPE");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_profile_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a restore from saved state the method stops here, and none of the setup below runs.
        if (savedInstanceState != null) {
            return;
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefreshLayout.setOnRefreshListener(ArticlesRefreshListener.create(this));
        // The refresh spinner starts 48dp from the top and settles at 112dp.
        swipeRefreshLayout.setProgressViewOffset(false, DisplayUtils.dpToPx(48.0F), DisplayUtils.dpToPx(112.0F));

        // Inflated against the list so its layout params fit, but not attached; addHeaderView puts
        // it at list position 0, so it counts in totalItemCount and shifts item positions by one.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_header, getListView(), false);
        getListView().addHeaderView(headerView);
        adapter = new ArticleAdapter(getContext());
        setListAdapter(adapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the fragment's own list, whose id is android.R.id.list, drives paging.
                if (absListView.getId() == android.R.id.list) {

                    // Load the next page once the end of the list is reached
                    int scrollEnd = firstVisibleItem + visibleItemCount;
                    // For example, the header plus 30 posts gives 31 rows; with first visible 20
                    // and 11 visible, scrollEnd is 31, which is the bottom.
                    if (scrollEnd == totalItemCount) {

                        // The same bottom position reported again by later onScroll calls is
                        // ignored, so one bottom hit makes at most one fetch.
                        if (lastScrollEnd == scrollEnd) {
                            return;
                        }
                        lastScrollEnd = scrollEnd;

                        // A first page shorter than 30 rows cannot have more to load here.
                        if (totalItemCount < PAGE_SIZE) {
                            return;
                        }
                        if (lastPage) {
                            return;
                        }
                        // In the 31-row example the last visible position is 30, and 30 + 15 = 45
                        // exceeds 31, so with nextPage not -1 the next page is requested.
                        if (absListView.getLastVisiblePosition() + PREFETCH_THRESHOLD > totalItemCount
                                && nextPage != -1
                                && !(totalItemCount >= scrollEnd + PREFETCH_THRESHOLD)) {
                            loadPage();
                        }
                    }
                }
            }
        });

        // The back button pops the last child screen from the post navigator.
        view.findViewById(R.id.back).setOnClickListener(v -> PostNavigator.popLastChild());

        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                // cafeType keeps its earlier value when the response is of another type.
                if (response instanceof Responses.ProfileInfo) {
                    cafeType = ((Responses.ProfileInfo) response).cafeType;
                }

                // For type "R" the header is hidden but kept at 48dp, so it still takes space at
                // the top of the list.
                if ("R".equals(cafeType)) {
                    headerView.setVisibility(View.INVISIBLE);
                    headerView.getLayoutParams().height = DisplayUtils.dpToPx(48.0F);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                }
                // The first load is not silent, so existing rows remain until the response clears
                // them, and the tabs are refreshed.
                adapter.reload(false, true);
            }
        });
    }

    /**
     * Fills the header count from articleCount as set by the last loadPage, and makes the text
     * visible.
     */
    final void updateCountText() {
        TextView textView = (TextView) headerView.findViewById(R.id.profile_articles_count);
        textView.setText(String.format(getStringById(R.string.article_count_message), articleCount));
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        // adapter is null until onViewCreated has run, so earlier calls do nothing.
        if (adapter != null) {
            // A silent reload removes the posts at once and does not refresh the tabs.
            adapter.reload(true, false);
        }
    }

    @Override
    public void onTabSelected() {
        // Loads only when the view is attached to a window.
        if (!isAttachedToWindow()) {
            return;
        }
        loadData();
    }

    private void loadPage() {
        if (request != null) {
            return;
        }
        // Paging.firstPage() carries no next-page parameters until initNext is called, so the first
        // request of a reload builds them here.
        if (paging.getNextPageParams() == null) {
            paging.initNext();
        }

        if (adapter != null) {
            if (adapter.getCount() > 3) {
                adapter.getItem(adapter.getCount() - 1);
            }
        }
        // The path is built from the user number in ProfileStats and the lounge number from the
        // SDK config.
        String currentUserId = String.valueOf(ProfileStats.getInstance().getUserNo());
        String url = "";
        // Each tab type picks its endpoint and its count; a type outside these three leaves url
        // empty and the count unchanged.
        if (profileType == ProfileTab.Type.WRITE) {
            url = "/users/" + currentUserId + "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/posts";
            articleCount = ProfileStats.getInstance().getPostCount();
        } else if (profileType == ProfileTab.Type.LIKE) {
            // Only liked posts add the emotionType LIKE parameter to the paging parameters.
            paging.putCustomParams(true, "emotionType", "LIKE");
            url = "/users/" + currentUserId + "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/emotionPosts";
            articleCount = ProfileStats.getInstance().getLikeCount();
        } else if (profileType == ProfileTab.Type.COMMENT) {
            url = "/users/" + currentUserId + "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/commentPosts";
            articleCount = ProfileStats.getInstance().getCommentCount();
        }
        // Both callbacks clear request, which lets the next loadPage go ahead.
        request = MediaRequestSender.send(url, paging.getNextPageParams(), this::onPostsLoaded, this::onPostsFailed);
    }

    private void onPostsLoaded(MootResponses.MootBoardPostsResponse response) {
        request = null;
        // A response with no next-page parameters is marked as the last page before its data is
        // checked, and the empty-state check below relies on this.
        if (response.paging.getNextPageParams() == null) {
            lastPage = true;
        }
        // On the first page of a reload, rows from before the reload are dropped, including any
        // empty marker.
        if (firstPage) {
            adapter.clear();
        }
        ImageLoader.getInstance().log(getClass().getSimpleName() + "isLastPage: " + lastPage);
        ImageLoader.getInstance().log(getClass().getSimpleName() + "isFirstPage: " + firstPage);
        // With data, paging advances to the response's paging and lastPage follows hasNextPage;
        // nextPage becomes -1 when there is no next page.
        if (response.data != null && response.data.size() != 0) {
            adapter.addAll(response.data);
            paging = response.paging;
            firstPage = false;
            lastPage = !response.paging.hasNextPage();
            if (!response.paging.hasNextPage()) {
                nextPage = -1;
                lastPage = true;
            }
            // Drops an empty-state marker left from an earlier load.
            adapter.removeEmptyItem();
        } else if (firstPage && lastPage) {
            adapter.addEmptyItem();
        }
        // Runs for every response, with or without data: the count, loading indicator, tabs and
        // refresh spinner are all updated.
        updateCountText();
        hideLoading();
        PostNavigator.resumeTabs();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onPostsFailed(PlugError error) {
        // Clearing the pending request and the last end lets a later scroll or refresh call
        // loadPage again.
        request = null;
        lastScrollEnd = 0;
        // Tabs are resumed and the spinner is stopped, as on success.
        PostNavigator.resumeTabs();
        swipeRefreshLayout.setRefreshing(false);
    }

    /** A pull to refresh: the list from its first page. */
    void refreshData() {
        // Clears any checked rows before the silent reload.
        getListView().clearChoices();
        loadData();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition counts the header at position 0, so positions map directly to list
        // rows; the header and the empty marker are not Posts and are ignored.
        if (l.getItemAtPosition(position) instanceof Post) {
            // The post number is cast to int for the navigator.
            PostNavigator.openArticle((int) ((Post) l.getItemAtPosition(position)).getPostNo());
        }
    }

    @Subscribe
    public void onArticleEvent(ArticleActions.ArticleDeletedEvent event) {
        // The list is reloaded only while the profile tab is selected; otherwise the event is
        // ignored.
        if (PostNavigator.getSelectedTabType() == Tab.Type.PROFILE) {
            loadData();
        }
    }

    @Subscribe
    public void onWriteEvent(MootWriteFragmentView.PostedEvent event) {
        // Same rule as for deletions: a new post reloads the list only while the profile tab is
        // selected.
        if (PostNavigator.getSelectedTabType() == Tab.Type.PROFILE) {
            loadData();
        }
    }

    /**
     * Holds Post rows and boxed Integer markers such as TYPE_EMPTY; marker rows are drawn as the
     * empty-state view.
     */
    private class ArticleAdapter extends ArrayAdapter<Object> {
        private static final int TYPE_POST = 0;
        private static final int TYPE_EMPTY = 1;
        private static final int TYPE_PENDING = 2;
        private static final int TYPE_DELETED = 3;
        /**
         * The adapter's own copy of the type, used only for the empty-state text.
         */
        private ProfileTab.Type profileType;

        ArticleAdapter(Context context) {
            super(context, 0, new ArrayList<Object>());
            profileType = MootProfileArticlesFragmentView.this.profileType;

            // A null or other type falls back to WRITE, so getEmptyView always finds a message.
            if (!(ProfileTab.Type.WRITE.equals(profileType)
                    || ProfileTab.Type.COMMENT.equals(profileType)
                    || ProfileTab.Type.LIKE.equals(profileType))) {
                profileType = ProfileTab.Type.WRITE;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Recycled views are kept apart per type; this count must exceed every value
            // getItemViewType returns.
            return 4;
        }

        @Override
        public int getItemViewType(final int position) {
            // Anything that is not a Post, including the Integer marker, is shown as the
            // empty-state view.
            if (getItem(position) instanceof Post) {
                return TYPE_POST;
            }
            return TYPE_EMPTY;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            switch (getItemViewType(position)) {
                case TYPE_POST:
                    return getPostView(position, convertView, parent);
                case TYPE_PENDING:
                    return convertView == null ? LayoutInflater.from(getContext())
                            .inflate(R.layout.item_profile_pending_message, parent, false) : convertView;
                case TYPE_EMPTY:
                    return getEmptyView(convertView, parent);
                case TYPE_DELETED:
                    return getDeletedView(convertView, parent);
                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }

        private View getEmptyView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_profile_articles_empty, parent, false);
                // Top padding is an eighth of the list height in landscape and a quarter in
                // portrait, so an 800px portrait list gives 200px; it is set only on first
                // inflation, and recycled rows keep it.
                if (GlinkSdk.isLandscape()) {
                    convertView.setPadding(0, (parent.getHeight() / 8), 0, 0);
                } else {
                    convertView.setPadding(0, (parent.getHeight() / 4), 0, 0);
                }
                convertView.invalidate();
            }
            final TextView noArticle = convertView.findViewById(R.id.tv_no_article_error);

            switch (getProfileType()) {
                case WRITE:
                    noArticle.setText(getStringById(R.string.error_no_article_wirte));
                    break;
                case COMMENT:
                    noArticle.setText(getStringById(R.string.error_no_article_comment));
                    break;
                case LIKE:
                    noArticle.setText(getStringById(R.string.error_no_article_like));
                    break;
            }
            return convertView;
        }

        private View getPostView(final int position, View convertView, final ViewGroup parent) {
            final Post post = (Post) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_articles_article_moot, parent, false);
            }

            // The holder is cached in the view tag, so a recycled row skips the lookups and is
            // only rebound.
            ArticleItemHolder holder = (ArticleItemHolder) convertView.getTag();
            if (holder == null) {
                holder = new ArticleItemHolder(convertView);
                convertView.setTag(holder);
            }

            holder.bind(getContext(), post, null);
            return convertView;
        }

        private View getDeletedView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_articles_deleted_article, parent, false);
            }
            return convertView;
        }

        ProfileTab.Type getProfileType() {
            return profileType;
        }

        void reload(boolean silent, boolean hasVisibleChange) {
            // A silent reload removes the posts at once and leaves any marker; otherwise the posts
            // stay until onPostsLoaded clears the adapter.
            if (silent) {
                ArticleAdapter.this.removePosts();
            }
            // Resets the paging state shared with loadPage and onPostsLoaded, so the next request
            // starts from the first page.
            MootProfileArticlesFragmentView.this.nextPage = 1;
            firstPage = true;
            lastPage = false;
            paging = Paging.firstPage();
            // Cancelling and clearing the pending request lets loadPage below send a new request
            // instead of returning early.
            if (MootProfileArticlesFragmentView.this.request != null) {
                MootProfileArticlesFragmentView.this.request.cancel();
                MootProfileArticlesFragmentView.this.request = null;
            }
            if (hasVisibleChange) {
                PostNavigator.refreshTabs();
            }
            loadPage();
        }

        void addEmptyItem() {
            add(TYPE_EMPTY);
        }

        void removePosts() {
            // Walks backwards so that a removal does not shift the indices still to be visited.
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Post) {
                    remove(getItem(i));
                }
            }
        }

        void removeEmptyItem() {
            // Boxing 1 yields the cached Integer, the same object that add(TYPE_EMPTY) stored, so
            // the == check matches the marker; remove drops the first equal item.
            Integer emptyItem = TYPE_EMPTY;
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Integer && getItem(i) == emptyItem)
                    remove(emptyItem);
            }
        }
    }
}
