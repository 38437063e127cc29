package com.calmevel.yunying.ui.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calmevel.moreviewtype.view.MyToolbar
import com.calmevel.yunying.R
import com.calmevel.yunying.controller.BaseFragment
import com.calmevel.yunying.controller.BaseHomeActivity
import com.calmevel.yunying.function.search.SearchActivity
import com.calmevel.yunying.function.search.SoleFragmentPagerAdapter

/**
 * Home tab: the recommended and the latest topics in a pager, with their tabs in the host's
 * toolbar.
 */
class HomeFragment : BaseFragment() {

    private lateinit var viewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        viewPager = view.findViewById(R.id.home_viewPager)
        // The order must match the TAG_HOME titles: 0 recommend, 1 latest.
        val fragmentList = listOf<BaseFragment>(RecommendFragment(), NewFragment())
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = SoleFragmentPagerAdapter(childFragmentManager, fragmentList, SoleFragmentPagerAdapter.TAG_HOME)
        initToolbar()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The host's toolbar is shared by the tabs, so it is set again each time this tab shows.
        if (!hidden) {
            initToolbar()
        }
    }

    private fun initToolbar() {
        val toolbar = (activity as BaseHomeActivity).myToolbar
        toolbar.setConfig(MyToolbar.CONFIG_TAB)
        toolbar.tabLayout.setViewPager(viewPager)
        toolbar.setRightIcon(R.mipmap.icon_search, R.color.black, View.OnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        })
    }
}
