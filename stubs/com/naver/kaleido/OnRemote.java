/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): changes made by other clients, reported to a DataHandler with the data they changed.
 */
package com.naver.kaleido;

public class OnRemote<T> {
    private final T data;

    OnRemote(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
