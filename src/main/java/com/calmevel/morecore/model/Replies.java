/*
 * Serializable reply with body, timestamp, parent id, counts, reactions, user, nested replies,
 * topic, floor and attachment, plus type and typeClass. clone(type) makes a copy of this reply
 * carrying a new type.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Replies implements Serializable {
    public String id;
    public String body;
    public String ts;
    public String parent_id;

    public int replies_count;
    public Reactions reactions_count;
    public User user;
    public boolean deleted;
    public List<String> my_reaction = new ArrayList<>();
    public List<Replies> replies = new ArrayList<>();
    public Topic topic;
    public String floor_no;
    public ReplyAttachment attachment;


    public String type;
    /**
     * floor is transient, so Java serialization drops it, but clone copies it.
     */
    public transient int floor;
    public Class typeClass;

    /**
     * The copy is shallow: reactions_count, user, my_reaction, replies, topic and attachment are
     * the same objects as in the source, so adding to a list in the copy also changes the
     * original's list. deleted and typeClass are not copied and stay false and null. Because it
     * takes a String, this method overloads Object.clone rather than overriding it.
     */
    public Replies clone(String type) {
        Replies replies = new Replies();
        replies.id = this.id;
        replies.body = this.body;
        replies.ts = this.ts;
        replies.parent_id = this.parent_id;
        replies.replies_count = this.replies_count;
        replies.reactions_count = this.reactions_count;
        replies.user = this.user;
        replies.my_reaction = this.my_reaction;
        replies.replies = this.replies;
        replies.topic = this.topic;
        replies.floor = this.floor;
        replies.floor_no = this.floor_no;
        replies.attachment = this.attachment;
        replies.type = type;
        return replies;
    }
}
