package com.naver.plug.cafe.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The one bus: a post from another thread reaches subscribers on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    static class Ping {
        final String from;

        Ping(String from) {
            this.from = from;
        }
    }

    static class Subscriber {
        final List<String> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onPing(Ping ping) {
            received.add(ping.from);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void postFromAnyThreadIsDeliveredOnTheMainThread() throws InterruptedException {
        Subscriber subscriber = new Subscriber();
        EventBus.register(subscriber);

        Thread worker = new Thread(() -> EventBus.post(new Ping("worker")));
        worker.start();
        worker.join();
        assertTrue(subscriber.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.post(new Ping("main"));

        assertEquals(2, subscriber.received.size());
        assertEquals("worker", subscriber.received.get(0));
        assertEquals("main", subscriber.received.get(1));
        for (Thread thread : subscriber.threads) {
            assertSame(Looper.getMainLooper().getThread(), thread);
        }

        EventBus.unregister(subscriber);
        EventBus.unregister(subscriber);
        EventBus.post(new Ping("after"));
        assertEquals(2, subscriber.received.size());
    }
}
