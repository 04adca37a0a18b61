package com.naver.plug.cafe.api.requests;

import android.text.TextUtils;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

/**
 * Counts a play of a video (POST /videos/{vid}/view); null when there is no video id.
 */
public class VideoInfoRequest {

    public static class Result extends Response {
        public int playCount;
    }

    /**
     * Callers must check for null: an empty vid gives no request rather than a POST to
     * /videos//view.
     */
    public static Request<Result> create(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return null;
        }
        return RequestBuilders.COMMON.post("/videos/" + vid + "/view", Result.class);
    }
}
