/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): an attach state reported to a DataHandler.
 */
package com.naver.kaleido;

public class OnState<T> {
    public enum Code {
        OK_ATTACH, ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION
    }

    private final Code code;
    private final T data;

    OnState(Code code, T data) {
        this.code = code;
        this.data = data;
    }

    public Code getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
