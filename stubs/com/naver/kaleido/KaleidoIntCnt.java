/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): a shared integer counter.
 */
package com.naver.kaleido;

public class KaleidoIntCnt extends SharedData<KaleidoIntCnt> {
    private KaleidoIntCnt(KaleidoClient client, DataHandler<KaleidoIntCnt> handler) {
        super(client, handler);
    }

    public static KaleidoIntCnt attachOrCreate(KaleidoClient client, String key, DataTypeOptions options, DataHandler<KaleidoIntCnt> handler) {
        KaleidoIntCnt counter = new KaleidoIntCnt(client, handler);
        counter.attach(key, options, true, 0);
        return counter;
    }

    /** Fails when no counter exists under the key. */
    public static KaleidoIntCnt attach(KaleidoClient client, String key, DataTypeOptions options, DataHandler<KaleidoIntCnt> handler) {
        KaleidoIntCnt counter = new KaleidoIntCnt(client, handler);
        counter.attach(key, options, false, 0);
        return counter;
    }

    public int get() {
        return (Integer) value();
    }

    public int inc(final int by) {
        return (Integer) write(current -> (Integer) current + by);
    }

    public int dec() {
        return inc(-1);
    }
}
