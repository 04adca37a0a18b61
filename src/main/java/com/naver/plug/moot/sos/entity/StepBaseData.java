package com.naver.plug.moot.sos.entity;

import java.util.UUID;

/**
 * A task that runs step by step; phase is the step it is at.
 */
public class StepBaseData {
    /**
     * Every task starts at the photo step. The field is public and can be set by anyone.
     */
    public Step phase = Step.PHOTO_UPLOAD;

    /**
     * A random id is made for each instance, so two tasks never share one.
     */
    private final String taskId = UUID.randomUUID().toString();

    public String getTaskId() {
        return taskId;
    }
}
