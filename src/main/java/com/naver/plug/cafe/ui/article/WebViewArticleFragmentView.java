/*
 * A screen that hosts an ArticleFragmentView for one article id and reloads it on a swipe.
 * newInstance stores the id in the arguments and onCreate reads it back. onViewCreated adds the
 * article view into the article_content container, hooks up the swipe refresh and logs the scene
 * entry. loadArticle works only after onViewCreated, since articleView is set there.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.util.JackpotLogger;

/**
 * The article screen a list opens: holds the article view (the article with its like, menu and
 * comments) and reloads it on a swipe.
 */
public class WebViewArticleFragmentView extends PlugFragmentView {
    private int articleId;
    private ArticleFragmentView articleView;

    public static WebViewArticleFragmentView newInstance(Context context, int articleId) {
        WebViewArticleFragmentView fragment = new WebViewArticleFragmentView(context);
        Bundle bundle = new Bundle();
        // onCreate reads this same key; if the two differ, the id reads as getInt's default of 0.
        bundle.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WebViewArticleFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getArguments().getInt("com.naver.glink.ARG_ARTICLE_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // Inflated without a parent; the article view is added into it in onViewCreated.
        return inflater.inflate(R.layout.fragment_article_page, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        articleView = ArticleFragmentView.newInstance(getContext(), articleId);
        // The tag includes the article id, so views for different articles get different tags. The
        // swipe layout is then looked up inside articleView rather than in this screen's own
        // layout.
        PlugFragmentManager.getInstance().beginTransaction()
                .add(articleView, ArticleFragmentView.class.getName() + articleId, (ViewGroup) view, R.id.article_content)
                .commit();
        ((SwipeRefreshLayout) articleView.findViewById(R.id.swipe_refresh_layout))
                .setOnRefreshListener(WebViewArticleRefreshListener.create(this));
        // Logs the scene entry with the article id once the view is set up.
        JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.ARTICLE_DETAIL, articleId);
    }

    /** Closes the comment input and loads the article again. */
    public void loadArticle() {
        // Closes the input first, then refreshes; both calls need articleView, which is set only
        // in onViewCreated.
        articleView.hideCommentInput();
        articleView.refresh();
    }
}
