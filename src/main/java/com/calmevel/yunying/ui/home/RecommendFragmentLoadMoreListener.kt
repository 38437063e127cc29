/*
 * Connects the list's load-more callbacks to RecommendFragment: it reports isLoadMore as whether
 * more pages exist, and 300 ms after load-more it requests the recommended topics for the
 * fragment's current nextPage.
 */
package com.calmevel.yunying.ui.home

import android.view.View
import com.calmevel.moreviewtype.OnLoadMoreListener

class RecommendFragmentLoadMoreListener(private val fragment: RecommendFragment) : OnLoadMoreListener() {

    override fun isHasMore(): Boolean {
        return fragment.isLoadMore
    }

    override fun onLoadMore(v: View) {
        v.postDelayed(object : Runnable {
            override fun run() {
                fragment.requestPopularDiscussed(fragment.nextPage)
            }
        }, 300)
    }
}
