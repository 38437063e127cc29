package com.calmevel.morecore.network.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.LoadMediaEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.ConversationMessage;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.BaseRequest;
import com.calmevel.morecore.network.request.MobileLoginRequest;
import com.calmevel.morecore.network.request.SendPLRequest;
import com.calmevel.morecore.network.response.SendPLResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.store.db.MessageDatabase;
import com.calmevel.morecore.store.db.helper.DBOperate;
import com.calmevel.morecore.store.shared.PreferencesStore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A letter (SendPLRequest) from one user reaches the other user's WebSocketClient over Faye (the okfaye
 * stand-in against the stand-in server that `mvn test` starts) and is kept in MessageDatabase.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    private final List<ConversationMessage> arrived = new ArrayList<>();
    private final Subscription<LoadMediaEvent> media = new Subscription<LoadMediaEvent>() {
        @Override
        public void handleMessage(LoadMediaEvent event) {
            arrived.add(event.getMessage());
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        MoreCore.INSTANCE.init(app);
        GlobalController.INSTANCE.setCurrentSpace(null);
        EventBus.getDefault().register(media);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(media);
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
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("not in time", done.getAsBoolean());
    }

    @Test
    public void aLetterReachesTheOtherUsersSocketAndIsStored() throws Exception {
        SessionResponse dan = login("13800000004", "user5678");
        WebSocketClient.getInstance().connect();
        await(WebSocketClient.getInstance()::isConnected);
        // the subscription goes out right after the handshake
        Thread.sleep(300);

        SessionResponse cleo = login("13800000003", "user1234");
        String text = "Boat trip at " + System.nanoTime();
        SendPLResponse sent = new RequestLogic.Builder().setRequest(new SendPLRequest("D" + dan.getId())
                .addParams("media_type", "text").addParams("text", text).addParams("unique_id", "u" + System.nanoTime()))
                .build().executeSync(SendPLResponse.class);
        assertEquals(0, sent.respCode);

        await(() -> !arrived.isEmpty());
        ConversationMessage letter = arrived.get(0);
        assertEquals(sent.getId(), letter.id);
        assertEquals(text, letter.text);
        assertEquals(cleo.getId(), letter.sender.id);

        // Dan's app stores what arrives (IMController.downloadMedia, in the yunying part, does this first)
        PreferencesStore.INSTANCE.setSession(dan);
        assertEquals(false, MessageDatabase.addOneMessage(letter));
        List<ConversationMessage> stored = MessageDatabase.getAllMessage("D" + cleo.getId(), null);
        assertEquals(1, stored.size());
        assertEquals(text, stored.get(0).text);
        assertEquals(ConversationMessage.IN_MESSAGE, stored.get(0).type);
    }
}
