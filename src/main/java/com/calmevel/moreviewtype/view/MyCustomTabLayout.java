/*
 * TabLayout whose tabs show TabView custom views, so titles, selected styling and a per-tab dot
 * are all drawn by TabView. setViewPager must run after the pager has a FragmentPagerAdapter; it
 * links the tabs to the pager, gives each one a TabView and installs a listener that toggles the
 * selected look. showDot only acts on tabs given a TabView by setViewPager.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 支持自定义view的tabLayout
 */

public class MyCustomTabLayout extends TabLayout {

    public MyCustomTabLayout(Context context) {
        super(context);
    }

    public MyCustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * viewPager传入
     * @param viewPager
     */
    public void setViewPager(ViewPager viewPager){
        setupWithViewPager(viewPager);
        // The adapter must be a FragmentPagerAdapter; a null adapter makes the loop below throw.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = getTabAt(i);
            if (tab != null) {
                TabView tabView = new TabView(getContext());
                // getPageTitle must not return null here, or toString throws.
                tabView.setTabTitle(adapter.getPageTitle(i).toString());
                tab.setCustomView(tabView);
                // Tab 0 starts in the selected look whatever page the pager currently shows.
                if (i == 0) {
                    tabView.showSelected(true);
                }else {
                    tabView.showSelected(false);
                }
            }
        }
        // Selection changes keep each TabView's look in step with the tab; a reselect changes
        // nothing.
        setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabView view = (TabView) tab.getCustomView();
                if (view != null){
                    view.showSelected(true);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TabView view = (TabView) tab.getCustomView();
                if (view != null){
                    view.showSelected(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * An index out of range makes getTabAt return null, so nothing happens; a tab whose custom
     * view is not a TabView throws on the cast.
     */
    public void showDot(int index,boolean isShow){
        TabLayout.Tab tab = getTabAt(index);
        if (tab != null) {
            TabView view = (TabView) tab.getCustomView();
            if (view != null){
                view.showDot(isShow);
            }
        }
    }

}
