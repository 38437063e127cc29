/*
 * Serializable data holder for a board with its counts, image and moderator list. create, update,
 * delete, read, today_unread and select are transient, so Java serialization skips them and a
 * deserialized copy has them false or 0.
 */
package com.calmevel.morecore.model;

import com.calmevel.morecore.network.response.AvatarResponse;

import java.io.Serializable;
import java.util.List;

public class Board implements Serializable {
    public String id;

    public int replies_count;
    public String name;
    public String description;
    public String position;
    public AvatarResponse image;

    public List<User> moderators;
    public int topics_count;
    public int today_topics_count;

    public transient boolean create;
    public transient boolean update;
    public transient boolean delete;
    public transient boolean read;
    public transient int today_unread;
    public transient boolean select;
}
