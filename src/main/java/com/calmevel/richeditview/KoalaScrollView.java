/*
 * A NestedScrollView with no added behaviour: each of its three constructors forwards to the
 * matching superclass constructor, so it can be built from code or from XML layouts.
 */
package com.calmevel.richeditview;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class KoalaScrollView extends NestedScrollView {

    public KoalaScrollView(Context context) {
        super(context);
    }

    public KoalaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KoalaScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
