package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calmevel.moreviewtype.R;

/**
 * Floating bar of the topic screen with a back button and a more button; the screen sets their
 * click listeners and shows the bar.
 */
public class FloatView extends FrameLayout {

    public View backLayout,
            moreLayout;

    public FloatView(Context context) {
        super(context);
        init(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_view_float, this, true);
        backLayout = findViewById(R.id.back_layout);
        moreLayout = findViewById(R.id.more_layout);
    }
}
