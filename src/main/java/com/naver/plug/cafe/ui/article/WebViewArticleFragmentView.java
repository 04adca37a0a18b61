package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.util.JackpotLogger;

/**
 * The article screen a list opens: the article with its like, menu and comments (the article
 * view's top level), reloaded by a swipe.
 */
public class WebViewArticleFragmentView extends ArticleFragmentView {

    public static WebViewArticleFragmentView newInstance(Context context, int articleId) {
        WebViewArticleFragmentView fragment = new WebViewArticleFragmentView(context);
        Bundle bundle = new Bundle();
        bundle.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WebViewArticleFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout))
                .setOnRefreshListener(WebViewArticleRefreshListener.create(this));
        JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.ARTICLE_DETAIL, articleId);
    }

    /** Closes the comment input and loads the article again. */
    public void loadArticle() {
        hideCommentInput();
        refresh();
    }
}
