package com.naver.plug.moot.ui.viewer.holder;

import android.content.Context;
import android.view.View;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;

/**
 * One page of the lounge media viewer.
 */
public interface MediaItemHolder {
    View getView();

    /** Shows the item; isCurrent is false when the page leaves the screen. */
    void bind(Context context, MootMediaViewerDialog.From from, MootResponses.MootMediaResponse.Data data, boolean isCurrent);

    /**
     * Frees the page. It is called when the pager destroys the page and when the viewer's view is
     * destroyed.
     */
    void release();

    void onEmpty();
}
