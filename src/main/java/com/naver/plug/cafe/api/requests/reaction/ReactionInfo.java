package com.naver.plug.cafe.api.requests.reaction;

import com.naver.plug.core.api.Response;

/**
 * An article's likes after a like or read request; posted on the event bus.
 */
public class ReactionInfo extends Response {
    /**
     * Lets bus listeners match the counts to the article they show.
     */
    public int articleId;
    public int count;
    public boolean isReacted;
    public int readCount;
}
