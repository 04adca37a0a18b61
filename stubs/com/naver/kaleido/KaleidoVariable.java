/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): a shared value of one type; it is kept as JSON, so each reader gets an object of its own.
 */
package com.naver.kaleido;

import com.google.gson.Gson;

public class KaleidoVariable<T> extends SharedData<KaleidoVariable<T>> {
    private static final Gson GSON = new Gson();
    private final Class<T> type;

    private KaleidoVariable(KaleidoClient client, Class<T> type, DataHandler<KaleidoVariable<T>> handler) {
        super(client, handler);
        this.type = type;
    }

    public static <T> KaleidoVariable<T> attachOrCreate(KaleidoClient client, String key, DataTypeOptions options,
                                                        Class<T> type, DataHandler<KaleidoVariable<T>> handler) {
        KaleidoVariable<T> variable = new KaleidoVariable<>(client, type, handler);
        variable.attach(key, options, true, null);
        return variable;
    }

    /** Fails when no variable exists under the key. */
    public static <T> KaleidoVariable<T> attach(KaleidoClient client, String key, DataTypeOptions options,
                                                Class<T> type, DataHandler<KaleidoVariable<T>> handler) {
        KaleidoVariable<T> variable = new KaleidoVariable<>(client, type, handler);
        variable.attach(key, options, false, null);
        return variable;
    }

    public T get() {
        Object json = value();
        return json == null ? null : GSON.fromJson((String) json, type);
    }

    public void set(T value) {
        final String json = value == null ? null : GSON.toJson(value);
        write(current -> json);
    }
}
