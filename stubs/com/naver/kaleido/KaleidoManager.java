/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): the registry of clients and the process-wide store of shared data that all of them see.
 */
package com.naver.kaleido;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaleidoManager {
    private static final Map<String, KaleidoClient> CLIENTS = new HashMap<>();
    /** shared data by namespace and key: its access list, value and the copies attached to it */
    static final Map<String, Shared> STORE = new HashMap<>();
    static AndroidContext context;

    static final class Shared {
        final PublicPermission permission;
        Object value;
        final List<SharedData<?>> attached = new ArrayList<>();

        Shared(PublicPermission permission, Object value) {
            this.permission = permission;
            this.value = value;
        }
    }

    public static void init(AndroidContext androidContext) {
        context = androidContext;
    }

    /** The loaded client of this key in this namespace, or a new one. */
    public static synchronized KaleidoClient getClient(Authentication authentication, String namespace, String clientKey) {
        String id = namespace + "/" + clientKey;
        KaleidoClient client = CLIENTS.get(id);
        if (client == null) {
            client = new KaleidoClient(authentication, namespace, clientKey);
            CLIENTS.put(id, client);
        }
        return client;
    }

    /** Detaches everything the client attached and forgets it. */
    public static synchronized void unloadClient(KaleidoClient client) {
        CLIENTS.remove(client.namespace + "/" + client.clientKey);
        synchronized (STORE) {
            for (Shared shared : STORE.values()) {
                List<SharedData<?>> mine = new ArrayList<>();
                for (SharedData<?> data : shared.attached) {
                    if (data.client == client) {
                        mine.add(data);
                    }
                }
                shared.attached.removeAll(mine);
            }
        }
        client.connected = false;
    }
}
