/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): the factory of realtime sync agents.
 */
package com.naver.kaleido;

public class AndroidSyncAgents {
    public static SyncAgent createRealtime() {
        return new SyncAgent(false);
    }

    public static SyncAgent createRealtime(boolean blocking) {
        return new SyncAgent(blocking);
    }
}
