/*
 * Serializable notification payload: topic, three reply objects, a reaction, a username, an end_ts
 * long and a NotiBoard. Fields that are not set stay null or 0.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class NotificationContent implements Serializable {
    public Topic topic;
    public Replies reply;
    public Replies parent_reply;
    public Replies child_reply;
    public String reaction;

    public String username;
    public long end_ts;
    public NotiBoard board;
}
