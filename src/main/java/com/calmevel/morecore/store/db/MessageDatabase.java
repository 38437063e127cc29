package com.calmevel.morecore.store.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.calmevel.morecore.model.Conversation;
import com.calmevel.morecore.model.ConversationMessage;
import com.calmevel.morecore.network.koalahttp.KoalaGson;
import com.calmevel.morecore.store.db.helper.DBOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's private messages in the current space, kept as JSON with their id, channel
 * and ts.
 */
public class MessageDatabase {

    private static final int PAGE_SIZE = 15;

    /**
     * Whether a message with this id is already stored.
     */
    public static boolean isRepeat(ConversationMessage message) {
        if (message == null || message.id == null) {
            return false;
        }
        Cursor cursor = DBOperate.getInstance().query("SELECT _id FROM message WHERE user_id = ? AND message_id = ?", new String[]{TopicDatabase.userId(), message.id});
        boolean repeat = cursor.moveToFirst();
        cursor.close();
        return repeat;
    }

    /**
     * Stores the message unless it is already there, and returns whether it was. A message newer
     * than its conversation's top message becomes the top message, and one from someone else adds
     * to the unread count.
     */
    public static boolean addOneMessage(ConversationMessage message) {
        if (isRepeat(message)) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("message_json", KoalaGson.toJson(message));
        values.put("message_id", message.id);
        values.put("message_space_id", TopicDatabase.spaceId());
        values.put("ts", Double.valueOf(message.ts));
        values.put("channel", message.channel);
        values.put("user_id", TopicDatabase.userId());
        DBOperate.getInstance().insert("message", null, values);

        Conversation conversation = ConversationDatabase.getOneConversation(message.channel);
        if (conversation != null && (conversation.top_message == null || Double.valueOf(message.ts) > Double.valueOf(conversation.top_message.ts))) {
            conversation.top_message = message;
            if (message.sender != null && !TopicDatabase.userId().equals(message.sender.id)) {
                conversation.unread_count++;
            }
            ConversationDatabase.updateConversation(conversation);
        }
        return false;
    }

    public static void addMessage(List<ConversationMessage> messages) {
        for (ConversationMessage message : messages) {
            addOneMessage(message);
        }
    }

    /**
     * A page of the channel's messages, newest first, older than beforeTs (the newest page when
     * beforeTs is null). Each is typed in or out by its sender.
     */
    public static List<ConversationMessage> getAllMessage(String channel, String beforeTs) {
        List<ConversationMessage> messages = new ArrayList<>();
        String userId = TopicDatabase.userId();
        Cursor cursor;
        if (beforeTs == null) {
            cursor = DBOperate.getInstance().query("SELECT message_json FROM message WHERE user_id = ? AND message_space_id = ? AND channel = ? ORDER BY ts DESC LIMIT " + PAGE_SIZE,
                    new String[]{userId, TopicDatabase.spaceId(), channel});
        } else {
            cursor = DBOperate.getInstance().query("SELECT message_json FROM message WHERE user_id = ? AND message_space_id = ? AND channel = ? AND ts < ? ORDER BY ts DESC LIMIT " + PAGE_SIZE,
                    new String[]{userId, TopicDatabase.spaceId(), channel, beforeTs});
        }
        while (cursor.moveToNext()) {
            ConversationMessage message = KoalaGson.fromJson(ConversationMessage.class, cursor.getString(0));
            if (message != null) {
                boolean out = message.sender != null && userId.equals(message.sender.id);
                message.setMessageType(out ? ConversationMessage.OUT_MESSAGE : ConversationMessage.IN_MESSAGE);
                messages.add(message);
            }
        }
        cursor.close();
        return messages;
    }

    /**
     * The ts of the channel's newest message, 0 when it has none.
     */
    public static double getLastMessageTs(String channel) {
        return maxTs("SELECT MAX(ts) FROM message WHERE user_id = ? AND message_space_id = ? AND channel = ?",
                new String[]{TopicDatabase.userId(), TopicDatabase.spaceId(), channel});
    }

    /**
     * The ts of the newest message in any channel, 0 when there is none.
     */
    public static double queryLastTSWithAll() {
        return maxTs("SELECT MAX(ts) FROM message WHERE user_id = ? AND message_space_id = ?",
                new String[]{TopicDatabase.userId(), TopicDatabase.spaceId()});
    }

    private static double maxTs(String sql, String[] args) {
        double ts = 0;
        Cursor cursor = DBOperate.getInstance().query(sql, args);
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            ts = cursor.getDouble(0);
        }
        cursor.close();
        return ts;
    }
}
