/*
 * Describes one row of a user list: a title, optional right-hand text and arrow, an optional left
 * icon and a gravity value. Each constructor sets only its own subset, and the rest keep Java
 * defaults (null, 0, false); position is set by none of them.
 */
package com.calmevel.morecore.model;

public class UserListItem {

    public String title;
    public int gravity;
    public boolean isShowRightArrows;
    public boolean isShowLeftIcon;
    public int position;
    public String rightInfo;
    public int leftIcon;

    public UserListItem(String title, int gravity, boolean isShowRightArrows, String rightInfo) {
        // Delegates with isShowLeftIcon set to false.
        this(title, gravity, isShowRightArrows, false, rightInfo);
    }

    public UserListItem(String title, int gravity, boolean isShowRightArrows, boolean isShowLeftIcon, String rightInfo) {
        this.title = title;
        this.gravity = gravity;
        this.isShowRightArrows = isShowRightArrows;
        this.rightInfo = rightInfo;
        this.isShowLeftIcon = isShowLeftIcon;
    }

    public UserListItem(String title, boolean isShowLeftIcon, boolean isShowRightArrows, int leftIcon) {
        this.title = title;
        this.isShowLeftIcon = isShowLeftIcon;
        this.isShowRightArrows = isShowRightArrows;
        this.leftIcon = leftIcon;
    }

    public UserListItem(String title, int gravity, String rightInfo) {
        this.title = title;
        this.gravity = gravity;
        this.rightInfo = rightInfo;
    }
}
