package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

/**
 * Answer of /streaming/authorize: whether the member may broadcast and has agreed to the terms.
 */
public class AuthorizeResponse extends Response {
    public boolean authority;
    /**
     * When agree is false, the terms at agreementUrl still have to be accepted.
     */
    public boolean agree;
    public String agreementUrl;
    public boolean selfCamera;
    public int publishActiveTime; // seconds
}
