package com.calmevel.morecore.store.db;

import java.io.Serializable;

/**
 * A topic saved locally before publishing. date is the save time in epoch seconds.
 */
public class TopicDraft implements Serializable {
    public String draftId;
    public String topicId;
    public String boardId;
    public String boardName;
    public String title;
    public String body;
    public String desc;
    public String date;
}
