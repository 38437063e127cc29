/*
 * Serializable pair of an int icon value and a title, both set by the constructor.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class ShareItem implements Serializable {

    public int icon;
    public String title;

    public ShareItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
