/*
 * Serializable join record with its user, timestamp, state, reason and the Space.SpaceQuestion it
 * refers to.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class JoinSpace implements Serializable {

    public String id;
    public User user;
    public String created_ts;
    public String state;
    public String reason;
    public Space.SpaceQuestion question;

}
