package com.calmevel.yunying.controller;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.yunying.R;

public class DialogPhotoSelect {
    private Dialog dialog;

    public DialogPhotoSelect(Activity activity, SelectPhotoListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.popupwindow_select_photo, null);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.take_camera: {
                        listener.cameraSelectListener();
                        break;
                    }
                    case R.id.take_photo: {
                        listener.albumSelectListener();
                        break;
                    }
                    default:
                        break;
                }
                dismiss();
            }
        };

        view.findViewById(R.id.take_camera).setOnClickListener(onClickListener);
        view.findViewById(R.id.take_photo).setOnClickListener(onClickListener);
    }

    public void show() {
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = DisplayMetricsTools.INSTANCE.getWidthPixels();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.PopWindowReply);
        mWindow.setAttributes(lp);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface SelectPhotoListener {
        public void cameraSelectListener();

        public void albumSelectListener();
    }
}
