/*
 * Shows a banner row followed by paged recommended topics in a swipe-refresh list. firstRequest
 * clears the adapter, resets paging and starts requestBanner. The banner call's onFinish, not its
 * success branch, calls requestPopularDiscussed(1), so topics are requested even when no banners
 * are returned. Later pages come from RecommendFragmentLoadMoreListener, which reads isLoadMore
 * and nextPage. The banner view type is paused and resumed along with the fragment.
 */
package com.calmevel.yunying.ui.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calmevel.morecore.model.Footer
import com.calmevel.morecore.model.Topic
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.BannerRequest
import com.calmevel.morecore.network.request.TopicsRequest
import com.calmevel.morecore.network.response.BannerResponse
import com.calmevel.morecore.network.response.TopicsResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.moreviewtype.card.BannerViewType
import com.calmevel.moreviewtype.card.TopicViewType
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout
import com.calmevel.yunying.R
import com.calmevel.yunying.controller.BaseFragment
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener

class RecommendFragment : BaseFragment() {
    /**
     * Set from meta.more after each successful topics page and reset to true by firstRequest;
     * RecommendFragmentLoadMoreListener reads it.
     */
    var isLoadMore = true
    /**
     * firstRequest resets this to 1, but the first topics call passes page 1 directly; the
     * increment in loadData then makes the listener ask for page 2.
     */
    var nextPage = 1
    private val adapter: MoreAdapter = MoreAdapter()
    /**
     * Kept as a field, unlike the topic view type, so that onPause and onResume can reach it.
     */
    private val bannerViewType: BannerViewType = BannerViewType()
    private val loadMoreListener: RecommendFragmentLoadMoreListener =
        RecommendFragmentLoadMoreListener(this)

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_recommend, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        view!!.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_recommend).setColorSchemeColors(
            context!!.resources.getColor(
                R.color.focus
            )
        )
        view.findViewById<RecyclerView>(R.id.rv_recommend).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_recommend).addOnScrollListener(loadMoreListener)
        // Swallow list touches while a refresh is running
        view.findViewById<RecyclerView>(R.id.rv_recommend).setOnTouchListener { _, _ ->
            view.findViewById<KoalaSwipeRefreshLayout>(
                R.id.sr_recommend
            ).isRefreshing
        }
        view.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_recommend).setOnRefreshListener {
            firstRequest()
        }

        adapter.userSoleRegister()
        adapter.register(bannerViewType)
        adapter.register(buildTopicViewType())
        adapter.firstShowAnim(true)
        adapter.attachTo(view.findViewById(R.id.rv_recommend))

        // The initial load isn't a pull gesture, so the spinner is started here; loadData or the
        // error branch stops it.
        view.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_recommend).isRefreshing = true
        firstRequest()
    }

    /**
     * Public. Each call clears banners and topics alike, so the banners are requested again on
     * every refresh.
     */
    fun firstRequest() {
        adapter.removeAllData()

        nextPage = 1
        isLoadMore = true
        requestBanner()
    }

    override fun onPause() {
        super.onPause()
        bannerViewType.pause()
    }

    override fun onResume() {
        super.onResume()
        bannerViewType.resume()
    }

    private fun loadData(result: TopicsResponse) {
        // meta!! throws if the response has no meta; nextPage goes up only here, after a
        // successful page.
        isLoadMore = result.meta!!.more
        nextPage++

        removeFooter()
        adapter.loadData(result.topics)

        // Ends both the initial spinner and a pull-to-refresh, while the fragment still has its view.
        view?.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_recommend)?.isRefreshing = false
    }

    private fun removeFooter() {
        if (adapter.itemCount > 0) {
            // Only the last item is checked, and only when the list isn't empty.
            val any = adapter.getData(adapter.itemCount - 1)
            if (any is Footer) {
                adapter.removeData(any)
            }
        }
    }

    private fun buildTopicViewType(): TopicViewType {
        val viewType = TopicViewType()
        viewType.setMoreClickListener(object : MoreClickListener {
            override fun onItemClick(view: View, position: Int) {
                val topic: Topic = view.tag as Topic
                val intent = Intent()
                intent.setClass(context!!, TopicDetailActivity::class.java)
                intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, topic.board.name)
                intent.putExtra(Constants.INTENT_TOPIC_ID, topic.id)
                // The thumbnail extra depends on attachment_url, but the value sent is
                // share_thumb.
                if (!StringUtils.isEmpty(topic.attachment_url)) {
                    intent.putExtra(Constants.INTENT_TOPIC_THUMB, topic.share_thumb)
                }
                startActivity(intent)
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                // Returning false leaves the long press unconsumed.
                return false
            }
        })
        return viewType
    }

    // Loads the banners first; the recommended topics follow once that request is done
    private fun requestBanner() {
        val request = BannerRequest("home")
        request.addParams("count", "10")

        RequestLogic.Builder()
            .setTaskId("banners")
            .setRequest(request).setListener(object : KoalaTaskListener<BannerResponse>() {
                override fun onResponse(result: BannerResponse) {
                    // banners!! throws if the list is null. A non-OK or empty banner response adds
                    // nothing and shows no error.
                    if (result.respCode == NetworkConstants.OK && !result.banners!!.isEmpty()) {
                        // The whole BannerResponse, not its banner list, is passed to the adapter
                        // as the item.
                        adapter.loadData(result)
                    }
                }

                override fun onFinish() {
                    // Always page 1 here; later pages come through the load-more listener using
                    // nextPage.
                    requestPopularDiscussed(1)
                }
            }).build().execute()
    }

    fun requestPopularDiscussed(page: Int) {
        val request = TopicsRequest()
        request.addParams("type", "recommended")
        request.addParams("page", Integer.toString(page))
        request.addParams("per_page", "10")

        RequestLogic.Builder()
            .setTaskId("popular_discussed")
            .setRequest(request).setListener(object
                : KoalaTaskListener<TopicsResponse>() {
                override fun onResponse(result: TopicsResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        loadData(result)
                    } else {
                        view?.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_recommend)?.isRefreshing = false
                        val code = result.respError.code
                        ErrorInfo.showError(code)
                    }
                }
            }).build().execute()
    }
}
