/*
 * Draws link text as a clickable span in a fixed color with no underline. When clicked, it hands
 * the normalized URL to a content-span listener if one is present. Otherwise it opens the raw URL
 * in whatever activity handles a view intent.
 */
package com.naver.plug.cafe.util.span.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.naver.plug.cafe.util.CommentCountFormatter;
import com.naver.plug.cafe.util.span.ContentSpanFactory;
import com.naver.plug.cafe.util.span.OnContentSpanClickListener;

public class ClickableUrlSpan extends ClickableSpan implements ContentSpanFactory.ContentSpan {

    /**
     * Resolved ARGB color applied in updateDrawState.
     */
    int linkColor;
    /**
     * Raw URL. It can be replaced through setUrl, and it is returned as the span's content.
     */
    String url;
    OnContentSpanClickListener listener;

    public ClickableUrlSpan(int linkColor, String url) {
        this.linkColor = linkColor;
        this.url = url;
        this.listener = listener;
    }

    /**
     * @param linkColorString the link color string
     * @param url             the actual url to launch
     * @param listener        handles the click instead of the browser when set
     */
    public ClickableUrlSpan(String linkColorString, String url, OnContentSpanClickListener listener) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // color string fails at construction rather than at draw time.
        this.linkColor = Color.parseColor(linkColorString);
        this.url = url;
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getContent() {
        return url;
    }

    @Override
    public void onClick(View v) {

        if (listener != null) {
            // The listener receives the normalized URL tagged as WEB, while the browser path below
            // uses the raw url field.
            listener.onClick(ContentSpanFactory.ContentSpanType.WEB, CommentCountFormatter.normalizeUrl(url));
        }

        else {
            // Uri.parse does not validate, so a malformed URL only fails when an activity tries to
            // handle it.
            Uri uri = Uri.parse(url);

            Context context = v.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Tagging the intent with this app's package lets the browser reuse one window for
            // links from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces ClickableSpan's default drawing, which uses the theme link color and underlines
        // the text.
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
