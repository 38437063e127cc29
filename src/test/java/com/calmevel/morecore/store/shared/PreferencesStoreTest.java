/*
 * Stores a session through PreferencesStore, then checks both the values it reads back and the
 * SessionEvent it posts on the EventBus. It then clears the session, checks that token and user
 * info read back as null, and checks that a second event reports a logout. Events reach the
 * subscriber only after the main looper is idled, so each change is followed by idle before its
 * assertions. The subscriber is unregistered in finally so it cannot outlive the test.
 */
package com.calmevel.morecore.store.shared;

import android.os.Looper;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.SessionEvent;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.network.response.SessionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesStoreTest {

    @Test
    public void aStoredSessionReadsBackAndIsAnnouncedUntilCleared() {
        MoreCore.INSTANCE.init(RuntimeEnvironment.getApplication());
        // Events are kept in arrival order: index 0 comes from setSession and index 1 from
        // clearSession.
        final List<SessionEvent> events = new ArrayList<>();
        Subscription<SessionEvent> listener = new Subscription<SessionEvent>() {
            @Override
            public void handleMessage(SessionEvent event) {
                events.add(event);
            }
        };
        EventBus.getDefault().register(listener);
        try {
            SessionResponse session = new SessionResponse();
            session.setId("u1");
            // The token is set on the object that getAccess_token returns, before the session is
            // stored.
            session.getAccess_token().token = "tok";
            Space space = new Space();
            space.id = "s1";
            session.setLast_space(space);
            PreferencesStore.INSTANCE.setSession(session);
            // Idling the main looper delivers the posted SessionEvent to the subscriber.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("tok", PreferencesStore.INSTANCE.getToken().token);
            assertEquals("u1", PreferencesStore.INSTANCE.getUserInfo().getId());
            assertTrue(events.get(0).isLogin());
            assertEquals("s1", events.get(0).getLastSpace().id);

            PreferencesStore.INSTANCE.clearSession();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(PreferencesStore.INSTANCE.getToken());
            assertNull(PreferencesStore.INSTANCE.getUserInfo());
            // The second event comes from clearSession and reports not logged in.
            assertFalse(events.get(1).isLogin());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
