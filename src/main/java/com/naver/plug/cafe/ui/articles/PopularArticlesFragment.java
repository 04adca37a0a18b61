/*
 * Shows the full list of popular articles as a list screen. It reuses the search screen's
 * ResultAdapter, passing no search term, so no subject is marked. onViewCreated loads the list
 * once, and a row click opens the row's article.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * The full list of popular articles; a click opens the article.
 */
public class PopularArticlesFragment extends PlugListFragmentView {
    /**
     * Shares the search screen's row adapter; loadData passes null as the term to mark.
     */
    private final SearchArticlesFragmentView.ResultAdapter adapter = new SearchArticlesFragmentView.ResultAdapter(getContext());

    public static PopularArticlesFragment newInstance(Context context) {
        PopularArticlesFragment view = new PopularArticlesFragment(context);
        view.setArguments(new Bundle());
        return view;
    }

    public PopularArticlesFragment(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(adapter);
        showEmptyState(R.drawable.cf_icon_error_info, R.string.article_empty);
        ArticleViewUtils.setupBackButton(view.findViewById(R.id.back), true);
        // This screen offers no writing and no pull to refresh, so the write button is hidden and
        // swipe refresh is disabled.
        view.findViewById(R.id.article_write).setVisibility(GONE);
        view.findViewById(R.id.swipe_refresh_layout).setEnabled(false);
        loadData();
    }

    @Override
    public void loadData() {
        // On success, any earlier error is hidden and the rows are replaced; a failure is passed
        // to showError.
        ArticleRequests.popularArticles().showProgress(true).execute(getContext(), new RequestListener<Responses.PopularArticles>() {
            @Override
            public void onSuccess(Responses.PopularArticles response) {
                hideError();
                adapter.setArticles(response.articles, null);
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Looks the row up through the list, so only rows holding an Article open anything.
        SearchArticlesFragmentView.openArticleAt(listView, position);
    }
}
