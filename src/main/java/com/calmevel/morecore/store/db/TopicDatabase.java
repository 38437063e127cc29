/*
 * Stores drafts in the draft table as JSON content, keyed by user_id and draft_id, and lists them
 * by insertion order (_id), not by their date field. addDraft always mints a fresh id, so each
 * call adds a new row. updateDraft and removeDraft need the id that addDraft assigned. userId and
 * spaceId are package helpers that the conversation and message tables use to scope their rows
 * too.
 */
package com.calmevel.morecore.store.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.network.koalahttp.KoalaGson;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.store.db.helper.DBOperate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The current user's topic drafts, newest first, kept as JSON in the draft table.
 */
public class TopicDatabase {

    /**
     * Falls back to "" when no user info is stored, so queries then match only rows saved with an
     * empty user id.
     */
    static String userId() {
        SessionResponse user = GlobalController.INSTANCE.getUserInfo();
        return user == null ? "" : user.getId();
    }

    /**
     * Falls back to "" when there is no current space or it has no id.
     */
    static String spaceId() {
        Space space = GlobalController.INSTANCE.getCurrentSpace();
        return space == null || space.id == null ? "" : space.id;
    }

    public static List<TopicDraft> getAllDraft() {
        List<TopicDraft> drafts = new ArrayList<>();
        Cursor cursor = DBOperate.getInstance().query("SELECT content FROM draft WHERE user_id = ? ORDER BY _id DESC", new String[]{userId()});
        while (cursor.moveToNext()) {
            TopicDraft draft = KoalaGson.fromJson(TopicDraft.class, cursor.getString(0));
            if (draft != null) {
                drafts.add(draft);
            }
        }
        cursor.close();
        return drafts;
    }

    /**
     * Gives the draft a new id and the current time, then stores it.
     */
    public static void addDraft(TopicDraft draft) {
        draft.draftId = UUID.randomUUID().toString();
        // Whole seconds, by integer division. For example, 12345678 ms becomes "12345".
        draft.date = String.valueOf(System.currentTimeMillis() / 1000);
        ContentValues values = new ContentValues();
        values.put("user_id", userId());
        values.put("draft_id", draft.draftId);
        values.put("content", KoalaGson.toJson(draft));
        DBOperate.getInstance().insert("draft", null, values);
    }

    public static void updateDraft(TopicDraft draft) {
        // Refreshes the date but not the list position, since getAllDraft orders by _id.
        draft.date = String.valueOf(System.currentTimeMillis() / 1000);
        ContentValues values = new ContentValues();
        values.put("content", KoalaGson.toJson(draft));
        DBOperate.getInstance().update("draft", values, "user_id = ? AND draft_id = ?", new String[]{userId(), draft.draftId});
    }

    public static void removeDraft(String draftId) {
        // Scoped to the current user, so another user's draft with the same id is untouched.
        DBOperate.getInstance().delete("draft", "user_id = ? AND draft_id = ?", new String[]{userId(), draftId});
    }

    /**
     * Whether the current user has any draft stored.
     */
    public static boolean isHasMore() {
        // LIMIT 1 because only existence matters.
        Cursor cursor = DBOperate.getInstance().query("SELECT _id FROM draft WHERE user_id = ? LIMIT 1", new String[]{userId()});
        boolean has = cursor.moveToFirst();
        cursor.close();
        return has;
    }
}
