/*
 * Serializable attachment with a type, a url and MetaData. fileName is transient, so Java
 * serialization does not write it.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class ReplyAttachment implements Serializable {
    public String type;
    public String url;
    public MetaData meta;
    public transient String fileName;
}
