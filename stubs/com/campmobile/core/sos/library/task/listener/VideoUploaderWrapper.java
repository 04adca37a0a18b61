/*
 * Stand-in for the upload library's (S.O.S) video upload listener: hands one file's result to the
 * lounge's VideoUploadCallback with the file's index in its batch.
 */
package com.campmobile.core.sos.library.task.listener;

import com.campmobile.core.sos.library.export.FileUploadListener;
import com.naver.plug.moot.sos.posting.video.VideoUploadCallback;

public class VideoUploaderWrapper implements FileUploadListener {
    private final int index;
    private final VideoUploadCallback callback;

    public VideoUploaderWrapper(int index, VideoUploadCallback callback) {
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void onUploadSuccess(String fileId) {
        callback.onUploaded(index, fileId);
    }

    @Override
    public void onUploadFailure(String message) {
        callback.onUploadFailed(index, message);
    }
}
