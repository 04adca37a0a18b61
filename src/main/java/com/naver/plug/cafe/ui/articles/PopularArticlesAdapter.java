/*
 * Holds popular articles for a short list, with one extra entry at the end that has no article.
 * getView shows that entry as the "more" label, and getItemId gives it id -1. loadArticles
 * replaces the entries on each success and reports the outcome to the given listener. A failure
 * leaves the earlier entries in place.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of popular articles, ending with a "more" entry (an item without article).
 */
public class PopularArticlesAdapter extends BaseAdapter {

    public interface OnLoadListener {
        void onLoaded(Responses.PopularArticles response, PlugError error);
    }

    /** One entry: a popular article, or (article null) the way to the full list. */
    public static class Item {
        public final Article article;

        Item(Article article) {
            this.article = article;
        }
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private OnLoadListener loadListener;

    public PopularArticlesAdapter(Context context) {
        this.context = context;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Reports to the listener set through setOnLoadListener, which may be null.
     */
    public void loadArticles() {
        loadArticles(loadListener);
    }

    /** Loads the popular articles and tells the listener. */
    public void loadArticles(final OnLoadListener listener) {
        ArticleRequests.popularArticles().execute(context, new RequestListener<Responses.PopularArticles>() {
            @Override
            public void onSuccess(Responses.PopularArticles response) {
                // Each success replaces the earlier entries rather than appending to them.
                items.clear();
                for (Article article : response.articles) {
                    items.add(new Item(article));
                }
                // The more entry is added only when there are articles, so an empty answer leaves
                // the strip with no entries at all.
                if (!items.isEmpty()) {
                    items.add(new Item(null));
                }
                notifyDataSetChanged();
                // Reports to the listener passed in, which need not be the stored one; with null,
                // no one is told.
                if (listener != null) {
                    listener.onLoaded(response, null);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                if (listener != null) {
                    listener.onLoaded(null, error);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Article article = items.get(position).article;
        // The more entry has no article, so its id is -1.
        return article == null ? -1 : article.articleId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both kinds of entry use the same layout, so any recycled view fits.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popular_article, parent, false);
        }
        Article article = items.get(position).article;
        ((TextView) convertView.findViewById(R.id.title)).setText(article == null
                ? context.getString(R.string.popular_articles_more) : article.subject);
        return convertView;
    }
}
