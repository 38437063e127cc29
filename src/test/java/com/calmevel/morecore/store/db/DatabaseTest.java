/*
 * Exercises the local message, conversation and draft tables through their static database
 * helpers. Before each test the signed-in user is set to id "me" and the current space to "s1".
 * That user id decides message direction: a message whose sender is "me" reads back as outgoing,
 * and one from "you" reads back as incoming and can count toward ConversationDatabase.unReadCount.
 * DBOperate's shared instance is released after each test.
 */
package com.calmevel.morecore.store.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Conversation;
import com.calmevel.morecore.model.ConversationMessage;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.store.db.helper.DBOperate;
import com.calmevel.morecore.store.shared.PreferencesStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void signIn() {
        MoreCore.INSTANCE.init(RuntimeEnvironment.getApplication());
        SessionResponse me = new SessionResponse();
        me.setId("me");
        // The user id "me" is what marks m2 below as outgoing.
        PreferencesStore.INSTANCE.setUserInfo(me);
        Space space = new Space();
        space.id = "s1";
        GlobalController.INSTANCE.setCurrentSpace(space);
    }

    @After
    public void closeDatabase() {
        // Releases the shared DBOperate instance after every test, whatever the outcome.
        DBOperate.getInstance().release();
    }

    private static ConversationMessage message(String id, String senderId, String ts) {
        ConversationMessage message = new ConversationMessage();
        message.id = id;
        // The channel ties each message to the conversation whose channel is also "Dyou".
        message.channel = "Dyou";
        message.sender = new User();
        message.sender.id = senderId;
        message.ts = ts;
        return message;
    }

    @Test
    public void aRepeatedMessageIsDetectedAndNewerIncomingOnesCountAsUnread() {
        Conversation conversation = new Conversation();
        conversation.channel = "Dyou";
        // The top message sits at ts 100, the reference point for which later messages count as
        // unread.
        conversation.top_message = message("m0", "you", "100");
        ConversationDatabase.addOneConversation(conversation);

        ConversationMessage incoming = message("m1", "you", "200");
        // addOneMessage returns false when the message is new and stores it, then true for the
        // same id, so its result reports a repeat.
        assertFalse(MessageDatabase.addOneMessage(incoming));
        assertTrue(MessageDatabase.isRepeat(incoming));
        assertTrue(MessageDatabase.addOneMessage(incoming));
        // Adds an outgoing message at ts 300 and an incoming one at ts 50, which is older than the
        // top message.
        MessageDatabase.addOneMessage(message("m2", "me", "300"));
        MessageDatabase.addOneMessage(message("m-old", "you", "50"));

        List<Conversation> all = ConversationDatabase.getAllConversation();
        // Only m1 counts: m2 was sent by "me", and m-old at 50 is older than the top message at
        // 100.
        assertEquals(1, ConversationDatabase.unReadCount);
        assertEquals("m2", all.get(0).top_message.id);
        // A null cursor returns the channel's messages newest first by ts: 300, 200, 50.
        List<ConversationMessage> newest = MessageDatabase.getAllMessage("Dyou", null);
        List<String> ids = new ArrayList<>();
        for (ConversationMessage m : newest) {
            ids.add(m.id);
        }
        assertEquals(Arrays.asList("m2", "m1", "m-old"), ids);
        assertEquals(ConversationMessage.OUT_MESSAGE, newest.get(0).type);
        assertEquals(ConversationMessage.IN_MESSAGE, newest.get(1).type);
        // With cursor "200" only messages older than ts 200 remain, so m-old comes first.
        assertEquals("m-old", MessageDatabase.getAllMessage("Dyou", "200").get(0).id);
        // The largest ts over all messages, which is m2's 300.
        assertEquals(300.0, MessageDatabase.queryLastTSWithAll(), 0);

        // Subtracting, then reading the conversations again, brings the count down to 0.
        ConversationDatabase.subtractUnReadCount(all.get(0));
        ConversationDatabase.getAllConversation();
        assertEquals(0, ConversationDatabase.unReadCount);
    }

    @Test
    public void aSavedDraftIsListedUntilRemoved() {
        // The draft table starts empty in each test.
        assertFalse(TopicDatabase.isHasMore());
        TopicDraft draft = new TopicDraft();
        draft.title = "first";
        TopicDatabase.addDraft(draft);
        // addDraft fills in the date on the passed object itself.
        assertNotNull(draft.date);
        assertEquals("first", TopicDatabase.getAllDraft().get(0).title);
        assertTrue(TopicDatabase.isHasMore());

        draft.title = "second";
        // Updating the same draftId changes the one row rather than adding a second.
        TopicDatabase.updateDraft(draft);
        assertEquals(1, TopicDatabase.getAllDraft().size());
        assertEquals("second", TopicDatabase.getAllDraft().get(0).title);

        TopicDatabase.removeDraft(draft.draftId);
        assertFalse(TopicDatabase.isHasMore());
    }
}
