package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;

/**
 * Callbacks of the article lists' loading.
 */
public class ArticlesLoader {

    /** The main list's page arrived (response) or failed (error). */
    public interface ArticlesMainCallback {
        void onArticlesLoaded(Responses.ArticleListResponse response, PlugError error);
    }
}
