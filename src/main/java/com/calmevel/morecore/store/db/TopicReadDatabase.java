package com.calmevel.morecore.store.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.TopicReadEvent;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.store.db.helper.DBOperate;

/**
 * Ids of the topics already read, in the topic_read table.
 */
public class TopicReadDatabase {

    /**
     * Records the topic as read (once) and tells the lists showing it to redraw.
     */
    public static void addTopicRead(Topic topic) {
        Cursor cursor = DBOperate.getInstance().query("SELECT _id FROM topic_read WHERE topic_id = ?", new String[]{topic.id});
        boolean known = cursor.moveToFirst();
        cursor.close();
        if (!known) {
            ContentValues values = new ContentValues();
            values.put("topic_id", topic.id);
            DBOperate.getInstance().insert("topic_read", null, values);
        }
        EventBus.getDefault().post(new TopicReadEvent(topic));
    }
}
