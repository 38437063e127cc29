/*
 * Inflates its title and dot from a layout into itself once, at construction. Three setters then
 * change only the title text, the title colour and the dot's visibility.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calmevel.moreviewtype.R;

/**
 * A tab of MyCustomTabLayout: its title, coloured while the tab is selected, and a dot telling of
 * something new.
 */
public class TabView extends FrameLayout {

    private MyTextView title;
    private View dot;

    public TabView(Context context) {
        super(context);
        init(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true makes this FrameLayout the parent of the inflated views, so the
        // lookups below find them among its children.
        LayoutInflater.from(context).inflate(R.layout.widget_view_tab, this, true);
        title = findViewById(R.id.tab_title);
        dot = findViewById(R.id.tab_dot);
    }

    public void setTabTitle(String text) {
        title.setText(text);
    }

    public void showSelected(boolean select) {
        // The colour comes from the focus resource when selected and the gray resource otherwise.
        title.setTextColor(getResources().getColor(select ? R.color.focus : R.color.gray));
    }

    public void showDot(boolean show) {
        // GONE, so a hidden dot takes no layout space in the tab.
        dot.setVisibility(show ? VISIBLE : GONE);
    }
}
