/*
 * Server answer holding a streaming's id, key and URL.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

public class StreamingKeyResponse extends Response {
    public String streamingId;
    public String streamKey;
    public String streamUrl;
}
