/*
 * Request-error listener for a post translation. It keeps the adapter given to create and passes
 * each error, with that adapter, to the static ArticleAdapter.onPostTranslateError.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class TranslatePostErrorListener implements MootRequestListener {
    private final ArticleAdapter adapter;

    private TranslatePostErrorListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    public static MootRequestListener create(ArticleAdapter adapter) {
        return new TranslatePostErrorListener(adapter);
    }

    @Override
    public void onError(PlugError error) {
        ArticleAdapter.onPostTranslateError(adapter, error);
    }
}
