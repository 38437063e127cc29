/*
 * Serializable space record with identity, icon, description, member count, webmaster, joining
 * question and mode, and client-side flags. icon starts as an empty AvatarResponse, created_ts as
 * "0" and entered as true, so a fresh Space already has these set.
 */
package com.calmevel.morecore.model;

import com.calmevel.morecore.network.response.AvatarResponse;

import java.io.Serializable;

public class Space implements Serializable {
    public String id;
    public String name;
    public AvatarResponse icon = new AvatarResponse();
    public String description;
    public String identifier;
    public String created_ts = "0";
    public int users_count;
    public User webmaster;
    public SpaceQuestion question;
    public String join_mode;
    public String oss_dir_name;
    public boolean entered = true;
    /**
     * isLoading, myCreated, bannerSize and shareUrl are transient, so a copy read back through
     * Java serialization has them as false, 0 or null. unRead is not transient and is kept.
     */
    public transient boolean isLoading;
    public transient boolean myCreated;
    public transient int bannerSize;
    public transient String shareUrl;

    public int unRead = 0;

    @Override
    public String toString() {
        // Lists every field, transient ones included; icon, webmaster and question are rendered
        // through their own toString.
        return "Space{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", icon=" + icon +
                ", description='" + description + '\'' +
                ", identifier='" + identifier + '\'' +
                ", created_ts='" + created_ts + '\'' +
                ", users_count=" + users_count +
                ", webmaster=" + webmaster +
                ", question=" + question +
                ", join_mode='" + join_mode + '\'' +
                ", oss_dir_name='" + oss_dir_name + '\'' +
                ", entered=" + entered +
                ", isLoading=" + isLoading +
                ", myCreated=" + myCreated +
                ", bannerSize=" + bannerSize +
                ", shareUrl='" + shareUrl + '\'' +
                ", unRead=" + unRead +
                '}';
    }

    /**
     * SpaceQuestion is a non-static inner class, so each instance keeps a reference to an
     * enclosing Space and writes that Space when serialized. Outside Space it must be created as
     * space.new SpaceQuestion().
     */
    public class SpaceQuestion implements Serializable {
        public String id;
        public String content;
    }

}
