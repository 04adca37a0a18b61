package com.naver.plug.moot.ui.write.model;

/**
 * A text block of a lounge post, as the article shows it.
 */
public class MootText {
    /**
     * A CharSequence rather than a String, so spans on styled text are kept.
     */
    private final CharSequence text;

    public MootText(CharSequence text) {
        this.text = text;
    }

    public CharSequence getStyledCharSequence() {
        return text;
    }
}
