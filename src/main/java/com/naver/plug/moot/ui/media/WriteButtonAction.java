package com.naver.plug.moot.ui.media;

import com.naver.plug.cafe.ui.articles.ArticleViewUtils;

/**
 * The media list's write button: logs the tap; the write screen opens from ArticleViewUtils.
 */
final class WriteButtonAction implements ArticleViewUtils.OnWriteClickListener {
    private final MootAllMediaFragmentView fragment;

    private WriteButtonAction(MootAllMediaFragmentView fragment) {
        this.fragment = fragment;
    }

    /**
     * Builds the listener for one media list view. The constructor is private, so this is the only
     * way to get one.
     */
    public static ArticleViewUtils.OnWriteClickListener create(MootAllMediaFragmentView fragment) {
        return new WriteButtonAction(fragment);
    }

    @Override
    public void onWriteClick() {
        fragment.logPostClick();
    }
}
