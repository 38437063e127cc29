package com.calmevel.yunying.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calmevel.yunying.R
import com.calmevel.yunying.controller.BaseFragment

/**
 * Loading cover over the topic screen, removed once the topic body has loaded.
 */
class PlaceholderFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_placeholder, container, false)
    }
}
