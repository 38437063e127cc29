package com.calmevel.yunying.controller;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.R;
import com.calmevel.yunying.function.publishtopic.PublishBoardContentActivity;

public abstract class BaseFragment extends Fragment {

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        if (intent.getComponent() != null && PublishBoardContentActivity.class.getName().equals(intent.getComponent().getClassName())) {
            getActivity().overridePendingTransition(R.anim.start_slide_in_bottom, 0);
        } else {
            getActivity().overridePendingTransition(R.anim.start_slide_in_right, android.R.anim.fade_out);
        }
    }

    /**
     * 设置menu点击事件
     *
     * @param toolbar
     * @param menuId
     * @param onMenuItemClickListener
     */
    protected void setMenu(SoleToolbar toolbar, int menuId, Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        toolbar.inflateMenu(menuId);
    }

    /**
     * The fragment's view; throws while it has none.
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view.");
        }
        return view;
    }

}
