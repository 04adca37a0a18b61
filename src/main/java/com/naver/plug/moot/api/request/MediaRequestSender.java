/*
 * Builds the lounge server's REST paths and hands each one to a new MootRequest that is sent
 * before it is returned. Paths are composed by the lounge, post and comment helpers, each
 * extending the previous one: post(3, 7, 42) gives "/lounges/3/boards/7/posts/42". The private get
 * passes query parameters and no body, while the private send passes an object body and no query,
 * so writes carry their data in the body. Several methods take the lounge number from GlinkSdk's
 * config instead of an argument. The public send is a GET for a member's post lists and is
 * distinct from the private send overload.
 */
package com.naver.plug.moot.api.request;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.moot.api.response.MootResponses.MootBoardPostCommentsResponse;
import com.naver.plug.moot.api.response.MootResponses.MootBoardPostResponse;
import com.naver.plug.moot.api.response.MootResponses.MootBoardPostsResponse;
import com.naver.plug.moot.api.response.MootResponses.MootCommentResponse;
import com.naver.plug.moot.api.response.MootResponses.MootLoungeResponse;
import com.naver.plug.moot.api.response.MootResponses.MootLoungeUserResponse;
import com.naver.plug.moot.api.response.MootResponses.MootMediaResponse;
import com.naver.plug.moot.api.response.MootResponses.MootPhotoUploadKeyResponse;
import com.naver.plug.moot.api.response.MootResponses.MootPostingResult;
import com.naver.plug.moot.api.response.MootResponses.MootTranslatePost;
import com.naver.plug.moot.api.response.MootResponses.MootTranslateText;
import com.naver.plug.moot.api.response.MootResponses.MootVideoPlayKeyResponse;
import com.naver.plug.moot.api.response.MootResponses.NullResponse;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The lounge server's requests. Each one is sent at once and returned, so the caller can cancel
 * it; the answer comes to the listener, a failure to the error listener, both on the main thread.
 */
public class MediaRequestSender {

    /**
     * One shared, immutable empty map for requests without a query.
     */
    private static final Map<String, String> NO_PARAMS = Collections.emptyMap();

    /** Posts of a lounge or of one of its boards, one page. */
    public static MootRequest<MootBoardPostsResponse> requestPosts(String path, Map<String, String> params,
            Listener<MootBoardPostsResponse> listener, MootRequestListener errorListener) {
        // The caller's path decides whether the page comes from the whole lounge or from one
        // board; params pass through unchanged.
        return get(path, params, MootBoardPostsResponse.class, listener, errorListener);
    }

    public static MootRequest<MootBoardPostsResponse> searchPosts(String path, String keyword, Map<String, String> params,
            Listener<MootBoardPostsResponse> listener, MootRequestListener errorListener) {
        // Copies into a new map so the caller's map is not changed, and null params are allowed:
        // {page=2} with "cat" becomes {page=2, keyword=cat}, and a keyword already in params is
        // overwritten.
        Map<String, String> query = params == null ? new HashMap<>() : new HashMap<>(params);
        query.put("keyword", keyword);
        return get(path, query, MootBoardPostsResponse.class, listener, errorListener);
    }

    /** A member's posts: written, liked or commented on. */
    public static MootRequest<MootBoardPostsResponse> send(String path, Map<String, String> params,
            Listener<MootBoardPostsResponse> listener, MootRequestListener errorListener) {
        // Works exactly like requestPosts; only the path the caller passes differs.
        return get(path, params, MootBoardPostsResponse.class, listener, errorListener);
    }

    public static MootRequest<MootBoardPostResponse> requestPost(int postNo,
            Listener<MootBoardPostResponse> listener, MootRequestListener errorListener) {
        // Uses the configured lounge and a path without a board segment, unlike requestBoardPost.
        return get(lounge(GlinkSdk.getConfig().getLoungeNo()) + "/posts/" + postNo, NO_PARAMS,
                MootBoardPostResponse.class, listener, errorListener);
    }

    public static MootRequest<MootBoardPostResponse> requestBoardPost(int loungeNo, int boardNo, int postNo,
            Listener<MootBoardPostResponse> listener, MootRequestListener errorListener) {
        return get(post(loungeNo, boardNo, postNo), NO_PARAMS, MootBoardPostResponse.class, listener, errorListener);
    }

    public static MootRequest<NullResponse> markAsRead(int loungeNo, int boardNo, int postNo,
            Listener<NullResponse> listener, MootRequestListener errorListener) {
        // A bodiless POST to the post's "/read" path; NullResponse is the answer type.
        return send(Method.POST, post(loungeNo, boardNo, postNo) + "/read", null, NullResponse.class,
                listener, errorListener);
    }

    /** A page of a post's comments; null params ask for the latest page. */
    public static MootRequest<MootBoardPostCommentsResponse> requestComments(int loungeNo, int boardNo, int postNo,
            Map<String, String> params, Listener<MootBoardPostCommentsResponse> listener,
            MootRequestListener errorListener) {
        // The params become the query, and null is handed on to MootRequest unchanged.
        return get(post(loungeNo, boardNo, postNo) + "/comments", params, MootBoardPostCommentsResponse.class,
                listener, errorListener);
    }

    /** A comment with its replies. */
    public static MootRequest<MootBoardPostCommentsResponse> requestCommentsFrom(int loungeNo, int boardNo,
            int postNo, int commentNo, Map<String, String> params,
            Listener<MootBoardPostCommentsResponse> listener, MootRequestListener errorListener) {
        // For comment 9 of post 3 on board 2 in lounge 1, the path is
        // "/lounges/1/boards/2/posts/3/comments/9/replies".
        return get(comment(loungeNo, boardNo, postNo, commentNo) + "/replies", params,
                MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    /** A new comment, or a reply when mentionCommentNo names a comment (else -1 or 0). */
    public static MootRequest<MootCommentResponse> writeComment(long loungeNo, long boardNo, long postNo,
            String text, long mentionCommentNo, Listener<MootCommentResponse> listener,
            MootRequestListener errorListener) {
        // The map holds Object values, so the text and the long mentionCommentNo can share it;
        // mentionCommentNo is sent in every case, including -1 or 0.
        Map<String, Object> body = new HashMap<>();
        body.put("text", text);
        body.put("mentionCommentNo", mentionCommentNo);
        return send(Method.POST, post(loungeNo, boardNo, postNo) + "/comments", body, MootCommentResponse.class,
                listener, errorListener);
    }

    public static MootRequest<MootCommentResponse> editComment(long loungeNo, long boardNo, long postNo,
            long commentNo, String text, Listener<MootCommentResponse> listener,
            MootRequestListener errorListener) {
        // The body holds only the new text and cannot be modified.
        return send(Method.PUT, comment(loungeNo, boardNo, postNo, commentNo), Collections.singletonMap("text", text),
                MootCommentResponse.class, listener, errorListener);
    }

    public static MootRequest<NullResponse> deleteComment(int loungeNo, int boardNo, int postNo, long commentNo,
            Listener<NullResponse> listener, MootRequestListener errorListener) {
        // A DELETE on the comment's own path, with no body.
        return send(Method.DELETE, comment(loungeNo, boardNo, postNo, commentNo), null, NullResponse.class,
                listener, errorListener);
    }

    public static MootRequest<NullResponse> reportComment(int loungeNo, int boardNo, int postNo, long commentNo,
            Listener<NullResponse> listener, MootRequestListener errorListener) {
        // A bodiless POST to the comment's "/report" path.
        return send(Method.POST, comment(loungeNo, boardNo, postNo, commentNo) + "/report", null,
                NullResponse.class, listener, errorListener);
    }

    public static MootRequest<NullResponse> deletePost(int loungeNo, int boardNo, long postNo,
            Listener<NullResponse> listener, MootRequestListener errorListener) {
        return send(Method.DELETE, post(loungeNo, boardNo, postNo), null, NullResponse.class, listener,
                errorListener);
    }

    public static MootRequest<NullResponse> reportPost(long loungeNo, long boardNo, long postNo,
            Listener<NullResponse> listener, MootRequestListener errorListener) {
        return send(Method.POST, post(loungeNo, boardNo, postNo) + "/report", null, NullResponse.class, listener,
                errorListener);
    }

    /** Likes the post, or takes the like back. */
    public static MootRequest<NullResponse> setLike(boolean like, int loungeNo, int boardNo, int postNo,
            Listener<NullResponse> listener, MootRequestListener errorListener) {
        // One path for both directions: true sends POST to add the like, false sends DELETE to
        // remove it.
        return send(like ? Method.POST : Method.DELETE, post(loungeNo, boardNo, postNo) + "/emotions", null,
                NullResponse.class, listener, errorListener);
    }

    /** Votes for a poll's subject, or takes the vote back. */
    public static MootRequest<NullResponse> vote(boolean isCancel, int loungeNo, int boardNo, int postNo,
            long pollNo, long subjectNo, Listener<NullResponse> listener, MootRequestListener errorListener) {
        // The flag works the other way round from setLike: isCancel true sends DELETE. For poll 5
        // and subject 2 the path ends in "/polls/5/subjects/2/votes".
        return send(isCancel ? Method.DELETE : Method.POST, post(loungeNo, boardNo, postNo) + "/polls/" + pollNo
                + "/subjects/" + subjectNo + "/votes", null, NullResponse.class, listener, errorListener);
    }

    /** Asks for the poll as it stands now. */
    public static MootRequest<NullResponse> updatePoll(int loungeNo, int boardNo, int postNo, long pollNo,
            Listener<NullResponse> listener, MootRequestListener errorListener) {
        // Parsed as NullResponse, so the listener receives only the common Response fields.
        return get(post(loungeNo, boardNo, postNo) + "/polls/" + pollNo, NO_PARAMS, NullResponse.class, listener,
                errorListener);
    }

    public static MootRequest<MootTranslatePost> translatePost(long postNo, Listener<MootTranslatePost> listener,
            MootRequestListener errorListener) {
        // Uses the configured lounge and, as in requestPost, a path without a board segment.
        return get(lounge(GlinkSdk.getConfig().getLoungeNo()) + "/posts/" + postNo + "/translation", NO_PARAMS,
                MootTranslatePost.class, listener, errorListener);
    }

    public static MootRequest<MootTranslateText> translateText(String text, Listener<MootTranslateText> listener,
            MootRequestListener errorListener) {
        // Sent to the top-level "/translation" path, outside any lounge, with the text as the only
        // body entry.
        return send(Method.POST, "/translation", Collections.singletonMap("text", text), MootTranslateText.class,
                listener, errorListener);
    }

    public static MootRequest<MootLoungeUserResponse> requestLoungeUser(int userNo,
            Listener<MootLoungeUserResponse> listener, MootRequestListener errorListener) {
        // Looks the user up in the configured lounge only.
        return get(lounge(GlinkSdk.getConfig().getLoungeNo()) + "/users/" + userNo, NO_PARAMS,
                MootLoungeUserResponse.class, listener, errorListener);
    }

    public static MootRequest<MootLoungeResponse> requestLounge(long loungeId, Listener<MootLoungeResponse> listener,
            MootRequestListener errorListener) {
        // The path is just the lounge itself, such as "/lounges/12".
        return get(lounge(loungeId), NO_PARAMS, MootLoungeResponse.class, listener, errorListener);
    }

    /** Ends the member's session on the server (the community's logout). */
    public static MootRequest<NullResponse> sendRequest(Listener<NullResponse> listener,
            MootRequestListener errorListener) {
        // A bodiless POST to the top-level "/logout" path.
        return send(Method.POST, "/logout", null, NullResponse.class, listener, errorListener);
    }

    /** The first page of the lounge's photos ("/photos") or videos ("/videos"). */
    public static MootRequest<MootMediaResponse> requestMediaList(long loungeId, String path,
            Listener<MootMediaResponse> listener, MootRequestListener errorListener) {
        // path is appended directly to the lounge path, so it must start with "/".
        return get(lounge(loungeId) + path, NO_PARAMS, MootMediaResponse.class, listener, errorListener);
    }

    public static MootRequest<MootMediaResponse> requestMediaPage(long loungeId, String path, Paging paging,
            Listener<MootMediaResponse> listener, MootRequestListener errorListener) {
        // The next-page query comes from paging, which must not be null.
        return get(lounge(loungeId) + path, paging.getNextPageParams(), MootMediaResponse.class, listener,
                errorListener);
    }

    /** The key that VideoUrlRequest needs to get a video's sources. */
    public static MootRequest<MootVideoPlayKeyResponse> requestVideoPlayKey(String videoId,
            Listener<MootVideoPlayKeyResponse> listener, MootRequestListener errorListener) {
        // Addressed by video id outside any lounge path.
        return get("/videos/" + videoId + "/playKey", NO_PARAMS, MootVideoPlayKeyResponse.class, listener,
                errorListener);
    }

    public static MootRequest<MootPhotoUploadKeyResponse> requestPhotoUploadKey(
            Listener<MootPhotoUploadKeyResponse> listener, MootRequestListener errorListener) {
        // Requested for the configured lounge.
        return get(lounge(GlinkSdk.getConfig().getLoungeNo()) + "/photoUploadKey", NO_PARAMS,
                MootPhotoUploadKeyResponse.class, listener, errorListener);
    }

    public static MootRequest<MootPostingResult> writePost(long loungeNo, long boardNo, Post post,
            Listener<MootPostingResult> listener, MootRequestListener errorListener) {
        // The whole Post object is the body of a POST to the board's posts path.
        return send(Method.POST, lounge(loungeNo) + "/boards/" + boardNo + "/posts", post, MootPostingResult.class,
                listener, errorListener);
    }

    public static MootRequest<MootPostingResult> editPost(long loungeNo, long boardNo, long postNo, Post post,
            Listener<MootPostingResult> listener, MootRequestListener errorListener) {
        // The edited Post replaces the stored one through a PUT on the post's own path.
        return send(Method.PUT, post(loungeNo, boardNo, postNo), post, MootPostingResult.class, listener,
                errorListener);
    }

    private static String lounge(long loungeNo) {
        // For 12 this gives "/lounges/12".
        return "/lounges/" + loungeNo;
    }

    private static String post(long loungeNo, long boardNo, long postNo) {
        return lounge(loungeNo) + "/boards/" + boardNo + "/posts/" + postNo;
    }

    private static String comment(long loungeNo, long boardNo, long postNo, long commentNo) {
        // Appends "/comments/" and the number to the post path, such as ".../posts/42/comments/5".
        return post(loungeNo, boardNo, postNo) + "/comments/" + commentNo;
    }

    private static <T extends com.naver.plug.core.api.Response> MootRequest<T> get(String path,
            Map<String, String> params, Class<T> type, Listener<T> listener, MootRequestListener errorListener) {
        // GET requests carry only the query map, with a null body.
        return new MootRequest<>(Method.GET, path, params, null, type).send(listener, errorListener);
    }

    private static <T extends com.naver.plug.core.api.Response> MootRequest<T> send(int method, String path,
            Object body, Class<T> type, Listener<T> listener, MootRequestListener errorListener) {
        // Writes carry only the body object, with null query parameters.
        return new MootRequest<>(method, path, null, body, type).send(listener, errorListener);
    }
}
