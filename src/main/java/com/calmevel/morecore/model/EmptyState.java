/*
 * Serializable pair of an int icon value and a text string, both set by the constructor.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class EmptyState implements Serializable {
    public int emptyIcon;
    public String emptyText;

    public EmptyState(int emptyIcon, String emptyText) {
        this.emptyIcon = emptyIcon;
        this.emptyText = emptyText;
    }
}
