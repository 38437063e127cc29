package com.mellarix.library.link;

import com.mellarix.library.MoreViewType;

/**
 * Picks, item by item, which of several view types shows an item of one class.
 */
public interface MultiLink<T> {

    MoreViewType<T> link(T data);
}
