/*
 * Wraps an inflated appcompat Toolbar inside a FrameLayout so that the title text, navigation
 * icon, menu and background can be set through one view. The navigation icon is always tinted
 * black before it is applied. Title setters ignore empty strings and keep the current title;
 * clearTitle() is the way to blank it. The imported R is the appcompat one, so this module's
 * layouts, ids, drawables and colours are referenced by their full name.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.appcompat.R;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.FrameLayout;

import com.calmevel.morecore.utils.StringUtils;

/**
 * des：单个ToolBar，实现动态设置NavigationIcon
 */
public class SoleToolbar extends FrameLayout {

    private Toolbar toolbar;
    private MyTextView title;
    private Context context;


    public SoleToolbar(Context ctx) {
        this(ctx, null);
    }


    public SoleToolbar(Context ctx, @Nullable AttributeSet attrs) {
        // The default style attribute is appcompat's toolbarStyle, which is passed on to the
        // FrameLayout constructor.
        this(ctx, attrs, R.attr.toolbarStyle);
    }

    public SoleToolbar(Context ctx, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        init(ctx);
    }

    private void init(Context ctx) {
        this.context = ctx;
        // The toolbar is inflated without a parent, so the MATCH_PARENT params below are what make
        // it fill this frame.
        toolbar = (Toolbar) LayoutInflater.from(context).inflate(com.calmevel.moreviewtype.R.layout.widget_view_sole_toolbar, null, false);
        title = toolbar.findViewById(com.calmevel.moreviewtype.R.id.toolbar_title);
        addView(toolbar);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        toolbar.setLayoutParams(params);
        setBackgroundDrawable(getResources().getDrawable(com.calmevel.moreviewtype.R.drawable.widget_view_sole_toolbar_bg));
    }


    public void setTitle(String t) {
        // An empty string leaves the current title unchanged instead of blanking it.
        if (!StringUtils.INSTANCE.isEmpty(t)) {
            title.setText(t);
        }
    }

    public void setTitle(int res) {
        // The resource is resolved first, and the string then goes through the same empty check as
        // setTitle(String).
        String t = context.getResources().getString(res);
        if (!StringUtils.INSTANCE.isEmpty(t)) {
            title.setText(t);
        }
    }

    public void clearTitle() {
        title.setText("");
    }

    public void setNavigationIcon(int res) {
        Drawable drawable = getResources().getDrawable(res);
        // The drawable is tinted black with SRC_ATOP before the toolbar receives it, whatever
        // colour the resource has.
        drawable.setColorFilter(getResources().getColor(com.calmevel.moreviewtype.R.color.black), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener l) {
        toolbar.setOnMenuItemClickListener(l);
    }

    public void inflateMenu(int res) {
        toolbar.inflateMenu(res);
    }

    public Menu getMenu() {
        return toolbar.getMenu();
    }

    //清除背景滑动效果
    public void clearBottomSlide() {
        // Swaps the default background for the empty variant.
        setBackgroundDrawable(getResources().getDrawable(com.calmevel.moreviewtype.R.drawable.widget_view_sole_toolbar_empty_bg));
    }

    public void clearBackground() {
        // The background is cleared to null first and then set to the transparent toolbar
        // drawable.
        setBackgroundDrawable( null );
        setBackgroundDrawable(getResources().getDrawable(com.calmevel.moreviewtype.R.drawable.widget_view_my_toolbar_tran_bg));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

}
