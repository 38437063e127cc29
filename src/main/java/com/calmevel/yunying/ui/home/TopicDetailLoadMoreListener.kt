/*
 * Pages topic replies for TopicDetailActivity, reporting whether more exist through its isLoadMore
 * flag.
 */
package com.calmevel.yunying.ui.home

import android.view.View

import com.calmevel.moreviewtype.OnLoadMoreListener

class TopicDetailLoadMoreListener(private val activity: TopicDetailActivity) : OnLoadMoreListener() {
    override fun isHasMore(): Boolean {
        return activity.isLoadMore
    }

    override fun onLoadMore(v: View) {
        // afterId is read when the delayed call runs, 300 ms later, not at the moment it is
        // posted.
        v.postDelayed({ activity.loadReplies(activity.afterId) }, 300)
    }
}
