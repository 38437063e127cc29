/*
 * Robolectric tests of two app-wide behaviours: a posted logout event clears the stored token and
 * starts the start screen a single time even with two screens open, and the permissions screen
 * hands its caller a refused or granted result code. Both tests build real activities through
 * Robolectric and read started intents and result codes from the shadows, so any step that posts
 * work must idle the main looper before asserting.
 */
package com.calmevel.yunying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.LogoutEvent;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.yunying.controller.PermissionsActivity;
import com.calmevel.yunying.function.login.StartUseActivity;
import com.calmevel.yunying.ui.me.AboutOurActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void logoutDropsTheSessionAndOpensTheStartScreenOnce() {
        SessionResponse session = new SessionResponse();
        // The token is set on the session's nested access token so getToken has a value before
        // logout; the later assertNull only means something because of this.
        session.getAccess_token().token = "token-1";
        PreferencesStore.INSTANCE.setSession(session);
        // Two screens are open; the logout is handled once for the app.
        Robolectric.buildActivity(AboutOurActivity.class).setup();
        Robolectric.buildActivity(AboutOurActivity.class).setup();
        // Drops the start intents queued by the two setups, so the queue afterwards holds only
        // what the logout started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        EventBus.getDefault().post(new LogoutEvent());
        // The event is handled on the main looper; without idling, no start screen would have been
        // recorded yet.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(PreferencesStore.INSTANCE.getToken());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartUseActivity.class.getName(), next.getComponent().getClassName());
        // A second empty read proves a single start, although two screens were listening when the
        // event was posted.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void permissionsScreenAnswersGrantedOrRefused() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent the helper launches is captured and reused to build the screen twice, so both
        // cases see exactly the extras a caller sends.
        PermissionsActivity.startActivityForResult(caller, 7, permissions);
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;

        // refused: result 1
        ActivityController<PermissionsActivity> refused = Robolectric.buildActivity(PermissionsActivity.class, request).setup();
        // One of the two answers is denied, which must be enough for PERMISSIONS_DENIED even
        // though the other was granted.
        refused.get().onRequestPermissionsResult(0, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ShadowActivity shadowRefused = shadowOf(refused.get());
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowRefused.getResultCode());

        // already granted: result 0 at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ActivityController<PermissionsActivity> granted = Robolectric.buildActivity(PermissionsActivity.class, request).setup();
        assertEquals(PermissionsActivity.PERMISSIONS_GRANTED, shadowOf(granted.get()).getResultCode());
        assertEquals(true, granted.get().isFinishing());
    }
}
