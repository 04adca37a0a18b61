/*
 * Colors hashtag text inside an editable field while clearing any background color in the paint.
 * It exposes the tag as span content and a fixed name for edit-span handling.
 */
package com.naver.plug.cafe.util.span.base;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.span.ContentSpanFactory;

public class HashTagEditTextSpan extends ForegroundColorSpan implements ContentSpanFactory.ContentSpan, EditSpan {

    private static final float PADDING_DP = DisplayUtils.getInstance().dpToPx(2.5f);
    /**
     * Alpha byte is zero, so the color draws nothing.
     */
    private static final int TRANSPARENT_COLOR = Color.parseColor("#00ffffff");

    /**
     * Tag text returned by getContent.
     */
    String tag;

    public HashTagEditTextSpan(int color, String tag) {
        super(color);
        this.tag = tag;
    }

    @Override
    public String getContent() {
        return tag;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the foreground color; the background is then forced to transparent
        // so no highlight shows behind the tag.
        super.updateDrawState(ds);
        ds.bgColor = TRANSPARENT_COLOR;
    }

    @Override
    public String getSpanName() {
        // Fixed identifier used by EditSpan consumers to recognize this span type.
        return "HashTagEditTextSpan";
    }
}
