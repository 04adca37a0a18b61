/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): how a client authenticates: a signed-in owner (NORMAL, with the user id) or an anonymous one.
 */
package com.naver.kaleido;

public class Authentication {
    public enum OwnerType {
        MASTER, NORMAL, ANONYMOUS
    }

    private final OwnerType ownerType;
    private final String userId;

    private Authentication(OwnerType ownerType, String userId) {
        this.ownerType = ownerType;
        this.userId = userId;
    }

    public static Authentication normal(String userId) {
        return new Authentication(OwnerType.NORMAL, userId);
    }

    public static Authentication anonymous() {
        return new Authentication(OwnerType.ANONYMOUS, null);
    }

    public OwnerType getOwnerType() {
        return ownerType;
    }

    public String getUserId() {
        return userId;
    }
}
