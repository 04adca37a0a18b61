package com.naver.plug.cafe.api.requests;

import android.content.Context;

import com.naver.plug.cafe.api.video.LikeResponse;
import com.naver.plug.cafe.api.video.VideoInfoResponse;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Requests of the viewer that are not in StreamingLoader: the play page of a video and the like.
 */
public class StreamingRequestFactory {
    public static Request<VideoInfoResponse> requestVideo(String streamingId) {
        // The id goes into the path unencoded. The play path is under /streamingVideos, while the
        // like is under /streamings.
        String url = "/streamingVideos/" + streamingId + "/play";
        return RequestBuilders.COMMON.get(url, VideoInfoResponse.class);
    }

    /**
     * Likes the streaming, or takes the like back when the member already likes it.
     */
    public static void toggleLike(Context context, String streamingId, RequestListener<LikeResponse> listener) {
        String url = "/streamings/" + streamingId + "/like";
        // The request is sent at once. The result only reaches the listener, and no Request is
        // returned to the caller.
        RequestBuilders.COMMON.post(url, LikeResponse.class).execute(context, listener);
    }
}
