/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): the sync agent a client connects with (realtime is the only kind the code makes).
 */
package com.naver.kaleido;

public class SyncAgent {
    final boolean blocking;

    SyncAgent(boolean blocking) {
        this.blocking = blocking;
    }
}
