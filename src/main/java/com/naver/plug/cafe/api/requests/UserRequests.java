package com.naver.plug.cafe.api.requests;

import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.response.ArticleResponse;
import com.naver.plug.cafe.api.upload.ImageUploadResponse;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the signed-in user: profiles and their articles, the media lists, uploads, videos
 * and pages shown in a WebView.
 */
public class UserRequests {

    /** GET /user */
    public static class UserResponse extends Response {
        public String userId;
    }

    public static Request<Responses.CafeInfo> newRequest() {
        return RequestBuilders.COMMON.get("/cafe/info", Responses.CafeInfo.class);
    }

    /**
     * A POST to the article's /delete path, not an HTTP DELETE.
     */
    public static Request<Responses.AgreementResponse> deleteArticle(int articleId) {
        return RequestBuilders.COMMON.post("/articles/" + articleId + "/delete", Responses.AgreementResponse.class);
    }

    /** A member's profile, with the counts of the article list of that type. */
    public static Request<Responses.MemberProfile> getMemberProfile(String type, String memberId) {
        return RequestBuilders.COMMON.get("/members/" + memberId + "/profile", typeParam(type), Responses.MemberProfile.class);
    }

    public static Request<Responses.MemberProfile> getMyProfile(String type) {
        // "me" in the path stands for the signed-in member.
        return getMemberProfile(type, "me");
    }

    /**
     * One page of a member's articles of a type (written, commented, liked): cursorParam names
     * the paging parameter (lastArticleId, page, lastLikedItDateTime or offset) and cursor is its
     * value. A null profileId is the signed-in member.
     */
    public static Request<Responses.ProfileArticles> requestProfileArticles(String type, String cursor, String cursorParam, String profileId) {
        // typeParam always returns a new mutable map, so adding to it here is fine.
        Map<String, String> params = typeParam(type);
        // Pages are always 10 articles.
        params.put("size", "10");
        // The cursor goes only when both name and value are set and the value isn't "-1". An empty
        // or "-1" cursor sends no paging parameter.
        if (!TextUtils.isEmpty(cursorParam) && !TextUtils.isEmpty(cursor) && !"-1".equals(cursor)) {
            params.put(cursorParam, cursor);
        }
        // An empty or "-1" profileId falls back to "me", e.g. "-1" gives /members/me/articles.
        String memberId = TextUtils.isEmpty(profileId) || "-1".equals(profileId) ? "me" : profileId;
        return RequestBuilders.COMMON.get("/members/" + memberId + "/articles", params, Responses.ProfileArticles.class);
    }

    public static Request<ArticleResponse> requestImages(int size, int lastArticleId, int lastAttachId) {
        // All three numbers are always sent, including zero or negative ones.
        return mediaRequest("/media/images", size, lastArticleId, lastAttachId);
    }

    public static Request<ArticleResponse> requestVideos(int size, int lastArticleId, int lastAttachId) {
        return mediaRequest("/media/videos", size, lastArticleId, lastAttachId);
    }

    /** Where to upload an image. */
    public static Request<Responses.UploadInfo> getUploadInfo() {
        return RequestBuilders.COMMON.get("/upload/info", Responses.UploadInfo.class);
    }

    public static Request<ImageUploadResponse> uploadImage(Responses.UploadInfo uploadInfo, File file) {
        // Same multipart upload as the other image uploads; the answer is read as an
        // ImageUploadResponse.
        return RequestBuilders.COMMON.upload(uploadInfo.uploadUrl, file, ImageUploadResponse.class);
    }

    /** The profile info, as the profile image upload needs it. */
    public static Request<Responses.ProfileInfo> getInstance() {
        return RequestBuilders.COMMON.get("/cafe/profile-info", Responses.ProfileInfo.class);
    }

    public static Request<Responses.ProfileUploadResponse> uploadProfileImage(Responses.ProfileInfo profileInfo, File file) {
        return RequestBuilders.COMMON.upload("/members/me/profile-image", file, Responses.ProfileUploadResponse.class);
    }

    public static Request<Responses.VideoPlayInfo> getVideo(String vid) {
        return RequestBuilders.COMMON.get("/videos/" + vid + "/play", Responses.VideoPlayInfo.class);
    }

    /** A page of the server, for its URL and headers (shown in a WebView). */
    public static Request<Response> pageRequest(String path) {
        // The path must start with "/" to be resolved against the base URL like the other
        // requests.
        return RequestBuilders.COMMON.get(path, Response.class);
    }

    private static Request<ArticleResponse> mediaRequest(String path, int size, int lastArticleId, int lastAttachId) {
        Map<String, String> params = new HashMap<>();
        // size is not checked, so 0 or a negative value goes to the server as is.
        params.put("size", String.valueOf(size));
        params.put("lastArticleId", String.valueOf(lastArticleId));
        params.put("lastAttachId", String.valueOf(lastAttachId));
        return RequestBuilders.COMMON.get(path, params, ArticleResponse.class);
    }

    /**
     * A null type leaves the key out. The map is new each call, so callers may add to it.
     */
    private static Map<String, String> typeParam(String type) {
        Map<String, String> params = new HashMap<>();
        if (type != null) {
            params.put("type", type);
        }
        return params;
    }
}
