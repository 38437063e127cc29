/*
 * Keeps a list of entries pairing each registered Subscription with the event class read from its
 * type argument, and post walks that list to hand each matching event to deliver. Matching uses
 * isInstance, so a subscription also receives events of any subclass of its type. register and
 * unregister are synchronized with each other, but post takes no lock and reads a snapshot of the
 * list. Handlers run inline on the poster's thread, on one shared background thread, or on the
 * main looper. Subscriptions must be registered before a post to see it.
 */
package com.calmevel.morecore.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's event bus. A posted event reaches every registered Subscription whose type argument
 * the event is an instance of, on the thread its HandleType asks for.
 */
public class EventBus {

    /**
     * Created on first use by getDefault and shared by every caller of it afterwards.
     */
    private static EventBus defaultInstance;

    /**
     * Copy-on-write, so post can iterate without a lock and register can remove while looping.
     * Each iteration sees the list as it was when the loop began.
     */
    private final List<Entry> entries = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so background deliveries queued from the main thread run one at a time in
     * the order they were posted.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /**
     * Holds the event class read once at register time, so post does no reflection per event.
     */
    private static class Entry {
        final Subscription<?> subscription;
        final Class<?> eventType;

        Entry(Subscription<?> subscription, Class<?> eventType) {
            this.subscription = subscription;
            this.eventType = eventType;
        }
    }

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Synchronized so the duplicate check, the singleTask removal and the add happen as one step
     * against other register and unregister calls.
     */
    public synchronized void register(Subscription<?> subscription) {
        Class<?> eventType = subscription.eventType();
        // A subscription whose type argument cannot be read is dropped without notice and never
        // receives anything.
        if (eventType == null) {
            return;
        }
        // Registering the same instance twice is a no-op; the comparison is by identity, not
        // equals.
        for (Entry entry : entries) {
            if (entry.subscription == subscription) {
                return;
            }
        }
        // With singleTask, every entry whose runtime class is exactly the new subscription's class
        // is removed first, so only the newest instance of that class stays. With standard, the
        // older instances stay as well.
        if (subscription.mode == Mode.singleTask) {
            for (Entry entry : entries) {
                if (entry.subscription.getClass() == subscription.getClass()) {
                    entries.remove(entry);
                }
            }
        }
        entries.add(new Entry(subscription, eventType));
    }

    /**
     * Matches by identity. Unregistering something that was never registered does nothing.
     */
    public synchronized void unregister(Subscription<?> subscription) {
        for (Entry entry : entries) {
            if (entry.subscription == subscription) {
                entries.remove(entry);
            }
        }
    }

    /**
     * For example, a subscription typed on IEvent itself matches every event. Entries added while
     * this loop runs are not seen by it.
     */
    public <T extends IEvent> void post(final T event) {
        for (Entry entry : entries) {
            if (entry.eventType.isInstance(event)) {
                deliver(entry.subscription, event);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(final Subscription<?> subscription, final IEvent event) {
        final Subscription<IEvent> target = (Subscription<IEvent>) subscription;
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        switch (subscription.handleType) {
            // Runs before post moves on to the next entry, on whatever thread called post.
            case synchronous:
                target.handleMessage(event);
                break;
            case background:
                // Work moves to the background thread only when the event is posted from the main
                // thread. Otherwise the handler runs inline on the posting thread, so background
                // handlers are not tied to one thread.
                if (onMain) {
                    background.execute(new Runnable() {
                        @Override
                        public void run() {
                            target.handleMessage(event);
                        }
                    });
                } else {
                    target.handleMessage(event);
                }
                break;
            // Any other handle type is queued on the main looper, even when post is already on the
            // main thread, so the handler runs only after post returns.
            default:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.handleMessage(event);
                    }
                });
                break;
        }
    }
}
