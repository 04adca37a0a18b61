package com.naver.plug.cafe.util.span.base;

/**
 * A span put into edited text, known by its name.
 */
public interface EditSpan {
    /**
     * The name that tells this span apart from the other spans in the edited text.
     */
    String getSpanName();
}
