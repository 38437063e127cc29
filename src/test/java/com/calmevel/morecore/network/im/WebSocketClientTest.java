package com.calmevel.morecore.network.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calmevel.morecore.model.ConversationMessage;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.BaseRequest;
import com.calmevel.morecore.network.request.MobileLoginRequest;
import com.calmevel.morecore.network.request.SendPLRequest;
import com.calmevel.morecore.network.response.SendPLResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.store.db.ConversationDatabase;
import com.calmevel.morecore.store.db.MessageDatabase;
import com.calmevel.morecore.store.db.helper.DBOperate;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.yunying.HomeActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A letter (SendPLRequest) from one user reaches the other user's WebSocketClient over Faye (the okfaye
 * stand-in against the stand-in server that `mvn test` starts) and is kept in MessageDatabase by the app's
 * own path: HomeActivity opens IM (IMController) once roles load, and its LoadMediaEvent subscription hands
 * the pushed letter to IMController.downloadMedia.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

    @After
    public void tearDown() {
        WebSocketClient.getInstance().disconnect();
        DBOperate.getInstance().release();
    }

    private static SessionResponse login(String phone, String password) {
        BaseRequest request = new MobileLoginRequest().addParams("country_code", "86")
                .addParams("phone_number", phone).addParams("password", password);
        SessionResponse session = new RequestLogic.Builder().setRequest(request).build().executeSync(SessionResponse.class);
        assertEquals(0, session.respCode);
        PreferencesStore.INSTANCE.setSession(session);
        return session;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("not in time", done.getAsBoolean());
    }

    @Test
    public void aLetterReachesTheOtherUsersSocketAndIsStoredThroughIMController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        SessionResponse cleo = login("13800000003", "user1234");
        SessionResponse dan = login("13800000004", "user5678");
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> WebSocketClient.getInstance().isConnected());
        // the subscription goes out right after the handshake; the offline sync settles meanwhile
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Cleo sends from her phone; Dan's app holds only Dan's session again before its main loop runs
        PreferencesStore.INSTANCE.setSession(cleo);
        String text = "Boat trip at " + System.nanoTime();
        SendPLResponse sent = new RequestLogic.Builder().setRequest(new SendPLRequest("D" + dan.getId())
                .addParams("media_type", "text").addParams("text", text).addParams("unique_id", "u" + System.nanoTime()))
                .build().executeSync(SendPLResponse.class);
        PreferencesStore.INSTANCE.setSession(dan);
        assertEquals(0, sent.respCode);

        String channel = "D" + cleo.getId();
        await(() -> !MessageDatabase.getAllMessage(channel, null).isEmpty()
                && text.equals(MessageDatabase.getAllMessage(channel, null).get(0).text));
        List<ConversationMessage> stored = MessageDatabase.getAllMessage(channel, null);
        assertEquals(sent.getId(), stored.get(0).id);
        assertEquals(ConversationMessage.IN_MESSAGE, stored.get(0).type);
        // a letter from a new partner also brings its conversation (IMController.getChannel)
        await(() -> ConversationDatabase.getAllChannel().contains(channel));
    }
}
