package com.mellarix.library.action;

import android.view.View;

/**
 * Clicks on the child views a view type routes through MoreViewHolder.addOnClickListener and
 * addOnLongClickListener; position is the row's layout position. Declared in Java so that Kotlin
 * callers may take the view as View or View?.
 */
public interface MoreClickListener {

    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
