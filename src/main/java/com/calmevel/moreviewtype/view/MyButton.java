/*
 * Subclasses AppCompatButton without adding any behaviour. Each of its three constructors passes
 * its arguments unchanged to the matching superclass constructor, so it can be built in code or
 * inflated from XML.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The button the app's layouts use.
 */
public class MyButton extends AppCompatButton {

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
