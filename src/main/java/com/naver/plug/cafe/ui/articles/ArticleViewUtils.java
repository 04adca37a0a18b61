package com.naver.plug.cafe.ui.articles;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.Locale;

/**
 * The parts that the article and media lists share: the back and write buttons, search highlights.
 */
public class ArticleViewUtils {

    public interface OnWriteClickListener {
        void onWriteClick();
    }

    /** Shows the back button (which goes back one screen), or hides it. */
    public static void setupBackButton(View backButton, boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, so showing it later needs no second
        // call.
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                PostNavigator.popLastChild();
            }
        });
    }

    /** A click tells the listener, then opens the write screen on the menu (-1: the member chooses). */
    public static void setupWriteButton(View writeButton, final int menuId, final OnWriteClickListener listener) {
        writeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The listener must be non-null. It runs first, before the write screen opens.
                listener.onWriteClick();
                ArticleActions.openWriteArticle(view.getContext(), menuId);
            }
        });
    }

    /** The text with every occurrence of the term (any case) in the colour. */
    public static CharSequence highlight(String text, String term, int color) {
        // An empty text or term returns the text unchanged, as a plain String and not a span.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(term)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // Both are lowered with the root locale, so case is ignored the same way whatever the
        // device locale.
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerTerm = term.toLowerCase(Locale.ROOT);
        // The search resumes after each match, so matches never overlap: text "aaa" with term "aa"
        // marks only the first two letters.
        for (int at = lowerText.indexOf(lowerTerm); at >= 0; at = lowerText.indexOf(lowerTerm, at + lowerTerm.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), at, at + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
