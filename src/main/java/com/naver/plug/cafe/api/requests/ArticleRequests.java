package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.core.api.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests on the articles: a menu's pages, the popular ones, a search, and one article.
 */
public class ArticleRequests {

    /** A page (from 1) of a menu's articles, newest first; menu 0 is all articles. */
    public static Request<Responses.ArticleListResponse> articleList(int menuId, int page) {
        Map<String, String> params = new HashMap<>();
        // Page as decimal text, e.g. page 2 becomes "2".
        params.put("page", String.valueOf(page));
        return RequestBuilders.COMMON.get("/menus/" + menuId + "/articles", params, Responses.ArticleListResponse.class);
    }

    public static Request<Responses.PopularArticles> popularArticles() {
        return RequestBuilders.COMMON.get("/articles/popular", Responses.PopularArticles.class);
    }

    /** A page (from 1) of the articles whose subject or text holds the query, in a menu (0: all). */
    public static Request<Responses.ArticleListResponse> searchArticles(String query, int menuId, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        // 0 searches every menu.
        params.put("menuId", String.valueOf(menuId));
        params.put("page", String.valueOf(page));
        return RequestBuilders.COMMON.get("/articles/search", params, Responses.ArticleListResponse.class);
    }

    public static Request<ArticleData> articleDetail(int articleId) {
        // The id goes into the path, e.g. 123 gives /articles/123.
        return RequestBuilders.COMMON.get("/articles/" + articleId, ArticleData.class);
    }

    public static Request<Responses.AgreementResponse> reportArticle(int articleId) {
        // Posted with no parameters; the id in the path is all the server gets.
        return RequestBuilders.COMMON.post("/articles/" + articleId + "/report", Responses.AgreementResponse.class);
    }
}
