/*
 * A bottom-anchored share dialog for one TopicDetailResponse, with options for WeChat friend,
 * WeChat moments, Weibo, more, and copy link. The constructor wires one shared click handler to
 * all five option views. It then hides the WeChat options when getWxAPPId() is empty and the Weibo
 * option when getWbAPPId() is empty. show(bean) tags each option view with the item. The handler
 * reads the tag back, calls the matching listener method and dismisses, so clicks only carry an
 * item after show() has run.
 */
package com.calmevel.moreviewtype.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calmevel.morecore.network.response.TopicDetailResponse;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morefun.MoreFun;
import com.calmevel.moreviewtype.R;

public class PopupShareView {

    private OnPopShareClickListener listener;
    private LinearLayout layout_share_wx_friend,
            layout_share_wx_moment,
            layout_share_wb,
            layout_share_more,
            layout_copy_link;
    private Dialog dialog;

    public interface OnPopShareClickListener {
        void onWechatFriendClick(TopicDetailResponse bean);

        void onWechatMomentsClick(TopicDetailResponse bean);

        void onWeiboClick(TopicDetailResponse bean);

        void onMoreClick(TopicDetailResponse bean);

        void onCopyClick(TopicDetailResponse bean);
    }


    public PopupShareView(Activity activity, OnPopShareClickListener listener) {
        this.listener = listener;
        View view = activity.getLayoutInflater().inflate(R.layout.popupwindow_share_view, null);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the clicked view's tag and is null until show() has tagged
                // the views.
                TopicDetailResponse bean = (TopicDetailResponse) v.getTag(R.id.icc_rv_click_id);
                if (PopupShareView.this.listener != null) {
                    int id = v.getId();
                    if (id == R.id.layout_share_wx_friend) {
                        PopupShareView.this.listener.onWechatFriendClick(bean);
                    } else if (id == R.id.layout_share_wx_moment) {
                        PopupShareView.this.listener.onWechatMomentsClick(bean);
                    } else if (id == R.id.layout_share_wb) {
                        PopupShareView.this.listener.onWeiboClick(bean);
                    } else if (id == R.id.layout_share_more) {
                        PopupShareView.this.listener.onMoreClick(bean);
                    } else if (id == R.id.layout_copy_link) {
                        PopupShareView.this.listener.onCopyClick(bean);
                    }
                }
                // The dialog closes after any option, including when no listener is set.
                dismiss();
            }
        };
        layout_share_wx_friend = view.findViewById(R.id.layout_share_wx_friend);
        layout_share_wx_friend.setOnClickListener(onClickListener);
        layout_share_wx_moment = view.findViewById(R.id.layout_share_wx_moment);
        layout_share_wx_moment.setOnClickListener(onClickListener);
        layout_share_wb = view.findViewById(R.id.layout_share_wb);
        layout_share_wb.setOnClickListener(onClickListener);
        layout_share_more = view.findViewById(R.id.layout_share_more);
        layout_share_more.setOnClickListener(onClickListener);
        layout_copy_link = view.findViewById(R.id.layout_copy_link);
        layout_copy_link.setOnClickListener(onClickListener);
        // If reading the app ids throws, the stack trace is printed and all five options stay
        // visible.
        try {
            String wxAppId = MoreFun.INSTANCE.getWxAPPId();
            String wbAppId = MoreFun.INSTANCE.getWbAPPId();
            // Both WeChat options depend on the single WeChat id, so one empty id hides two rows.
            if (StringUtils.INSTANCE.isEmpty(wxAppId)) {
                layout_share_wx_friend.setVisibility(View.GONE);
                layout_share_wx_moment.setVisibility(View.GONE);
            }
            // Weibo is checked separately, so either platform can be hidden on its own.
            if (StringUtils.INSTANCE.isEmpty(wbAppId)) {
                layout_share_wb.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(TopicDetailResponse bean) {
        // Every option gets the same bean, and each call overwrites the previous one, so reusing
        // the popup reports the item from the latest show().
        layout_share_wx_friend.setTag(R.id.icc_rv_click_id, bean);
        layout_share_wx_moment.setTag(R.id.icc_rv_click_id, bean);
        layout_share_wb.setTag(R.id.icc_rv_click_id, bean);
        layout_share_more.setTag(R.id.icc_rv_click_id, bean);
        layout_copy_link.setTag(R.id.icc_rv_click_id, bean);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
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
