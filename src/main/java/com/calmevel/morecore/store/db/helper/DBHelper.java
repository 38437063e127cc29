/*
 * Opens the app's SQLite database file at a fixed schema version, builds four tables on first use
 * and adds missing columns when an older file is opened. The SQLiteOpenHelper base class calls
 * onCreate for a new file and onUpgrade when the stored version is lower than DATABASE_VERSION.
 * The context is read from the static MoreCore.context when the helper is constructed, so it has
 * to be set by then.
 */
package com.calmevel.morecore.store.db.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calmevel.morecore.MoreCore;

class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes existing installs run onUpgrade with their stored version; onUpgrade has
     * branches for old versions 1 through 7.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "morespace.db";

    DBHelper() {
        super(MoreCore.context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the full current schema here and skips onUpgrade, so these
        // statements already include every column the upgrade branches add.
        db.execSQL("CREATE TABLE IF NOT EXISTS draft(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, draft_id TEXT, content TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS conversation(_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_json TEXT, channel TEXT, ts TEXT, space_id TEXT, user_id TEXT) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY AUTOINCREMENT, message_json varchar, message_id varchar, message_space_id varchar, ts double, channel varchar, user_id varchar) ");
        //topic已读topic的id记录
        db.execSQL("CREATE TABLE IF NOT EXISTS topic_read(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only forward moves are handled; an equal or lower new version does nothing here.
        if (newVersion > oldVersion) {
            // Each branch goes straight to the current schema by adding only what that old version
            // lacks, and ends with break instead of falling through, so a change to the schema
            // needs a step added to every branch.
            switch (oldVersion) {
                // Versions 1 and 2 share one branch, so both get channel, ts and space_id on
                // conversation.
                case 1:
                case 2:
                    //conversion增加channel, ts, spaceId 字段
                    db.execSQL("ALTER TABLE conversation add channel TEXT");
                    db.execSQL("ALTER TABLE conversation add ts TEXT");
                    db.execSQL("ALTER TABLE conversation add space_id TEXT");

                    //message增加messageId, messageSpId
                    db.execSQL("ALTER TABLE message add message_id TEXT");
                    db.execSQL("ALTER TABLE message add message_space_id TEXT");

                    //topic已读topic的id记录
                    db.execSQL("CREATE TABLE IF NOT EXISTS topic_read(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT) ");
                    break;
                // This branch adds no channel column, so it treats version 3 as already having it.
                case 3:
                    //conversion增加ts, spaceId 字段
                    db.execSQL("ALTER TABLE conversation add ts TEXT");
                    db.execSQL("ALTER TABLE conversation add space_id TEXT");

                    //message增加messageId, messageSpId
                    db.execSQL("ALTER TABLE message add message_id TEXT");
                    db.execSQL("ALTER TABLE message add message_space_id TEXT");

                    //topic已读topic的id记录
                    db.execSQL("CREATE TABLE IF NOT EXISTS topic_read(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT) ");
                    break;
                // No ts here, so version 4 is treated as already having it on conversation.
                case 4:
                    //message增加messageId, messageSpId
                    db.execSQL("ALTER TABLE message add message_id TEXT");
                    //conversion增加spaceId 字段
                    db.execSQL("ALTER TABLE conversation add space_id TEXT");
                    db.execSQL("ALTER TABLE message add message_space_id TEXT");
                    //topic已读topic的id记录
                    db.execSQL("CREATE TABLE IF NOT EXISTS topic_read(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT) ");
                    break;
                // No message_id here, so version 5 is treated as already having it.
                case 5:
                    //topic已读topic的id记录
                    db.execSQL("CREATE TABLE IF NOT EXISTS topic_read(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT) ");
                    db.execSQL("ALTER TABLE message add message_space_id TEXT");
                    db.execSQL("ALTER TABLE conversation add space_id TEXT");
                    break;
                // Version 6 still needs both space id columns but already has topic_read.
                case 6:
                    db.execSQL("ALTER TABLE message add message_space_id TEXT");
                    db.execSQL("ALTER TABLE conversation add space_id TEXT");
                    break;
                // Version 7 only lacks conversation.space_id.
                case 7:
                    db.execSQL("ALTER TABLE conversation add space_id TEXT");
                    break;
                // Any other old version, such as 0, gets no schema change.
                default:
                    break;
            }
        }
    }
}
