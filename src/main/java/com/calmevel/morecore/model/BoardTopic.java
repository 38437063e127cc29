/*
 * Pairs an id and a name with a Topic list that starts empty rather than null.
 */
package com.calmevel.morecore.model;

import java.util.ArrayList;
import java.util.List;

public class BoardTopic {
    public String id;
    public String name;
    public List<Topic> topics = new ArrayList<>();
}
