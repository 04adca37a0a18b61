/*
 * Backs the lounge post list by fetching pages of posts and appending them as typed rows (post,
 * notice, empty, message). Posts come from a board endpoint, or from the keyword search endpoint
 * when a keyword is set. attachTo installs a scroll listener that requests the next page when the
 * list end is reached. pendingRequest keeps one request open at a time, and paging carries the
 * cursor from each response into the next request. reloadBoard restarts from the first page, and
 * its rows replace the old ones only when the first response arrives. Event bus subscriptions
 * remove deleted posts, reload after a post is written to the shown board, and redraw rows after
 * comment or reaction changes.
 */
package com.naver.plug.moot.ui.articles;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.reaction.ReactionInfo;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesFragmentView;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.moot.util.MootCommentInputPresenter;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articles.holder.ArticleItemHolder;
import com.naver.plug.moot.ui.articles.holder.NoticeItemHolder;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class MootArticlesAdapter extends ArrayAdapter<MootArticlesAdapter.ListItem> {

    /**
     * A full page is 30 rows; the scroll listener only pages once the list holds at least this
     * many.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Half a page (15); since lastVisibleItem equals totalItemCount by the time it is used, the
     * prefetch test totalItemCount < lastVisibleItem + 15 holds whenever it is reached.
     */
    private static final int PREFETCH_OFFSET = PAGE_SIZE / 2;

    /**
     * Row types returned by getItemViewType; they must stay within 0..3 because getViewTypeCount
     * reports 4.
     */
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_MESSAGE = 3;

    /**
     * Each order's type number is sent as the sort parameter in searchParams, e.g. ACC sends
     * sort=1.
     */
    public enum SORT_BY {
        NEWEST(0), ACC(1);

        final int type;

        SORT_BY(int i) {
            type = i;
        }

        public int getType() {
            return type;
        }
    }

    public interface ArticlesLoadCallback {
        void onResult(MootResponses.MootBoardPostsResponse response, PlugError error);
    }

    /**
     * Board to load: 0 lists posts of the whole lounge, and -1 blocks requests unless menus are
     * selectable. Any other value selects a board path and, in searches when above 0, the boardNo
     * parameter.
     */
    private int menuId;
    private String keyword;
    /**
     * While true, the next successful response clears the rows before adding its own, so a reload
     * keeps the old rows on screen until new ones arrive.
     */
    boolean isFirstPage = true;
    boolean noMorePages = false;
    /**
     * Cursor for the next request; each response's paging replaces it, and reloadBoard resets it.
     */
    Paging paging = Paging.firstPage();
    /**
     * The request in flight, or null; notifyResult clears it after either outcome, and reloadBoard
     * cancels it.
     */
    private MootRequest<MootResponses.MootBoardPostsResponse> pendingRequest;
    private ArticlesLoadCallback resultListener;
    private AbsListView.OnScrollListener scrollListener;
    private Menu menu;
    private SORT_BY sortBy = SORT_BY.NEWEST;
    /**
     * List end for which a page was last triggered, so repeated onScroll calls at the same end do
     * not request again; reset to 0 by reloadBoard and after an error so the same end can trigger
     * again.
     */
    private int lastRequestedEnd;
    /**
     * Index of the last row when the list end was last reached; toListItems shows the empty row
     * only while this is below PAGE_SIZE.
     */
    private int lastPosition = 0;

    MootArticlesAdapter(Context context) {
        super(context, 0);
    }

    public void attachTo(ListView listView) {
        listView.setAdapter(this);
        // An outer listener set through setOnScrollListener gets every state change, but gets
        // onScroll only after all the paging checks below pass.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the list with the standard android list id drives paging.
                if (view.getId() != android.R.id.list) {
                    return;
                }

                // Example: firstVisibleItem 20, visibleItemCount 11 and totalItemCount 31 give 31,
                // the end of the list, so the checks go on; any other position returns here.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != totalItemCount) {
                    return;
                }

                // Reaching the same end again, for instance while the next page is still loading,
                // returns without a new request.
                if (lastRequestedEnd == lastVisibleItem) {
                    return;
                }

                lastRequestedEnd = lastVisibleItem;
                lastPosition = totalItemCount - 1;

                // A list shorter than one page, or a last response that reported no next page,
                // ends paging here.
                if (totalItemCount < PAGE_SIZE || noMorePages) {
                    return;
                }

                // Example: lastVisibleItem 31 and totalItemCount 31 give 31 < 46, so the next page
                // is requested unless one is already pending.
                if (totalItemCount < lastVisibleItem + PREFETCH_OFFSET) {
                    loadNextIfIdle();
                }

                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * Restarts at the first page by cancelling and forgetting the open request, then resetting
     * paging and lastRequestedEnd and clearing menu. The current rows stay until the first
     * response clears them.
     */
    public void reloadBoard(int menuId) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        paging.reset();
        this.menuId = menuId;
        this.isFirstPage = true;
        this.lastRequestedEnd = 0;
        this.menu = null;
        requestPage();
    }

    /**
     * Clears the rows at once and, only with a non-empty keyword, reloads the menu's board as a
     * search, so menu is dereferenced only in that case. menu is assigned after reloadBoard
     * because reloadBoard sets it to null.
     */
    void setMenuAndKeyword(Menu menu, String keyword) {
        this.keyword = keyword;
        clear();
        if (!TextUtils.isEmpty(keyword)) {
            reloadBoard(menu.getMenuId());
        }
        this.menu = menu;
    }

    /** The order of search results, from the next search on. */
    void setSortBy(SORT_BY sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Starts the next page only when no request is open, so fast scrolling does not stack
     * requests.
     */
    private void loadNextIfIdle() {
        if (pendingRequest != null) {
            return;
        }

        requestPage();
    }

    private void requestPage() {
        // With no board and menu selection disabled, nothing is requested and the result listener
        // is not called.
        if (menuId == -1 && !GlinkSdk.isMenuSelectable()) {
            //메뉴가 설정되어 있지 않음
            return;
        }

        // When paging has no next-page parameters, initNext is asked to prepare them before they
        // are read below.
        if (paging.getNextPageParams() == null) {
            paging.initNext();
        }

        // An empty keyword lists a board: menuId 0 gives /lounges/{loungeNo}/posts and menuId 7
        // gives /lounges/{loungeNo}/boards/7/posts.
        if (TextUtils.isEmpty(keyword)) {
            pendingRequest = MediaRequestSender.requestPosts(
                    menuId == 0 ?
                            "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/posts" :
                            "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/boards/" + menuId + "/posts"
                    , paging.getNextPageParams()
                    , response -> {
                        // The first page replaces rows left from before the reload; later pages
                        // append.
                        if (isFirstPage) {
                            clear();
                        }
                        // The response's paging becomes the cursor for the next request and
                        // decides noMorePages.
                        paging = response.paging;
                        isFirstPage = false;
                        noMorePages = !response.paging.hasNextPage();
                        addAll(toListItems(response));
                        notifyResult(response, null);
                    }
                    , error -> notifyResult(null, error));
        } else {
            // A keyword goes to the lounge search endpoint, ordered and narrowed through
            // searchParams.
            pendingRequest = MediaRequestSender.searchPosts(
                    "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/searchByKeywords"
                    , keyword
                    , searchParams(paging.getNextPageParams())
                    , response -> {
                        if (isFirstPage) {
                            clear();
                        }
                        paging = response.paging;
                        isFirstPage = false;
                        noMorePages = !response.paging.hasNextPage();
                        addAll(toListItems(response));
                        notifyResult(response, null);
                    }
                    , error -> notifyResult(null, error));
        }

    }

    /** The page's parameters with the order and, when one is chosen, the board to search in. */
    private Map<String, String> searchParams(Map<String, String> params) {
        // The page parameters are copied, so adding sort and boardNo leaves the paging map
        // untouched. Example: ACC with menuId 5 adds sort=1 and boardNo=5, while menuId 0 or -1
        // adds only sort.
        Map<String, String> search = new HashMap<>(params);
        search.put("sort", String.valueOf(sortBy.getType()));
        if (menuId > 0) {
            search.put("boardNo", String.valueOf(menuId));
        }
        return search;
    }

    /**
     * Runs for both outcomes. An error resets lastRequestedEnd so that reaching the same end
     * retries. Every result posts an options event and reaches the listener. pendingRequest is
     * cleared last so paging can continue.
     */
    private void notifyResult(MootResponses.MootBoardPostsResponse response, PlugError plugError) {
        if (plugError != null) {
            lastRequestedEnd = 0;
        }
        EventBus.post(new ArticlesFragmentView.ArticlesFragmentOptions());
        if (resultListener != null) {
            resultListener.onResult(response, plugError);
        }

        pendingRequest = null;
    }

    private List<ListItem> toListItems(MootResponses.MootBoardPostsResponse response) {
        List<ListItem> result = new ArrayList<>();
        // An empty response becomes one empty-state row only while lastPosition is below
        // PAGE_SIZE. An empty first page (lastPosition 0) shows it, while an empty page after
        // scrolling to row 40 adds nothing.
        if (response.data.size() == 0 && lastPosition < PAGE_SIZE) {
            result.add(new ListItem(TYPE_EMPTY, null));
            return result;
        }
        // Each post becomes an article row; this method creates no notice rows.
        for (Post post : response.data) {
            result.add(new ListItem(TYPE_ARTICLE, post));
        }
        return result;
    }

    /**
     * A text row with no post, so clicks and findItemByPostNo skip it; type2 repeats the row type.
     */
    public static class MessageItem extends ListItem {
        public final int type2;
        public final String text;

        MessageItem(int type, String s) {
            super(type, null);
            type2 = type;
            text = s;
        }
    }

    /**
     * One row of the list: type selects the layout in getView, and post is null for empty and
     * message rows.
     */
    public static class ListItem {

        public final int type;
        public final Post post;

        ListItem(int type, Post obj) {
            this.type = type;
            this.post = obj;
        }

    }

    /**
     * Appends a text row after the current rows; a first-page response later clears it along with
     * the rest.
     */
    public void addMessage(String s) {
        add(new MessageItem(TYPE_MESSAGE, s));
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's stored type is its view type, so ListView hands recycled views only to rows of
        // the same type.
        return getItem(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ARTICLE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article_moot, parent, false);
                }

                // The holder lives in the view tag, so a recycled view is bound again without
                // building a new holder.
                ArticleItemHolder holder = (ArticleItemHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ArticleItemHolder(convertView);
                    convertView.setTag(holder);
                }

                //noinspection ConstantConditions
                holder.bind(getContext(), getItem(position).post, keyword);
                // Bottom padding is set on every bind because a recycled view may earlier have
                // been the last row.
                applyBottomPadding(position, convertView);
                break;
            case TYPE_EMPTY:
                // An empty row shows the search message when a keyword is non-null, and the plain
                // no-articles message otherwise.
                convertView = keyword != null ? getSearchEmptyView(parent, convertView) : getProfileEmptyView(parent, convertView);
                break;

            case TYPE_MESSAGE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
                    // Padding is set only on inflation, 80 dp in landscape and 40 dp otherwise, so
                    // a recycled view keeps the padding it was made with.
                    int padding = DisplayUtils.dpToPx(GlinkSdk.isLandscape() ? 80.0f : 40.0f);
                    convertView.setPadding(0, padding, 0, padding);
                }
                // A message-type row that is not a MessageItem gets empty text.
                ListItem item = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_no_article_error)).setText(item instanceof MessageItem ? ((MessageItem) item).text : "");
                break;

            case TYPE_NOTICE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_notice, parent, false);
                }
                NoticeItemHolder noticeHolder = (NoticeItemHolder) convertView.getTag();
                if (noticeHolder == null) {
                    noticeHolder = new NoticeItemHolder(convertView);
                    convertView.setTag(noticeHolder);
                }
                noticeHolder.bind(getContext(), getItem(position).post);
                break;
            default:
                // Reached by any type outside the four constants.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
        return convertView;
    }

    private View getProfileEmptyView(ViewGroup parent, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
            int padding = DisplayUtils.dpToPx(GlinkSdk.isLandscape() ? 80.0f : 40.0f);
            convertView.setPadding(0, padding, 0, padding);
        }
        ((TextView) convertView.findViewById(R.id.tv_no_article_error)).setText(R.string.article_empty);
        return convertView;
    }

    private View getSearchEmptyView(ViewGroup parent, View convertView) {
        if (convertView == null) {
            // Reported only when a new empty view is inflated, not on each rebind.
            ImageLoader.getInstance().report(getClass().getSimpleName() + ": " + keyword);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_empty, parent, false);
            int padding = DisplayUtils.dpToPx(GlinkSdk.isLandscape() ? 80.0f : 40.0f);
            convertView.setPadding(0, padding, 0, padding);
        }
        ((ImageView) convertView.findViewById(R.id.empty_image)).setImageResource(R.drawable.cf_icon_error_info);
        ((TextView) convertView.findViewById(R.id.empty_message)).setText(R.string.empty_search_articles_message);
        return convertView;
    }

    private void applyBottomPadding(int position, View convertView) {
        // Example: with 31 rows, position 30 gets 5 dp and every other row gets 0, clearing
        // padding left by recycling.
        int bottom = position == getCount() - 1 ? DisplayUtils.dpToPx(5.0f) : 0;
        convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), bottom);
    }

    void setResultListener(ArticlesLoadCallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Scans rows in order and returns the first whose post has the number; rows without a post are
     * skipped, and null means the post is not listed.
     */
    private ListItem findItemByPostNo(int postNo) {
        for (int i = 0; i < getCount(); ++i) {
            ListItem item = getItem(i);
            if (item != null && item.post == null) {
                continue;
            }
            //noinspection ConstantConditions
            if (item != null && item.post.getPostNo() == postNo) {
                return item;
            }
        }
        return null;
    }

    void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onArticleDeleted(ArticleActions.ArticleDeletedEvent e) {
        // Deleting a post that is not in the list changes nothing.
        ListItem item = findItemByPostNo(e.articleNo);
        if (item == null) {
            return;
        }

        remove(item);
        notifyDataSetChanged();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onPostWritten(MootWriteFragmentView.PostedEvent e) {
        // Reloads from the first page when the new post belongs to the shown board or the list
        // shows the whole lounge (menuId 0).
        if (menuId == e.boardNo || menuId == 0) {
            reloadBoard(menuId);
        }
    }

    @Subscribe
    public void onCommentWritten(MootCommentInputPresenter.CommentPostedEvent e) {
        // Comment results with no response or no success are ignored.
        if (e.response == null || !e.response.success) {
            return;
        }
        ListItem item = findItemByPostNo((int) e.comment.getPostNo());
        if (item == null) {
            return;
        }
        // Redraws all rows so the article holders bind again.
        notifyDataSetChanged();
    }

    @Subscribe
    public void onReactionChanged(ReactionInfo e) {
        // Only a reaction on a listed post causes a redraw.
        ListItem item = findItemByPostNo(e.articleId);
        if (item == null) {
            return;
        }
        notifyDataSetChanged();
    }

}
