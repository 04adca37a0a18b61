/*
 * Bridges media data change notifications to the viewer dialog: each onChanged call is forwarded,
 * with the dialog stored at creation, to MootMediaViewerDialog's static onChanged handler.
 */
package com.naver.plug.moot.ui.viewer;

import com.naver.plug.moot.ui.viewer.datasource.MediaDataSource;

/**
 * 미디어 데이터 변경 콜백
 */
final class ViewerCloseListener implements MediaDataSource.DataChangeListener {
    private final MootMediaViewerDialog dialog;

    private ViewerCloseListener(MootMediaViewerDialog dialog) {
        this.dialog = dialog;
    }

    public static MediaDataSource.DataChangeListener create(MootMediaViewerDialog dialog) {
        return new ViewerCloseListener(dialog);
    }

    @Override
    public void onChanged() {
        MootMediaViewerDialog.onChanged(dialog);
    }
}
