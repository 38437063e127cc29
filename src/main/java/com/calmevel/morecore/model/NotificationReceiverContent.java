/*
 * Serializable message content with alert, category, badge, sound and title strings. Its Extras
 * object is created together with the outer object, so extras starts non-null.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class NotificationReceiverContent implements Serializable {
    public String alert;
    public String category;
    public String badge;
    public String sound;
    public String title;

    public Extras extras = new Extras();

    /**
     * Extras is a non-static inner class, so each instance holds a reference to its enclosing
     * object, and serializing it writes that object too.
     */
    public class Extras implements Serializable {
        public String type;
        public String channel;
        public String space_identifier;
        public String topic_id;
    }
}
