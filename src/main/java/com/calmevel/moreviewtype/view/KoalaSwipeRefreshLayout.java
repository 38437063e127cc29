/*
 * Subclasses SwipeRefreshLayout without changing it: both constructors pass straight through, and
 * layout inflation calls the two-argument one.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container around the app's lists.
 */
public class KoalaSwipeRefreshLayout extends SwipeRefreshLayout {

    public KoalaSwipeRefreshLayout(Context context) {
        super(context);
    }

    public KoalaSwipeRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
