package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.core.api.request.Request;

/**
 * Requests on one article.
 */
public class ArticleRequests {

    public static Request<ArticleData> articleDetail(int articleId) {
        return RequestBuilders.COMMON.get("/articles/" + articleId, ArticleData.class);
    }

    public static Request<Responses.AgreementResponse> reportArticle(int articleId) {
        return RequestBuilders.COMMON.post("/articles/" + articleId + "/report", Responses.AgreementResponse.class);
    }
}
