/*
 * Gets a clicked span's kind and its content, a link or tag.
 */
package com.naver.plug.cafe.util.span;

public interface OnContentSpanClickListener {
    void onClick(ContentSpanFactory.ContentSpanType type, String content);
}
