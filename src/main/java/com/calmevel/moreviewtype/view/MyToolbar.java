/*
 * Toolbar built from one inflated layout: a left icon slot, a middle that shows a title or a tab
 * strip, and a right slot holding either an icon or text. The constructors inflate the layout and
 * keep the child views; setConfig picks title or tab mode and hides both side slots, so
 * setLeftIcon and setRightIcon, which show them again, have to come after it.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.moreviewtype.R;

/**
 * 自定义toolbar
 */

public class MyToolbar extends FrameLayout{

    /**
     * The two values setConfig recognises; any other string shows both title and tabs.
     */
    public static final String CONFIG_TAB = "tab";
    public static final String CONFIG_TITLE = "title";

    private ImageView leftIcon;
    private ImageView rightIcon;
    private MyCustomTabLayout tabLayout;
    private MyTextView tabTitle;
    private MyTextView rightText;
    private FrameLayout tabFrameLayout;
    private FrameLayout leftLayout;
    private FrameLayout rightLayout;

    private Context context;
    public MyToolbar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MyToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyToolbar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        // Inflated with attachToRoot false and then added by hand, so the RelativeLayout is
        // returned for the lookups below.
        RelativeLayout r = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_view_my_toolbar, this, false);
        leftIcon = r.findViewById(R.id.toolbar_left_icon);
        rightIcon = r.findViewById(R.id.toolbar_right_icon);
        tabLayout = r.findViewById(R.id.toolbar_tabLayout);
        tabTitle = r.findViewById(R.id.toolbar_title);
        rightText = r.findViewById(R.id.toolbar_right_text);
        tabFrameLayout = r.findViewById(R.id.tab_layout);
        leftLayout = r.findViewById(R.id.left_layout);
        rightLayout = r.findViewById(R.id.right_layout);
        addView(r);
    }

    /**
     * config must not be null, since a switch on a null String throws NullPointerException.
     */
    public void setConfig(String config){
        // INVISIBLE rather than GONE, so both side slots keep their layout space.
        leftLayout.setVisibility(INVISIBLE);
        rightLayout.setVisibility(INVISIBLE);
        switch (config){
            case CONFIG_TITLE:
                tabTitle.setVisibility(VISIBLE);
                tabFrameLayout.setVisibility(GONE);
                break;
            case CONFIG_TAB:
                tabFrameLayout.setVisibility(VISIBLE);
                tabTitle.setVisibility(GONE);
                break;
            default:
                tabFrameLayout.setVisibility(VISIBLE);
                tabTitle.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * A value StringUtils reports as empty leaves the current title unchanged.
     */
    public void setTitle(String t){
        if (!StringUtils.INSTANCE.isEmpty(t)){
            tabTitle.setText(t);
        }
    }

    /**
     * resId must be a string resource, or getString throws Resources.NotFoundException.
     */
    public void setTitle(int resId){
        String res = context.getResources().getString(resId);
        if (!StringUtils.INSTANCE.isEmpty(res)){
            tabTitle.setText(res);
        }
    }

    public MyTextView getTabTitle(){
        return tabTitle;
    }

    /**
     * res is a drawable resource and color a color resource id; the tinted drawable becomes the
     * icon's background, and the listener goes on the whole left slot, not only the icon.
     */
    public void setLeftIcon(int res, int color, OnClickListener listener){
        Drawable drawable = getResources().getDrawable(res);
        drawable.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        leftIcon.setBackgroundDrawable(drawable);
        leftLayout.setOnClickListener(listener);
        leftLayout.setVisibility(VISIBLE);
    }

    public void setRightIcon(int res, int color, OnClickListener listener){
        Drawable drawable = getResources().getDrawable(res);
        drawable.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        rightIcon.setBackgroundDrawable(drawable);
        rightLayout.setOnClickListener(listener);
        // Icon and text share the right slot, so showing the icon hides the text.
        rightIcon.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
        rightLayout.setVisibility(VISIBLE);
    }

    /**
     * Unlike setRightIcon, this leaves rightLayout's visibility unchanged and puts the listener on
     * the text view itself.
     */
    public void setRightText(String text, int color, OnClickListener listener){
        rightText.setText(text);
        rightText.setTextColor(getResources().getColor(color));
        rightText.setOnClickListener(listener);
        rightIcon.setVisibility(GONE);
        rightText.setVisibility(VISIBLE);
    }

    public ImageView getRightIcon(){
        return rightIcon;
    }

    public MyCustomTabLayout getTabLayout(){
        return tabLayout;
    }
}
