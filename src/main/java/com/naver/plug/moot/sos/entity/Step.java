package com.naver.plug.moot.sos.entity;

/**
 * The steps of a posting task, in the order they run, and its two ends.
 */
public enum Step {
    /**
     * Declaration order is the run order: photos are uploaded before the API call. DONE and CANCEL
     * are the two ends.
     */
    PHOTO_UPLOAD, API_CALL, DONE, CANCEL
}
