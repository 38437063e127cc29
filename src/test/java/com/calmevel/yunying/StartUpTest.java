/*
 * Checks the cold start with a saved session: the launcher screen forwards to HomeActivity and
 * finishes, and HomeActivity then opens on HomeFragment. Each activity is built by hand, and the
 * main looper is idled so posted work runs before the checks.
 */
package com.calmevel.yunying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.yunying.launch.CheckInvitationActivity;
import com.calmevel.yunying.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void launcherWithAStoredSessionOpensHomeOnItsHomeTab() {
        // MainApplication.onCreate ran (through TestMainApplication) before the test.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getApp());
        SessionResponse session = new SessionResponse();
        // The token is set on the object that getAccess_token() returns, so the stored session
        // carries an access token for the launcher to find.
        session.getAccess_token().token = "token-1";
        PreferencesStore.INSTANCE.setSession(session);

        ActivityController<CheckInvitationActivity> launcher = Robolectric.buildActivity(CheckInvitationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the intent the launcher starts but does not open that activity; the
        // intent is read here and built into a real HomeActivity below.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());

        // Building from the recorded intent gives HomeActivity the extras the launcher sent.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(homeActivity.getCurrentFragment() instanceof HomeFragment);
    }
}
