/*
 * Serializable holder of a topic id, a title, a deleted flag, and attachment type and url strings.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class NotiTopic implements Serializable {
    public String id;
    public String title;
    public boolean deleted;
    public String attachment_type;
    public String attachment_url;
}
