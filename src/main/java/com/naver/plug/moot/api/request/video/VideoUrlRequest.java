package com.naver.plug.moot.api.request.video;

import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.model.video.VideoUrl;

import java.util.Collections;

/**
 * The playable sources of a lounge video, asked for with the play key that
 * MediaRequestSender.requestVideoPlayKey gave for it.
 */
public class VideoUrlRequest {

    /**
     * The play key goes as the "key" query parameter. videoId is joined into the path exactly as
     * given.
     */
    public static Request<VideoUrl> create(String videoId, String playKey) {
        return new Request<>(Request.GET, "/videos/" + videoId + "/urls",
                Collections.singletonMap("key", playKey), VideoUrl.class);
    }
}
