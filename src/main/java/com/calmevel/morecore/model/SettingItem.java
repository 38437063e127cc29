/*
 * Serializable settings row with a title plus an optional tag or isBind flag.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class SettingItem implements Serializable {
    public String title;

    public String tag;

    public boolean isBind;

    /**
     * Each constructor sets title and at most one of tag or isBind; the other stays null or false.
     */
    public SettingItem(String title) {
        this.title = title;
    }

    public SettingItem(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public SettingItem(String title, boolean isBind) {
        this.title = title;
        this.isBind = isBind;
    }
}
