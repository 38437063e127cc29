/*
 * Holds two icon ints, a height and a background int, all set by the single constructor.
 */
package com.calmevel.morecore.model;

public class DrawerHeader {
    public int leftIcon;
    public int rightIcon;
    public int height;
    public int background;

    public DrawerHeader(int leftIcon, int rightIcon, int height, int background) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.height = height;
        this.background = background;
    }
}
