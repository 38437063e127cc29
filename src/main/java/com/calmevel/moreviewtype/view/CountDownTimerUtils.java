/*
 * Countdown for a resend-code text button. While it runs, each tick disables and grays the view
 * and shows the remaining seconds with the first two characters in the given color; when it ends
 * it restores the resend text, clickability and the color. The color argument is a color resource
 * id resolved through getResources().getColor, not a color value.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.calmevel.moreviewtype.MoreViewType;
import com.calmevel.moreviewtype.R;

public class CountDownTimerUtils extends CountDownTimer {
    private MyTextView mTextView;
    private Context context;
    /**
     * A color resource id, not an ARGB value.
     */
    private int color;

    public CountDownTimerUtils(MyTextView textView, long millisInFuture, long countDownInterval,int color) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.color = color;
        context = textView.getContext();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Every tick re-applies the disabled gray state. onFinish restores clickability and
        // color.
        mTextView.setClickable(false); // 设置不能点击
        mTextView.setTextColor(context.getResources().getColor(R.color.gray));
        // Seconds are floored: 59,999 ms left shows 59.
        mTextView.setText(String.format(context.getString(R.string.get_auth_code_again_time), millisUntilFinished / 1000));
        // The span is rebuilt from the formatted plain text, which must be at least two characters
        // long or setSpan throws.
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());  //获取按钮上的文字
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(color));
        /**
         * public void setSpan(Object what, int start, int end, int flags) {
         * 主要是start跟end，start是起始位置,无论中英文，都算一个。
         * 从0开始计算起。end是结束位置，所以处理的文字，包含开始位置，但不包含结束位置。
         */
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//将倒计时的时间设置为指定颜色
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {//计时完毕时触发
        mTextView.setText(context.getString(R.string.get_auth_code_again));
        mTextView.setClickable(true);//重新获得点击
        // Resolves the color through MoreViewType.context rather than the view's stored context.
        mTextView.setTextColor(MoreViewType.context.getResources().getColor(color));
    }


}
