/*
 * Shared stateless request listener whose error callback forwards each PlugError to
 * MootArticleFragmentView.onErrorDummy; getInstance always returns the same instance.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class ErrorListener implements MootRequestListener {

	private static final ErrorListener INSTANCE = new ErrorListener();

	private ErrorListener() {
	}

	public static MootRequestListener getInstance() {
		return INSTANCE;
	}

	@Override
	public void onError(PlugError e) {
		MootArticleFragmentView.onErrorDummy(e);
	}

}
