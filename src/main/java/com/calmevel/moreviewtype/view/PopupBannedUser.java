/*
 * A bottom-anchored dialog that lets the user pick one of four ban durations and reports the
 * chosen expiry to a listener. The constructor inflates the layout and attaches one shared click
 * handler to all four option views. The handler turns the choice into an absolute expiry time in
 * seconds, passes it to the listener, and then closes the dialog. show() stretches the window to
 * the screen width and pins it to the bottom before displaying it.
 */
package com.calmevel.moreviewtype.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.moreviewtype.R;

public class PopupBannedUser {

    private OnPopClickListener listener;
    private Dialog dialog;
    private View one_hour,
            one_day,
            seven_day,
            forever;
    /**
     * Holds the click time in whole seconds; each click overwrites it before the offset is added.
     */
    private float current;

    public interface OnPopClickListener {

        void banTime(float time, boolean b);
    }

    public PopupBannedUser(Activity activity, OnPopClickListener listener) {
        this.listener = listener;
        View view = activity.getLayoutInflater().inflate(R.layout.popupwindow_banned_user, null);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PopupBannedUser.this.listener != null) {
                    // Dividing the millisecond clock by 1000 with long division drops the
                    // fraction, so the result is whole seconds since the epoch.
                    current = (System.currentTimeMillis() / 1000);
                    int id = v.getId();
                    if (id == R.id.banned_one_hour) {
                        // The offsets are in seconds: 3600 is one hour, 86400 is 24 × 3600, and
                        // 604800 is 7 × 86400.
                        PopupBannedUser.this.listener.banTime(current + 3600, true);
                    } else if (id == R.id.banned_one_day) {
                        PopupBannedUser.this.listener.banTime(current + 86400, true);
                    } else if (id == R.id.banned_seven_day) {
                        PopupBannedUser.this.listener.banTime(current + 604800, true);
                    } else if (id == R.id.banned_forever) {
                        // The forever option sends 0 instead of a timestamp. The boolean is true
                        // on every branch.
                        PopupBannedUser.this.listener.banTime(0, true);
                    }
                }
                // The dialog closes even when no listener is set or the id matches no option.
                dismiss();
            }
        };
        one_hour = view.findViewById(R.id.banned_one_hour);
        one_hour.setOnClickListener(onClickListener);
        one_day = view.findViewById(R.id.banned_one_day);
        one_day.setOnClickListener(onClickListener);
        seven_day = view.findViewById(R.id.banned_seven_day);
        seven_day.setOnClickListener(onClickListener);
        forever = view.findViewById(R.id.banned_forever);
        forever.setOnClickListener(onClickListener);
    }

    public void show() {
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Setting the width to the screen's pixel width, together with bottom gravity, makes the
        // dialog span the bottom edge.
        lp.width = DisplayMetricsTools.INSTANCE.getWidthPixels();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.PopWindowAnim); // 添加动画
        mWindow.setAttributes(lp);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


}
