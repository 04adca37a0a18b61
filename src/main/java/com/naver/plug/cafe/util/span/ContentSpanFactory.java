package com.naver.plug.cafe.util.span;

/**
 * The kinds of clickable content in a text (links, hash tags).
 */
public class ContentSpanFactory {
    /**
     * WEB marks links and HASHTAG marks hash tags; the click listener gets the kind together with
     * the content.
     */
    public enum ContentSpanType {
        WEB, HASHTAG
    }

    /** A span that carries its content (the link or the tag). */
    public interface ContentSpan {
        String getContent();
    }
}
