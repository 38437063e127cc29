/*
 * Serializable pair of a SessionResponse user and a Space.
 */
package com.calmevel.morecore.model;

import com.calmevel.morecore.network.response.SessionResponse;

import java.io.Serializable;

public class SpaceUserInfo implements Serializable {
    public SessionResponse user;
    public Space space;
}
