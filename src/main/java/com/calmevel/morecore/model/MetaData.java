/*
 * Serializable size and duration holder that keeps two separate pairs of dimension fields, h and w
 * versus height and width, all as strings.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class MetaData implements Serializable {
    public String h;
    public String w;

    public String height;
    public String width;
    public String duration;

    public MetaData() {
    }

    /**
     * Sets only h and w; height, width and duration stay null.
     */
    public MetaData(String w, String h) {
        this.w = w;
        this.h = h;
    }


    /**
     * Takes height first and stores both as decimal strings in height and width, not in h and w:
     * 480 becomes "480".
     */
    public MetaData(int height, int width) {
        this.height = String.valueOf(height);
        this.width = String.valueOf(width);
    }
}
