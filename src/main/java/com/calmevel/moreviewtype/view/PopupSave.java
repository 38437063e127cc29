/*
 * A bottom-anchored dialog with a single save area, whose click listener is supplied directly by
 * the caller. Unlike the other popups, no internal handler wraps that listener, so clicking save
 * does not close the dialog by itself. The caller must call dismiss(), or the user can touch
 * outside the dialog.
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

public class PopupSave {

    private Dialog dialog;

    public PopupSave(Activity activity, View.OnClickListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.popupwindow_save, null);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        view.findViewById(R.id.save_layout).setOnClickListener(listener);
    }

    public void show() {
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Uses the full screen width with bottom gravity, the same as the other popups, so the
        // save area spans the bottom edge.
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
