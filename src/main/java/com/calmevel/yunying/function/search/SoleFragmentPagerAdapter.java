/*
 * Backs a ViewPager with a fragment list passed in by the caller, and names each tab according to
 * a tag string set in the constructor. The tags TAG_HOME, TAG_SEARCH, TAG_MESSAGE and TAG_LANDING
 * each give titles for positions 0 and 1 from string resources read through the application
 * object. Every other combination of tag and position returns null.
 */
package com.calmevel.yunying.function.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calmevel.yunying.MainApplication;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.BaseFragment;

import java.util.List;

public class SoleFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept by reference, and getItem returns its elements directly by
     * position.
     */
    private List<BaseFragment> fragmentList;
    private String tag;
    public static final String TAG_HOME = "tag_home";
    public static final String TAG_SEARCH = "tag_search";
    public static final String TAG_MESSAGE = "tag_message";
    public static final String TAG_LANDING = "tag_landing";

    public SoleFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> list, String tag) {
        super(fm);
        this.fragmentList = list;
        this.tag = tag;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // When no list was given, the pager shows zero pages instead of failing.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Calling equals on tag requires a non-null tag. For example, TAG_HOME at position 0
        // yields the recommend string and at position 1 the latest string, while position 2 falls
        // through every branch to null.
        if (tag.equals(TAG_SEARCH)) {
            switch (position) {
                case 0:
                    return MainApplication.getApp().getString(R.string.search_topic_title);
                case 1:
                    return MainApplication.getApp().getString(R.string.search_user_title);
            }
        } else if (tag.equals(TAG_MESSAGE)) {
            switch (position) {
                case 0:
                    return MainApplication.getApp().getString(R.string.inform_title);
                case 1:
                    return MainApplication.getApp().getString(R.string.message_title);
            }
        } else if (tag.equals(TAG_LANDING)) {
            switch (position) {
                case 0:
                    return MainApplication.getApp().getString(R.string.search_space_title);
                case 1:
                    return MainApplication.getApp().getString(R.string.search_topic_title);
            }
        } else if (tag.equals(TAG_HOME)) {
            switch (position) {
                case 0:
                    return MainApplication.getApp().getString(R.string.recommend);
                case 1:
                    return MainApplication.getApp().getString(R.string.latest);
            }
        }
        return null;
    }
}
