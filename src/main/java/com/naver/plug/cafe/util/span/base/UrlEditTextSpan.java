/*
 * Colors URL text in an editable field with one fixed color, and gives it a fixed edit-span name.
 */
package com.naver.plug.cafe.util.span.base;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class UrlEditTextSpan extends MetricAffectingSpan implements EditSpan {
    /**
     * Left empty so the span never changes text size or measurement, only the drawing color.
     */
    @Override
    public void updateMeasureState(TextPaint p) {

    }

    @Override
    public void updateDrawState(TextPaint tp) {

        tp.setColor(Color.parseColor("#3972b4"));
    }

    @Override
    public String getSpanName() {
        return "UrlEditSpan";
    }
}
