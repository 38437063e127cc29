/*
 * Pairs a title with an id, both set by the constructor.
 */
package com.calmevel.morecore.model;

public class TopicBoardTitle {
    public String title;
    public String id;

    public TopicBoardTitle(String title, String id) {
        this.title = title;
        this.id = id;
    }
}
