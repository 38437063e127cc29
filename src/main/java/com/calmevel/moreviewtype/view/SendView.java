/*
 * A 180 dp high, screen-wide button bar holding a back area and a select area. It stays hidden
 * until startAnim() makes it visible and slides the two areas 360 px apart in 250 ms. stopAnim()
 * runs the reverse slide back to 0 and sets the bar to GONE in the same call. Callers reach the
 * two areas through the public fields to attach handlers.
 */
package com.calmevel.moreviewtype.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.moreviewtype.R;

public class SendView extends RelativeLayout {

    public RelativeLayout backLayout,
            selectLayout;

    public SendView(Context context) {
        super(context);
        init(context);
    }

    public SendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Width is the screen's pixel width and height is dp2px(180). The same params object is
        // applied both to this view and to the inflated child.
        LayoutParams params = new LayoutParams(DisplayMetricsTools.INSTANCE.getWidthPixels(), DisplayMetricsTools.INSTANCE.dp2px(180));
        setLayoutParams(params);
        //布局
        RelativeLayout btnLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_view_send_btn, null, false);
        btnLayout.setLayoutParams(params);
        backLayout = btnLayout.findViewById(R.id.return_layout);
        selectLayout = btnLayout.findViewById(R.id.select_layout);
        addView(btnLayout);
        // The bar starts hidden; only startAnim() makes it visible.
        setVisibility(GONE);
    }

    //开始动画
    public void startAnim() {
        this.setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        // translationX is in pixels. The back area moves from 0 to -360, which is left, while the
        // select area moves from 0 to +360, which is right.
        ObjectAnimator backAnim = ObjectAnimator.ofFloat(backLayout, "translationX", 0, -360);
        ObjectAnimator selectAnim = ObjectAnimator.ofFloat(selectLayout, "translationX", 0, 360);
        animatorSet.playTogether(backAnim, selectAnim);
        animatorSet.setDuration(250);//动画时间
        animatorSet.start();
    }

    //结束动画
    public void stopAnim() {
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        // The reverse run starts from the fully opened offsets of -360 and 360 and returns both
        // areas to 0, so the next startAnim() begins from rest.
        ObjectAnimator backAnim = ObjectAnimator.ofFloat(backLayout, "translationX", -360, 0);
        ObjectAnimator selectAnim = ObjectAnimator.ofFloat(selectLayout, "translationX", 360, 0);
        animatorSet.playTogether(backAnim, selectAnim);
        animatorSet.setDuration(250);//动画时间
        animatorSet.start();
        // Visibility becomes GONE right after the animators start, in the same call.
        SendView.this.setVisibility(GONE);
    }

}
