/*
 * Serializable holder of a reply id, body, deleted flag and username.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class NotiReply implements Serializable {
    public String id;
    public String body;
    public boolean deleted;
    public String username;
}
