/*
 * Serializable data holder with public fields for a banner. position is transient, so Java
 * serialization drops it and a read-back copy has it as 0.
 */
package com.calmevel.morecore.model;

import com.calmevel.morecore.network.response.AvatarResponse;

import java.io.Serializable;

public class Banner implements Serializable {
    public String id;
    public String title;
    public String subtitle;
    public String end_ts;
    public String start_ts;
    public String created_ts;
    public String updated_ts;
    public String banner_type;
    public AvatarResponse image;
    public Jumpable jumpable;

    public transient int position;
    public boolean ad;

}
