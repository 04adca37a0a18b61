/*
 * Keeps the loaded articles of one menu in items and feeds them to a ListView, page by page.
 * loadArticles starts at page 1. The scroll listener installed by attachListView asks for the next
 * page once the visible rows near the end, and load replaces or appends rows as answers arrive.
 * pending holds the one request allowed in flight, while page and lastPage record how far loading
 * got. A message set through setErrorMessage replaces all rows with a single row until a load
 * succeeds.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.articles.holder.ArticleViewHolder;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of one menu (0: all), page by page: the next page loads when the list is scrolled
 * near its end. Registered on the event bus by its screen, it drops a deleted article and reloads
 * after a write.
 */
public class ArticlesAdapter extends BaseAdapter {

    public interface OnLoadListener {
        /** After each page: its number and answer, or the error. */
        void onLoaded(int page, Responses.ArticleListResponse response, PlugError error);
    }

    /** One row: an article. */
    public static class Item {
        public final Article article;

        Item(Article article) {
            this.article = article;
        }
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private OnLoadListener loadListener;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * The request in flight, or null. loadNextPage starts nothing while it is set.
     */
    private Request<Responses.ArticleListResponse> pending;
    /**
     * When non-null, the list shows only this message, as one row of view type 2.
     */
    private String errorMessage;
    private int menuId;
    /**
     * Number of the last page that loaded successfully; it is 0 before any success.
     */
    private int page;
    /**
     * Starts true, so scrolling loads nothing until a first page says there are more. clear sets
     * it back to true.
     */
    private boolean lastPage = true;

    public ArticlesAdapter(Context context) {
        this.context = context;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /** A scroll listener called along with the adapter's own paging. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Shows the articles in the list and loads the next page near its end. */
    public void attachListView(ListView listView) {
        listView.setAdapter(this);
        // A ListView keeps a single scroll listener. Other listeners therefore go through
        // setOnScrollListener and are forwarded from here.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last visible row is within two rows of the end. For example, 20
                // rows with the first visible at 12 and 6 visible gives 18 >= 18. A total of 0 is
                // skipped, so an empty list does not page.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                    loadNextPage();
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** Loads the menu's first page; its rows replace the current ones when it arrives. */
    public void loadArticles(int menuId, boolean showProgress) {
        // Remembers menuId so the following pages, started by scrolling, load from the same menu.
        this.menuId = menuId;
        load(1, showProgress);
    }

    private void loadNextPage() {
        // This runs on every scroll event near the end. The checks keep it to one request at a
        // time, and to none after the last page.
        if (pending == null && !lastPage) {
            load(page + 1, false);
        }
    }

    private void load(final int nextPage, boolean showProgress) {
        // A new load cancels the one in flight, so a reload of page 1 takes over from a page that
        // is still loading.
        if (pending != null) {
            pending.cancel();
        }
        pending = ArticleRequests.articleList(menuId, nextPage).showProgress(showProgress);
        pending.execute(context, new RequestListener<Responses.ArticleListResponse>() {
            @Override
            public void onSuccess(Responses.ArticleListResponse response) {
                // page and lastPage change only on success, so a page that failed is asked for
                // again on the next scroll near the end.
                page = nextPage;
                lastPage = response.lastPage;
                // Page 1 replaces all rows and later pages append. Clearing here rather than when
                // the request starts keeps the old rows on screen while it loads.
                if (nextPage == 1) {
                    items.clear();
                }
                // A successful answer also ends any message set through setErrorMessage.
                errorMessage = null;
                for (Article article : response.articles) {
                    items.add(new Item(article));
                }
                notifyDataSetChanged();
                notifyLoaded(nextPage, response, null);
            }

            @Override
            public void onFailure(PlugError error) {
                notifyLoaded(nextPage, null, error);
            }

            @Override
            public void onFinally(Responses.ArticleListResponse response, PlugError error) {
                // Clearing pending here is what lets loadNextPage start the following page.
                pending = null;
            }
        });
    }

    private void notifyLoaded(int loadedPage, Responses.ArticleListResponse response, PlugError error) {
        if (loadListener != null) {
            loadListener.onLoaded(loadedPage, response, error);
        }
    }

    public void clear() {
        items.clear();
        errorMessage = null;
        // Setting lastPage stops scrolling from loading further pages into the emptied list.
        lastPage = true;
        notifyDataSetChanged();
    }

    /** Shows the message in place of the articles. */
    public void setErrorMessage(String message) {
        errorMessage = message;
        notifyDataSetChanged();
    }

    @Subscribe
    public void onArticleDeleted(ArticleActions.ArticleDeletedEvent event) {
        // Matches the event's articleNo against articleId. Only the first matching row is removed,
        // and the list refreshes only when one was found.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).article.articleId == event.articleNo) {
                items.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Subscribe
    public void onWriteCompleted(WriteFragmentView.WriteCompletedEvent event) {
        // After a write, page 1 is fetched again without a progress display, and its rows replace
        // all current ones.
        load(1, false);
    }

    @Override
    public int getCount() {
        // With a message set, the list has that one row, whatever items holds.
        return errorMessage != null ? 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return errorMessage != null ? errorMessage : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // -1 stands for the message row, which has no article.
        return errorMessage != null ? -1 : items.get(position).article.articleId;
    }

    @Override
    public int getViewTypeCount() {
        // Three row kinds: 0 for an article, 1 for an article whose id is -1, and 2 for the
        // message.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (errorMessage != null) {
            return 2;
        }
        // An article with id -1 gets the deleted-article layout instead of the normal row.
        return items.get(position).article.articleId == -1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (getItemViewType(position)) {
            case 2:
                // A ListView passes back only views of the same type, so a non-null convertView
                // here already has the empty-message layout.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_empty, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.empty_message)).setText(errorMessage);
                return convertView;
            case 1:
                // This row binds no data, so a recycled view is returned as it is.
                return convertView != null ? convertView : inflater.inflate(R.layout.item_articles_deleted_article, parent, false);
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_articles_article, parent, false);
                    // The holder is stored as the tag on first inflate, and later binds reuse it.
                    convertView.setTag(new ArticleViewHolder(convertView));
                }
                ((ArticleViewHolder) convertView.getTag()).bind(context, items.get(position).article, null, null);
                return convertView;
        }
    }
}
