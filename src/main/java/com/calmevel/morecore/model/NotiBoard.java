/*
 * Serializable holder of a board id, a name and a deleted flag.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class NotiBoard implements Serializable {
    public String id;
    public String name;
    public boolean deleted;
}
