/*
 * Serializable notification record with id, ts, a kind string, the notifier User and a
 * NotificationContent payload.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class Notification implements Serializable {
    public String id;
    public String ts;
    public String kind;
    public User notifier;
    public NotificationContent content;
}
