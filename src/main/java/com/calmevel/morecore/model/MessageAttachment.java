/*
 * Serializable attachment with a key and MetaData. isResend, path and type are transient, so Java
 * serialization does not write them.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class MessageAttachment implements Serializable {
    public String key;
    public MetaData metadata;

    public transient boolean isResend;
    public transient String path;
    public transient String type;

    public MessageAttachment() {
        this.isResend = false;
    }
}
