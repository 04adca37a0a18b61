package com.naver.plug.cafe.ui.write.model;

/**
 * A text part of an article.
 */
public class Text {
    /**
     * Fixed at construction; a Text never changes.
     */
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
