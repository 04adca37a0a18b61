/*
 * Response carrying a live id, a link URL and a nickname.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

public class StreamingCreateResponse extends Response {
    public String liveId;
    public String linkUrl;
    public String nickName;
}
