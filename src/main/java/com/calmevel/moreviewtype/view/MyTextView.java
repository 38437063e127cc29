/*
 * Subclasses AppCompatTextView with no behaviour of its own. Its three constructors pass their
 * arguments straight to the matching superclass constructors, so it can be made in code or
 * inflated from layouts.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The text view the app's layouts and rows use.
 */
public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
