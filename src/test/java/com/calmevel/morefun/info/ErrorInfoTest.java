/*
 * Checks ErrorInfo's two jobs: mapping server error codes to string resources, and showing an
 * error as a toast whose text and side effects depend on connectivity. With no active network the
 * toast shows morefun_no_error_internal even for "unauthorized", and no LogoutEvent is posted.
 * With a connected network, "unauthorized" shows the not-signed-in text and posts exactly one
 * LogoutEvent. The counting subscriber is unregistered in finally.
 */
package com.calmevel.morefun.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.LogoutEvent;
import com.calmevel.morefun.MoreFun;
import com.calmevel.morefun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorInfoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MoreCore.INSTANCE.init(app);
        MoreFun.INSTANCE.init(app);
        ErrorInfo.INSTANCE.setContext(app);
    }

    @Test
    public void mapsServerCodesToTheirMessagesAndUnknownCodesToTheNetworkMessage() {
        ErrorInfo info = ErrorInfo.INSTANCE;
        assertEquals(app.getString(R.string.morefun_wrong_password), info.getErrorByCode("wrong_password"));
        assertEquals(app.getString(R.string.morefun_username_already_used), info.getErrorByCode("name_already_used"));
        assertEquals(app.getString(R.string.morefun_no_login), info.getErrorByCode("unauthorized"));
        assertEquals(app.getString(R.string.morefun_not_joined_space), info.getErrorByCode("not_joined"));
        // Any code not in the table falls back to morefun_error_internal.
        assertEquals(app.getString(R.string.morefun_error_internal), info.getErrorByCode("no_such_code"));
    }

    @Test
    public void showErrorSaysNoNetworkWhenOfflineAndLogsOutOnUnauthorizedOnlyWhenOnline() {
        // A one-element array lets the anonymous subscriber count the events it receives.
        final int[] logouts = {0};
        Subscription<LogoutEvent> logout = new Subscription<LogoutEvent>() {
            @Override
            public void handleMessage(LogoutEvent event) {
                logouts[0]++;
            }
        };
        EventBus.getDefault().register(logout);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        try {
            // A null active network makes the device offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            ErrorInfo.INSTANCE.showError("unauthorized");
            // Idling runs the toast and any event that showError posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.morefun_no_error_internal), ShadowToast.getTextOfLatestToast());
            assertEquals(0, logouts[0]);

            // A connected Wi-Fi NetworkInfo makes the device online for the second call.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            ErrorInfo.INSTANCE.showError("unauthorized");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.morefun_no_login), ShadowToast.getTextOfLatestToast());
            assertEquals(1, logouts[0]);
        } finally {
            EventBus.getDefault().unregister(logout);
        }
    }
}
