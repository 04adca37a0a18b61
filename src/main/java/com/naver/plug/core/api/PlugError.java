package com.naver.plug.core.api;

/**
 * A failed request: a transport failure ({@link #NETWORK_ERROR}) or the error a server sends with
 * a non-2xx status as {"success":false,"errorCode":..,"errorMessage":".."}. The codes below are
 * the ones the community server uses for the states the screens react to.
 */
public class PlugError {
    /**
     * Not an HTTP status: used when no response arrived or the device is offline.
     */
    public static final int NETWORK_ERROR = -1;
    public static final int LOGIN_REQUIRED = 401;
    /**
     * 3001 to 3004 are the server's own codes, read from the body's errorCode rather than from the
     * HTTP status.
     */
    public static final int CLOSED_MEMBER = 3001;
    public static final int PENDING_JOIN = 3002;
    public static final int NEED_JOIN = 3003;
    public static final int AGREE_TERMS = 3004;

    /**
     * The server's errorCode, or the HTTP status when the body had none, or NETWORK_ERROR.
     */
    public final int errorCode;
    public final String errorMessage;

    public PlugError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isLoginError() {
        return errorCode == LOGIN_REQUIRED;
    }

    public boolean isCloseMemberError() {
        return errorCode == CLOSED_MEMBER;
    }

    public boolean isPendingJoinError() {
        return errorCode == PENDING_JOIN;
    }

    public boolean isNeedJoinError() {
        return errorCode == NEED_JOIN;
    }

    public boolean isAgreeTermsError() {
        return errorCode == AGREE_TERMS;
    }

    @Override
    public String toString() {
        return "PlugError{" + errorCode + ", " + errorMessage + "}";
    }
}
