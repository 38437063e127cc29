/*
 * Serializable topic record with board, title, user, excerpt, attachment, string counts, timestamp
 * and deletion details. board and user start as new empty objects, so they are non-null before any
 * data is filled in.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class Topic implements Serializable {
    public String id;
    public Board board = new Board();
    public String title;
    public User user = new User();
    public String excerpt;
    public String attachment_type;
    public String attachment_url;
    public String replies_count;
    public String views_count;
    public String ts;

    public String board_id;
    public boolean deleted;
    public long deleted_ts;
    public String deletion_reason;
    public String kind;

    public String share_thumb;
}
