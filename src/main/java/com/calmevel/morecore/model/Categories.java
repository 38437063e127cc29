/*
 * Data holder for a category: id, names, colors as ints and as begin and end strings, and its
 * Space list.
 */
package com.calmevel.morecore.model;

import java.util.List;

public class Categories {
    public String id;
    public String name;
    public int[] colors;
    public String begin_color;
    public String en_name;
    public String end_color;
    public List<Space> spaces;
}
