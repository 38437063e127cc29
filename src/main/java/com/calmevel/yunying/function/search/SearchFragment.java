/*
 * Builds the search screen by inflating a layout that holds a tab strip and a pager. The pager is
 * filled with a topic-search page and a user-search page through SoleFragmentPagerAdapter, and the
 * tabs are bound to it. Both views must be looked up before initTabView runs, because it uses both
 * of them.
 */
package com.calmevel.yunying.function.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_search, container, false);
        viewPager = root.findViewById(R.id.search_viewPager);
        tabLayout = root.findViewById(R.id.search_tabLayout);
        initTabView();
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void initTabView() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new SearchTopicFragment());
        fragmentList.add(new SearchUserFragment());

        // There are only two pages, so a limit of 2 keeps both pages' views alive and neither is
        // rebuilt when the other is shown.
        viewPager.setOffscreenPageLimit(2);
        // TAG_SEARCH makes the adapter title the tabs topic search, then user search, which
        // matches the order of the list above.
        viewPager.setAdapter(new SoleFragmentPagerAdapter(getChildFragmentManager(), fragmentList, SoleFragmentPagerAdapter.TAG_SEARCH));
        tabLayout.setupWithViewPager(viewPager);
    }


}
