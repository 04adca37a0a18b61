/*
 * Request-error listener for a comment translation. It keeps the adapter given to create and
 * passes each error, together with that adapter, to the static
 * ArticleAdapter.onCommentTranslateError.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class TranslateCommentErrorListener implements MootRequestListener {
    private final ArticleAdapter adapter;

    private TranslateCommentErrorListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    public static MootRequestListener create(ArticleAdapter adapter) {
        return new TranslateCommentErrorListener(adapter);
    }

    @Override
    public void onError(PlugError error) {
        ArticleAdapter.onCommentTranslateError(adapter, error);
    }
}
