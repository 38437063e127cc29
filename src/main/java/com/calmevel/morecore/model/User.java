/*
 * Holds a user's profile fields and supports Java serialization; cloneSession copies id, username,
 * avatar, bio and badges into a new SessionResponse, leaving avatar_url and isCommit behind.
 */
package com.calmevel.morecore.model;

import com.calmevel.morecore.network.response.AvatarResponse;
import com.calmevel.morecore.network.response.SessionResponse;

import java.io.Serializable;

public class User implements Serializable {
    public String id;
    public String username;
    public AvatarResponse avatar;
    public String bio;
    public String avatar_url;
    public int badges;

    /**
     * Transient, so Java serialization drops it and it reads back as false.
     */
    public transient boolean isCommit;

    public SessionResponse cloneSession() {
        SessionResponse sessionResponse = new SessionResponse();
        sessionResponse.setId(this.id);
        sessionResponse.setUsername(this.username);
        sessionResponse.setAvatar(this.avatar);
        sessionResponse.setBio(this.bio);
        sessionResponse.setBadges(this.badges);
        return sessionResponse;
    }
}
