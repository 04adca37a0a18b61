/*
 * Error callback for a post request: each PlugError it receives goes to handlePostError on the
 * particular write view it was created with.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class PostErrorListener implements MootRequestListener {
    private final MootWriteFragmentView view;

    private PostErrorListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static MootRequestListener create(MootWriteFragmentView view) {
        return new PostErrorListener(view);
    }

    @Override
    public void onError(PlugError plugError) {
        view.handlePostError(plugError);
    }
}
