/*
 * Puts the notification and private-letter pages in a ViewPager and binds their tabs to the host
 * activity's shared MyToolbar. onCreateView builds the pager, then initToolbar switches the
 * toolbar to tab mode and points its tab layout at this pager; onHiddenChanged repeats that each
 * time the tab shows again.
 */
package com.calmevel.yunying.ui.message

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calmevel.moreviewtype.view.MyToolbar
import com.calmevel.yunying.R
import com.calmevel.yunying.controller.BaseFragment
import com.calmevel.yunying.controller.BaseHomeActivity
import com.calmevel.yunying.function.search.SoleFragmentPagerAdapter

/**
 * Notify tab: notifications and private-letter conversations in a pager, with their tabs in the
 * host's toolbar.
 */
class MessageFragment : BaseFragment() {

    private lateinit var viewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_message, container, false)
        viewPager = view.findViewById(R.id.message_viewPager)
        // The order must match the TAG_MESSAGE titles: 0 inform, 1 message.
        val fragmentList = listOf<BaseFragment>(InformFragment(), ChatFragment())
        // With two pages, a limit of 2 keeps both alive, so switching tabs rebuilds neither.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = SoleFragmentPagerAdapter(childFragmentManager, fragmentList, SoleFragmentPagerAdapter.TAG_MESSAGE)
        initToolbar()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initToolbar()
        }
    }

    private fun initToolbar() {
        // The host must be a BaseHomeActivity; with a host of any other type this cast fails.
        val toolbar = (activity as BaseHomeActivity).myToolbar
        toolbar.setConfig(MyToolbar.CONFIG_TAB)
        toolbar.tabLayout.setViewPager(viewPager)
    }
}
