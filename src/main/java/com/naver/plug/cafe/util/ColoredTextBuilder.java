/*
 * Builds one CharSequence from text pieces, each given a foreground colour span over its own
 * characters only; chain append calls, then take build().
 */
package com.naver.plug.cafe.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text made of parts in their own colours.
 */
public class ColoredTextBuilder {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public ColoredTextBuilder append(String text, int color) {
        int start = builder.length();
        builder.append(text);
        // Exclusive-exclusive means text inserted later at either edge of this piece does not take
        // its colour, so each part keeps its own span.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        return builder;
    }
}
