package com.naver.plug.core.api;

import com.naver.plug.core.model.BaseModel;

/**
 * Base of every JSON response. A body may carry an error of its own next to its data
 * (success false with errorCode/errorMessage).
 */
public class Response extends BaseModel {
    public boolean success;
    public int errorCode;
    public String errorMessage;

    /**
     * The error carried in the body, or null when it carries none.
     */
    public PlugError getError() {
        // errorCode 0 with no message counts as no error, whatever success says.
        if (errorCode == 0 && errorMessage == null) {
            return null;
        }
        return new PlugError(errorCode, errorMessage);
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
