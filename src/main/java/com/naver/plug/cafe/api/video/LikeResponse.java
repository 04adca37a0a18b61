package com.naver.plug.cafe.api.video;

import com.naver.plug.core.api.Response;

/**
 * Like count after a like toggle, and whether the member now likes it.
 */
public class LikeResponse extends Response {
    public int count;
    public boolean isReacted;
}
