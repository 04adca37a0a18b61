/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): what a counter and a variable share: attaching to the store's data of a key (creating it if asked and allowed), writing under its access list, and telling the other attached clients of each change.
 */
package com.naver.kaleido;

import java.util.ArrayList;
import java.util.List;

abstract class SharedData<D> {
    final KaleidoClient client;
    private final DataHandler<D> handler;
    private KaleidoManager.Shared shared;

    SharedData(KaleidoClient client, DataHandler<D> handler) {
        this.client = client;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    private D self() {
        return (D) this;
    }

    /**
     * Attaches to the key's data, creating it with the initial value when create is set. Reports
     * OK_ATTACH, then the data as it stands, as the first remote change.
     */
    void attach(String key, DataTypeOptions options, boolean create, Object initial) {
        if (!client.connected) {
            throw new IllegalStateException("client is not connected");
        }
        String id = client.namespace + "/" + key;
        synchronized (KaleidoManager.STORE) {
            shared = KaleidoManager.STORE.get(id);
            if (shared == null) {
                if (!create || client.getAuthentication().getOwnerType() == Authentication.OwnerType.ANONYMOUS) {
                    throw new IllegalStateException("no data under " + key);
                }
                shared = new KaleidoManager.Shared(options.acl.permission, initial);
                KaleidoManager.STORE.put(id, shared);
            }
            shared.attached.add(this);
        }
        handler.onStateChanged(new OnState<>(OnState.Code.OK_ATTACH, self()));
        handler.onRemoteOperations(new OnRemote<>(self()));
    }

    Object value() {
        if (shared == null) {
            throw new IllegalStateException("not attached");
        }
        synchronized (KaleidoManager.STORE) {
            return shared.value;
        }
    }

    /** Stores the value the change gives and reports it to every other attached copy. */
    Object write(Change change) {
        if (shared == null) {
            throw new IllegalStateException("not attached");
        }
        if (client.getAuthentication().getOwnerType() == Authentication.OwnerType.ANONYMOUS
                && shared.permission != PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE) {
            throw new IllegalStateException("anonymous owners may not write this data");
        }
        Object value;
        List<SharedData<?>> others = new ArrayList<>();
        synchronized (KaleidoManager.STORE) {
            value = change.apply(shared.value);
            shared.value = value;
            for (SharedData<?> data : shared.attached) {
                if (data != this) {
                    others.add(data);
                }
            }
        }
        for (SharedData<?> other : others) {
            other.remoteChanged();
        }
        return value;
    }

    private void remoteChanged() {
        handler.onRemoteOperations(new OnRemote<>(self()));
    }

    public void detach() {
        if (shared != null) {
            synchronized (KaleidoManager.STORE) {
                shared.attached.remove(this);
            }
            shared = null;
        }
    }

    interface Change {
        Object apply(Object current);
    }
}
