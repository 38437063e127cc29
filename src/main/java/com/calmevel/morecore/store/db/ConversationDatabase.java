/*
 * Every query and update is scoped by the user id and space id that TopicDatabase reports at call
 * time, so the same calls see different rows after a login or space change. A row holds the whole
 * Conversation as JSON, plus channel and ts columns used for lookup and ordering.
 * addOneConversation and updateConversation are also how MessageDatabase moves a conversation's
 * top message. unReadCount is an in-memory total: getAllConversation replaces it and
 * subtractUnReadCount lowers it.
 */
package com.calmevel.morecore.store.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.calmevel.morecore.model.Conversation;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.network.koalahttp.KoalaGson;
import com.calmevel.morecore.store.db.helper.DBOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's conversations in the current space, one row per channel, kept as JSON with
 * the ts of their top message.
 */
public class ConversationDatabase {

    /**
     * Sum of the unread counts, as of the last getAllConversation().
     */
    public static int unReadCount = 0;

    /**
     * Puts the user id and space id first, so each statement's WHERE must list "user_id = ? AND
     * space_id = ?" before any other placeholder. For example, scope("c1") gives {user, space,
     * "c1"}.
     */
    private static String[] scope(String... more) {
        String[] args = new String[2 + more.length];
        args[0] = TopicDatabase.userId();
        args[1] = TopicDatabase.spaceId();
        System.arraycopy(more, 0, args, 2, more.length);
        return args;
    }

    /**
     * A conversation with no top message stores a null ts.
     */
    private static String topTs(Conversation conversation) {
        return conversation.top_message == null ? null : conversation.top_message.ts;
    }

    /**
     * Newest top message first. Also recounts unReadCount.
     */
    public static List<Conversation> getAllConversation() {
        List<Conversation> conversations = new ArrayList<>();
        int count = 0;
        // Casting to REAL sorts numerically. As text, "9.5" would rank above "10.1" in descending
        // order; as numbers, 10.1 comes first. Rows with a null ts sort last.
        Cursor cursor = DBOperate.getInstance().query("SELECT conversation_json FROM conversation WHERE user_id = ? AND space_id = ? ORDER BY CAST(ts AS REAL) DESC", scope());
        while (cursor.moveToNext()) {
            Conversation conversation = KoalaGson.fromJson(Conversation.class, cursor.getString(0));
            // A row that parses to null is skipped and adds nothing to the count.
            if (conversation != null) {
                conversations.add(conversation);
                count += conversation.unread_count;
            }
        }
        cursor.close();
        // Replaced, not added to, so it reflects only the rows read here.
        unReadCount = count;
        return conversations;
    }

    public static List<String> getAllChannel() {
        List<String> channels = new ArrayList<>();
        Cursor cursor = DBOperate.getInstance().query("SELECT channel FROM conversation WHERE user_id = ? AND space_id = ?", scope());
        while (cursor.moveToNext()) {
            channels.add(cursor.getString(0));
        }
        cursor.close();
        return channels;
    }

    public static String getTsByChannel(String channel) {
        String ts = null;
        Cursor cursor = DBOperate.getInstance().query("SELECT ts FROM conversation WHERE user_id = ? AND space_id = ? AND channel = ?", scope(channel));
        // If several rows match, only the first is read.
        if (cursor.moveToFirst()) {
            ts = cursor.getString(0);
        }
        cursor.close();
        return ts;
    }

    public static Conversation getOneConversation(String channel) {
        Conversation conversation = null;
        Cursor cursor = DBOperate.getInstance().query("SELECT conversation_json FROM conversation WHERE user_id = ? AND space_id = ? AND channel = ?", scope(channel));
        if (cursor.moveToFirst()) {
            conversation = KoalaGson.fromJson(Conversation.class, cursor.getString(0));
        }
        cursor.close();
        return conversation;
    }

    public static boolean isHasConversation(String channel) {
        Cursor cursor = DBOperate.getInstance().query("SELECT _id FROM conversation WHERE user_id = ? AND space_id = ? AND channel = ?", scope(channel));
        boolean has = cursor.moveToFirst();
        cursor.close();
        return has;
    }

    /**
     * Stores the conversation; one already stored for the channel is replaced.
     */
    public static void addOneConversation(Conversation conversation) {
        // The existence check and the insert are separate statements, so the channel decides
        // between update and insert.
        if (isHasConversation(conversation.channel)) {
            updateConversation(conversation);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("conversation_json", KoalaGson.toJson(conversation));
        values.put("channel", conversation.channel);
        // The ts column mirrors the top message's ts, which is what getAllConversation orders by.
        values.put("ts", topTs(conversation));
        values.put("space_id", TopicDatabase.spaceId());
        values.put("user_id", TopicDatabase.userId());
        DBOperate.getInstance().insert("conversation", null, values);
    }

    public static void updateConversation(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("conversation_json", KoalaGson.toJson(conversation));
        values.put("ts", topTs(conversation));
        // Only the JSON and ts change. If no row matches the channel in the current scope, nothing
        // is written.
        DBOperate.getInstance().update("conversation", values, "user_id = ? AND space_id = ? AND channel = ?", scope(conversation.channel));
    }

    /**
     * Marks the conversation read: its unread messages leave unReadCount and its count drops to 0.
     */
    public static void subtractUnReadCount(Conversation conversation) {
        // Clamped at zero. For example, with unReadCount at 3 and a conversation holding 5, the
        // total becomes 0 rather than -2.
        unReadCount = Math.max(0, unReadCount - conversation.unread_count);
        conversation.unread_count = 0;
        // Writes the zeroed count back, so the next getAllConversation recount agrees.
        updateConversation(conversation);
    }

    /**
     * Whether the two stand for the same user.
     */
    public static boolean compareUser(User user, User other) {
        // False when either user or its id is null, so two users that both lack an id do not count
        // as the same.
        return user != null && other != null && user.id != null && user.id.equals(other.id);
    }
}
