package com.naver.plug.moot.sos;

import com.naver.plug.moot.sos.entity.PostingStepData;

/**
 * A posting task's news on the event bus: under way, done (with the posted data), cancelled or
 * failed (with the message).
 */
public class MootUploaderEvent {
    /**
     * Each constant is a stage of one posting task; only SUCCESS comes with the posted data and
     * ERROR with a message.
     */
    public enum BROAD_TYPE {
        GOING, EACH_DOWNLOAD_COMEPLETE, SUCCESS, CANCEL, ERROR
    }

    /**
     * Fields are final and public, so an event can't change after it is posted.
     */
    public final BROAD_TYPE type;
    public final PostingStepData data;
    public final String message;

    public MootUploaderEvent(BROAD_TYPE type, PostingStepData data, String message) {
        this.type = type;
        this.data = data;
        this.message = message;
    }
}
