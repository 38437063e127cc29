/*
 * A bottom-anchored action dialog for a single Replies item, offering reply, copy, report and, for
 * the host only, delete. show(bean, isHost) stores the item as a tag on each action view, and the
 * shared click handler reads it back from the clicked view. Because of this, clicks only carry an
 * item after show() has run at least once. The handler forwards the item to the listener method
 * that matches the clicked view's id and then dismisses the dialog. One instance can be reused,
 * since each show() re-tags the views and resets the delete visibility.
 */
package com.calmevel.moreviewtype.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calmevel.morecore.model.Replies;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.moreviewtype.R;

public class PopupReply {

    private OnPopReplyClickListener listener;
    private Dialog dialog;
    private View reply,
            copy,
            report,
            delete;

    public interface OnPopReplyClickListener {

        void onReplyClick(Replies replies);

        void onCopyClick(Replies replies);

        void onReportClick(Replies replies);

        void onDeleteClick(Replies replies);
    }

    public PopupReply(Activity activity, OnPopReplyClickListener listener) {
        this.listener = listener;
        View view = activity.getLayoutInflater().inflate(R.layout.popupwindow_reply, null);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item comes from the clicked view's tag under icc_rv_click_id. It is null if
                // show() has not yet tagged the views.
                Replies bean = (Replies) v.getTag(R.id.icc_rv_click_id);
                if (PopupReply.this.listener != null) {
                    int id = v.getId();
                    if (id == R.id.popupwindow_reply) {
                        PopupReply.this.listener.onReplyClick(bean);
                    } else if (id == R.id.popupwindow_copy) {
                        PopupReply.this.listener.onCopyClick(bean);
                    } else if (id == R.id.popupwindow_report) {
                        PopupReply.this.listener.onReportClick(bean);
                    } else if (id == R.id.popupwindow_delete) {
                        PopupReply.this.listener.onDeleteClick(bean);
                    }
                }
                // The dialog dismisses after every click, whether or not a listener is set.
                dismiss();
            }
        };
        reply = view.findViewById(R.id.popupwindow_reply);
        reply.setOnClickListener(onClickListener);
        copy = view.findViewById(R.id.popupwindow_copy);
        copy.setOnClickListener(onClickListener);
        report = view.findViewById(R.id.popupwindow_report);
        report.setOnClickListener(onClickListener);
        delete = view.findViewById(R.id.popupwindow_delete);
        delete.setOnClickListener(onClickListener);
    }

    public void show(Replies bean, boolean isHost) {
        // All four views get the same bean, and each show() overwrites it, so a reused popup
        // always reports the most recently shown item.
        reply.setTag(R.id.icc_rv_click_id, bean);
        copy.setTag(R.id.icc_rv_click_id, bean);
        report.setTag(R.id.icc_rv_click_id, bean);
        delete.setTag(R.id.icc_rv_click_id, bean);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = DisplayMetricsTools.INSTANCE.getWidthPixels();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.PopWindowAnim); // 添加动画
        mWindow.setAttributes(lp);
        // Delete is set on every show, so a popup reused for host and non-host items never keeps a
        // stale state. GONE also removes the row's space from the layout.
        if (isHost) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


}
