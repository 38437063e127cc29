/*
 * Data holder for a topic search hit with text fields, counts kept as strings, and its Space and
 * Board. user starts as a new empty User, while space and board start null.
 */
package com.calmevel.morecore.model;

public class SearchTopic {

    public String id;
    public String title;
    public String kind;
    public String excerpt;
    public String body;
    public String attachment_type;
    public String attachment_url;
    public String ts;
    public String views_count;
    public String replies_count;
    public Space space;
    public Board board;
    public User user = new User();
    public String board_id;
    public boolean deleted;
}
