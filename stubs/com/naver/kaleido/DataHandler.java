/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): a data type's callbacks: its attach state, and the changes other clients made.
 */
package com.naver.kaleido;

public interface DataHandler<T> {
    void onStateChanged(OnState<T> state);

    void onRemoteOperations(OnRemote<T> remote);
}
