/*
 * Text view that draws its own text, centered, at an adjustable opacity. onDraw does not call the
 * superclass, so only this single line of text is drawn. mAlpha starts at 0, so the text is fully
 * transparent until setmAlpha is called.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyLandTitle extends AppCompatTextView {

    private Paint mPaint;
    private Rect mTextBound = new Rect();
    private float mAlpha;

    /**
     * Opacity is offset plus 0.2, capped at 1.0: offset 0.5 gives 0.7, so paint alpha 178. Only an
     * exact 0 result is raised to 0.2.
     */
    public void setmAlpha(float offset) {
        float v = offset + 0.2f;
        if (v > 1.0f) {
            v = 1.0f;
        }
        this.mAlpha = v == 0.0f ? 0.2f : v;
        invalidate();
    }

    public MyLandTitle(Context context) {
        super(context);
    }

    public MyLandTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLandTitle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint = getPaint();
        mPaint.setAlpha((int) (mAlpha*255));
        String mTipText =getText().toString();
        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);
        // Centers the measured text bounds in the view; y is the baseline, set half the text
        // height below the middle, with integer division on every term.
        canvas.drawText(mTipText,
                getMeasuredWidth() / 2 - mTextBound.width() / 2,
                getMeasuredHeight() / 2 + mTextBound.height() / 2, mPaint);
    }
}
