/*
 * Robolectric tests of the app's EventBus. They cover routing by event type, the thread each
 * Subscription's HandleType delivers on, singleTask replacement and unregister. Deliveries to the
 * main thread stay queued until the test idles the shadow main Looper. A background delivery is
 * awaited with a CountDownLatch. Both tests use the shared default bus.
 */
package com.calmevel.morecore.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Robolectric main Looper runs queued messages only when the test idles it, so main-thread
 * delivery can be checked as a separate step.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    static class Ping implements IEvent {
    }

    static class Pong implements IEvent {
    }

    /**
     * Uses the no-argument constructor, so the second test shows the default mode: of two
     * registered instances, only the newest receives.
     */
    static class PingCounter extends Subscription<Ping> {
        int count;

        @Override
        public void handleMessage(Ping event) {
            count++;
        }
    }

    @Test
    public void deliversByTypeOnTheThreadItsHandleTypeNames() throws Exception {
        EventBus bus = EventBus.getDefault();
        // Slot 0 records the thread of the main-thread subscriber, slot 1 the synchronous one and
        // slot 2 the background one; null means no delivery yet.
        final Thread[] threads = new Thread[3];
        final CountDownLatch backgroundDone = new CountDownLatch(1);
        Subscription<Ping> onMain = new Subscription<Ping>() {
            @Override
            public void handleMessage(Ping event) {
                threads[0] = Thread.currentThread();
            }
        };
        Subscription<Ping> synchronous = new Subscription<Ping>(HandleType.synchronous, Mode.standard) {
            @Override
            public void handleMessage(Ping event) {
                threads[1] = Thread.currentThread();
            }
        };
        Subscription<Pong> background = new Subscription<Pong>(HandleType.background, Mode.standard) {
            @Override
            public void handleMessage(Pong event) {
                threads[2] = Thread.currentThread();
                backgroundDone.countDown();
            }
        };
        bus.register(onMain);
        bus.register(synchronous);
        bus.register(background);
        try {
            // Posting from a new thread makes the poster different from the main thread, so the
            // synchronous check proves the handler ran on the posting thread.
            Thread poster = new Thread(() -> bus.post(new Ping()));
            poster.start();
            poster.join();
            assertSame(poster, threads[1]);
            // The main-thread delivery is still queued and runs only when the looper is idled on
            // the next line.
            assertNull(threads[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(Looper.getMainLooper().getThread(), threads[0]);
            assertNull("a Pong subscription gets no Ping", threads[2]);

            bus.post(new Pong());
            // The background handler runs off the main thread, so the test waits up to 5 seconds
            // on the latch instead of idling the looper.
            assertTrue(backgroundDone.await(5, TimeUnit.SECONDS));
            assertNotSame(Looper.getMainLooper().getThread(), threads[2]);
        } finally {
            bus.unregister(onMain);
            bus.unregister(synchronous);
            bus.unregister(background);
        }
    }

    @Test
    public void singleTaskKeepsTheNewestOfAClassAndUnregisterStopsDelivery() {
        PingCounter older = new PingCounter();
        PingCounter newer = new PingCounter();
        EventBus.getDefault().register(older);
        EventBus.getDefault().register(newer);
        EventBus.getDefault().post(new Ping());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, older.count);
        assertEquals(1, newer.count);

        // After newer is unregistered, the second Ping reaches neither instance, so newer's count
        // stays at 1.
        EventBus.getDefault().unregister(newer);
        EventBus.getDefault().post(new Ping());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, newer.count);
    }
}
