package com.calmevel.moreviewtype

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.calmevel.morecore.model.Footer
import com.mellarix.library.MoreAdapter

/**
 * Asks for the next page when the list has been scrolled to its last row and isHasMore() says
 * there is one: a Footer row (the loading row) is added to the MoreAdapter and onLoadMore is
 * called with the RecyclerView. While the last row is that Footer, a page is on its way and
 * nothing more is asked; the screen removes the Footer when the page arrives.
 */
abstract class OnLoadMoreListener : RecyclerView.OnScrollListener() {

    /**
     * True from the moment the Footer is shown for a page that was asked for.
     */
    @JvmField
    var isShowFooter: Boolean = false

    /**
     * True between asking the adapter for the Footer and its arrival in the list.
     */
    private var footerPending = false

    abstract fun isHasMore(): Boolean

    abstract fun onLoadMore(v: View)

    open fun doOnScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }

    open fun doOnScrollStateChanged() {
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        doOnScrollStateChanged()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        doOnScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val adapter = recyclerView.adapter ?: return
        val last = adapter.itemCount - 1
        if (last < 0 || layoutManager.findLastVisibleItemPosition() != last || !isHasMore()) {
            return
        }
        if (adapter is MoreAdapter) {
            if (footerPending || adapter.getData(last) is Footer) {
                return
            }
            footerPending = true
            // Posted: the adapter may not change while the RecyclerView lays out or scrolls.
            recyclerView.post {
                footerPending = false
                adapter.loadData(Footer())
            }
        }
        isShowFooter = true
        onLoadMore(recyclerView)
    }
}
