package com.naver.plug.moot.sos.posting.video;

/**
 * The result of one video of a batch upload, by its index in the batch.
 */
public interface VideoUploadCallback {
    /**
     * The index is the video's position in the batch it was sent with.
     */
    void onUploaded(int index, String videoId);

    void onUploadFailed(int index, String message);
}
