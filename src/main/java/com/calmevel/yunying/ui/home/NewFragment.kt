/*
 * Shows a paged list of the latest topics in a swipe-refresh list and opens a topic's detail
 * screen when a row is tapped. onViewCreated wires up the list, the pull-to-refresh and the scroll
 * listener, then calls firstRequest, which clears the adapter and restarts at page 1. Each
 * successful requestLatest response goes through saveNewTopic and then loadData, which adds the
 * page and advances nextPage. isLoadMore and nextPage are shared with NewFragmentLoadMoreListener,
 * which reads them to decide whether to fetch more and which page to ask for. A TopicDeleteEvent
 * subscription takes deleted topics out of the list.
 */
package com.calmevel.yunying.ui.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.NewTopicEvent
import com.calmevel.morecore.eventbus.bus.TopicDeleteEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Footer
import com.calmevel.morecore.model.Topic
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.TopicsRequest
import com.calmevel.morecore.network.response.TopicsResponse
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.moreviewtype.card.TopicViewType
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout
import com.calmevel.yunying.R
import com.calmevel.yunying.controller.BaseFragment
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener

class NewFragment : BaseFragment() {
    /**
     * Whether the server reported another page. NewFragmentLoadMoreListener.isHasMore reads it,
     * firstRequest resets it to true, and meta.more replaces it after each successful page.
     */
    var isLoadMore = true
    /**
     * The page that the next requestLatest call asks for. It goes up only in loadData, so after a
     * failed response the next load-more asks for the same page again.
     */
    var nextPage = 1
    private val adapter: MoreAdapter = MoreAdapter()
    private val loadMoreListener: NewFragmentLoadMoreListener = NewFragmentLoadMoreListener(this)

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_new, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // topicDeleteEvent is already set here, because property initializers run when the
        // fragment is constructed, before onViewCreated.
        EventBus.getDefault().register(topicDeleteEvent)

        view!!.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_new).setColorSchemeColors(
            context!!.resources.getColor(
                R.color.focus
            )
        )
        view.findViewById<RecyclerView>(R.id.rv_new).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_new).addOnScrollListener(loadMoreListener)
        // Swallow list touches while a refresh is running
        view.findViewById<RecyclerView>(R.id.rv_new).setOnTouchListener { _, _ ->
            view.findViewById<KoalaSwipeRefreshLayout>(
                R.id.sr_new
            ).isRefreshing
        }
        view.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_new).setOnRefreshListener {
            firstRequest()
        }

        adapter.userSoleRegister()
        adapter.register(buildTopicViewType())
        adapter.firstShowAnim(true)
        adapter.attachTo(view.findViewById(R.id.rv_new))

        // The first load doesn't come from a pull gesture, so the spinner is switched on by hand;
        // loadData or the error branch switches it off.
        view.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_new).isRefreshing = true
        firstRequest()
    }

    private fun firstRequest() {
        // Clearing first makes page 1 of a refresh replace the list instead of landing after stale
        // rows and the footer.
        adapter.removeAllData()

        nextPage = 1
        isLoadMore = true
        requestLatest(nextPage)
    }

    private fun removeFooter() {
        // The size check keeps getData from being asked for index -1 on an empty list; only a
        // Footer in the last slot is removed.
        if (adapter.itemCount > 0) {
            val any: Any = adapter.getData(adapter.itemCount - 1)
            if (any is Footer) {
                adapter.removeData(any)
            }
        }
    }

    private fun buildTopicViewType(): TopicViewType {
        val topicViewType = TopicViewType()
        topicViewType.setMoreClickListener(object : MoreClickListener {
            override fun onItemClick(view: View, position: Int) {
                val topic: Topic = view.tag as Topic
                val intent = Intent()
                intent.setClass(context!!, TopicDetailActivity::class.java)
                intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, topic.board.name)
                intent.putExtra(Constants.INTENT_TOPIC_ID, topic.id)
                // The thumbnail extra is sent only when attachment_url is non-empty, although the
                // value sent is share_thumb.
                if (!StringUtils.isEmpty(topic.attachment_url)) {
                    intent.putExtra(Constants.INTENT_TOPIC_THUMB, topic.share_thumb)
                }
                startActivity(intent)
            }

            // Returning true consumes the long press without doing anything.
            override fun onItemLongClick(view: View, position: Int): Boolean {
                return true
            }
        })
        return topicViewType
    }

    private fun loadData(result: TopicsResponse) {
        // meta!! throws when the response has no meta.
        isLoadMore = result.meta!!.more
        nextPage++

        removeFooter()

        adapter.loadData(result.topics)

        // Ends both the initial spinner and a pull-to-refresh, while the fragment still has its view.
        view?.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_new)?.isRefreshing = false
    }

    // Remembers the newest topic timestamp of the first page and announces newer topics
    private fun saveNewTopic(result: TopicsResponse) {
        // For a first page nextPage is still 1 here, because requestLatest calls this before
        // loadData increments it. An empty first page leaves the stored timestamp alone.
        if (result.topics!!.isEmpty() || nextPage != 1) {
            return
        }
        val currentSpace = GlobalController.currentSpace
        if (currentSpace == null) {
            return
        }

        val newTs = result.topics!![0].ts
        val oldTs = PreferencesStore.getTopicTs(currentSpace)
        // When nothing is stored yet, as on the first load in a space, no event is posted.
        // Example: a stored value of 1500.0 and a new one of 1600.5 post a NewTopicEvent; equal
        // values post nothing.
        if (!StringUtils.isEmpty(newTs) && !StringUtils.isEmpty(oldTs)) {
            val newTsDouble = java.lang.Double.parseDouble(newTs)
            val oldTsDouble = oldTs!!.toDouble()
            if (newTsDouble > oldTsDouble) {
                val event = NewTopicEvent()
                EventBus.getDefault().post(event)
            }
        }
        PreferencesStore.saveTopicTs(newTs, currentSpace)
    }

    fun requestLatest(page: Int) {
        val request = TopicsRequest()
        request.addParams("type", "latest")
        request.addParams("page", Integer.toString(page))
        request.addParams("per_page", "10")

        RequestLogic.Builder()
            .setTaskId("home_latest")
            .setRequest(request).setListener(object : KoalaTaskListener<TopicsResponse>() {
                override fun onResponse(result: TopicsResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // Order matters: saveNewTopic must run before loadData raises nextPage, or
                        // its page-1 check would never pass.
                        saveNewTopic(result)

                        loadData(result)
                    } else {
                        view?.findViewById<KoalaSwipeRefreshLayout>(R.id.sr_new)?.isRefreshing = false
                        val code = result.respError.code
                        ErrorInfo.showError(code)
                    }
                }
            }).build().execute()
    }

    private val topicDeleteEvent: Subscription<TopicDeleteEvent> = object : Subscription<TopicDeleteEvent>() {
        override fun handleMessage(event: TopicDeleteEvent) {
            val topic = event.topic

            val list = adapter.getList()
            // filter builds a separate list before removeData runs, so the removals don't change
            // the collection being walked. Every Topic row with the deleted id is removed, and
            // other item types are skipped.
            list.filter { it is Topic && it.id == topic.id }
                .forEach { adapter.removeData(it) }
        }
    }
}
