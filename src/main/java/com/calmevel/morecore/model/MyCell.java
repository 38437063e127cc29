/*
 * Holds a title and an isHasMore flag, both set by the single constructor.
 */
package com.calmevel.morecore.model;

public class MyCell {
    public String title;
    public boolean isHasMore;

    public MyCell(String title, boolean isHasMore) {
        this.title = title;
        this.isHasMore = isHasMore;
    }
}
