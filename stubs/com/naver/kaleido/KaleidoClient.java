/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): one client of a namespace; it connects at once and has nothing to sync, the store being in this process.
 */
package com.naver.kaleido;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class KaleidoClient {
    private final Authentication authentication;
    final String namespace;
    final String clientKey;
    boolean connected;

    KaleidoClient(Authentication authentication, String namespace, String clientKey) {
        this.authentication = authentication;
        this.namespace = namespace;
        this.clientKey = clientKey;
    }

    public Future<?> connect(SyncAgent agent) {
        connected = true;
        return CompletableFuture.completedFuture(null);
    }

    public Future<?> sync() {
        return CompletableFuture.completedFuture(null);
    }

    public Authentication getAuthentication() {
        return authentication;
    }
}
