/*
 * Runs a search when the keyboard action or the search button is used. It takes the trimmed text
 * of the query field and the menu given in the arguments. The first page of results replaces the
 * rows of ResultAdapter, which passes the query on to ArticleViewHolder so the term is marked in
 * subjects. The static openArticleAt is also what the popular-articles list uses to open a clicked
 * row.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.holder.ArticleViewHolder;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

/**
 * Searches the articles of a menu (all articles without one) by subject and text; the found
 * subjects show the search term marked. A click opens the article.
 */
public class SearchArticlesFragmentView extends PlugListFragmentView {

    /** Rows of articles, the search term marked in their subjects. */
    public static class ResultAdapter extends ArrayAdapter<Article> {
        /**
         * The term to mark; null marks nothing.
         */
        String highlight;

        public ResultAdapter(Context context) {
            super(context, 0);
        }

        /**
         * The term is set before the rows are replaced, so rows drawn after addAll already use it.
         */
        void setArticles(List<Article> articles, String highlight) {
            this.highlight = highlight;
            // clear then addAll replaces every row, so each search shows only its own results.
            clear();
            addAll(articles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Uses the same row layout and holder as the menu article list, with the holder
                // kept as the tag.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);
                convertView.setTag(new ArticleViewHolder(convertView));
            }
            ((ArticleViewHolder) convertView.getTag()).bind(getContext(), getItem(position), highlight, null);
            return convertView;
        }
    }

    /**
     * The menu to search in, read from the arguments. When it is null, the search is sent with
     * menu id 0.
     */
    private Menu menu;
    private EditText queryText;
    private final ResultAdapter adapter = new ResultAdapter(getContext());

    public static SearchArticlesFragmentView newInstance(Context context, Menu menu) {
        SearchArticlesFragmentView view = new SearchArticlesFragmentView(context);
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putParcelable("com.naver.glink.ARG_MENU", menu);
        view.setArguments(args);
        return view;
    }

    public SearchArticlesFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menu = getArguments().getParcelable("com.naver.glink.ARG_MENU");
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_search_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(adapter);
        showEmptyState(R.drawable.cf_icon_error_info, R.string.empty_search_articles_message);
        // The empty message is made invisible at the start, before any search has run.
        getListView().getEmptyView().setVisibility(INVISIBLE);
        ArticleViewUtils.setupBackButton(view.findViewById(R.id.back), true);
        queryText = (EditText) view.findViewById(R.id.search_text);
        // Any editor action runs the search, but only the search action is reported as handled, so
        // other actions keep their default behaviour.
        queryText.setOnEditorActionListener((textView, actionId, event) -> {
            loadData();
            return actionId == EditorInfo.IME_ACTION_SEARCH;
        });
        view.findViewById(R.id.search_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View button) {
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        // A query that trims to nothing, for example three spaces, starts no search.
        final String query = queryText.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        // The keyboard is hidden only once a search actually starts.
        hideKeyboard(queryText);
        int menuId = menu == null ? 0 : menu.getMenuId();
        // Only page 1 is requested; results are not paged here.
        ArticleRequests.searchArticles(query, menuId, 1).showProgress(true).execute(getContext(),
                new RequestListener<Responses.ArticleListResponse>() {
                    @Override
                    public void onSuccess(Responses.ArticleListResponse response) {
                        hideError();
                        // query is the trimmed text captured when the search started, so the
                        // marked term matches what was searched even if the field has changed
                        // since.
                        adapter.setArticles(response.articles, query);
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        showError(error);
                    }
                });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        openArticleAt(listView, position);
    }

    /** Opens the article of the list's row. */
    static void openArticleAt(ListView listView, int position) {
        // Uses the list's own item at the position. Only rows holding an Article open anything;
        // any other item is ignored.
        Object item = listView.getItemAtPosition(position);
        if (item instanceof Article) {
            PostNavigator.openArticle(((Article) item).articleId);
        }
    }
}
