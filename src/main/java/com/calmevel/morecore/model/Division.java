/*
 * Holds a height, a background and a margin as ints.
 */
package com.calmevel.morecore.model;

public class Division {
    public int height;
    public int background;
    public int margin;

    /**
     * Float arguments are cast to int, which truncates toward zero, so 2.9f becomes 2. This
     * constructor leaves margin at 0.
     */
    public Division(float height, int background) {
        this.height = (int) height;
        this.background = background;
    }

    public Division(float height, int background, float margin) {
        this.height = (int) height;
        this.background = background;
        this.margin = (int) margin;
    }
}
