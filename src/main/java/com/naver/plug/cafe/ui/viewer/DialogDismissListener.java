/*
 * Adapts a MediaViewerDialog to MediaDataSource's change callback, so any reported change in the
 * media data dismisses that dialog through MediaViewerDialog.dismissDialog.
 */
package com.naver.plug.cafe.ui.viewer;

import com.naver.plug.cafe.ui.viewer.adapter.MediaDataSource;

final class DialogDismissListener implements MediaDataSource.DataChangeListener {

    private final MediaViewerDialog dialog;

    private DialogDismissListener(MediaViewerDialog dialog) {
        this.dialog = dialog;
    }

    public static MediaDataSource.DataChangeListener create(MediaViewerDialog dialog) {
        return new DialogDismissListener(dialog);
    }

    @Override
    public void onDataChanged() {
        MediaViewerDialog.dismissDialog(dialog);
    }
}
