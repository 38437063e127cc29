/*
 * Shows one board's page: a header card with the board's info, then a list of its topics ordered
 * by latest reply, loaded ten at a time. onCreate marks the board as read for the current space,
 * sets up the toolbar, swipe refresh and adapter, and calls firstRequest. firstRequest clears the
 * list and fetches board info, and only a successful info response starts the first topic page.
 * Each loaded page advances nextPage and sets isLoadMore from the server's meta, which the scroll
 * listener uses to fetch further pages. Two event-bus subscriptions, registered in onCreate and
 * removed in onDestroy, drop deleted topics from the list and put newly published ones at the top.
 */
package com.calmevel.yunying.ui.board

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.BoardReadEvent
import com.calmevel.morecore.eventbus.bus.PublishTopicSuccessEvent
import com.calmevel.morecore.eventbus.bus.TopicDeleteEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Board
import com.calmevel.morecore.model.Footer
import com.calmevel.morecore.model.Topic
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.BoardInfoRequest
import com.calmevel.morecore.network.request.BoardsIdTopicRequest
import com.calmevel.morecore.network.response.BoardInfoResponse
import com.calmevel.morecore.network.response.TopicsResponse
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.morefun.info.UnLoginUtils
import com.calmevel.moreviewtype.OnLoadMoreListener
import com.calmevel.moreviewtype.card.BoardPageViewType
import com.calmevel.moreviewtype.card.TopicViewType
import com.calmevel.moreviewtype.view.MyToolbar
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R
import com.calmevel.yunying.function.publishtopic.PublishBoardContentActivity
import com.calmevel.yunying.ui.home.TopicDetailActivity
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener
import kotlinx.android.synthetic.main.activity_board_detail.*

class BoardContentActivity : BaseImplActivity() {
    // Filled from the intent in onCreate; both requests use board!!, so it must be set before
    // firstRequest runs.
    private var board:Board? = null
    // Read by loadMoreListener.isHasMore. firstRequest sets it to true, and each loaded page
    // replaces it with result.meta.more.
    internal var isLoadMore = true
    // Page number for the next requestLatest call. It starts at 1, firstRequest resets it to 1,
    // and each successful page adds one, so after pages 1 and 2 have loaded it is 3.
    internal var nextPage = 1

    private val adapter = MoreAdapter()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_detail)

        EventBus.getDefault().register(deleteEventSubscription)
        EventBus.getDefault().register(topicSuccessEventSubscription)

        // A plain cast, so a missing extra fails here rather than later.
        board = intent.getSerializableExtra(Constants.INTENT_BOARD) as Board

        //修改已读
        val boardRead = PreferencesStore.getBoardRead()
        // Stores today's topic count for this board id in the current space's read map and saves
        // the whole object; nothing is written if the stored data, space, space entry or todayRead
        // map is missing.
        if (boardRead != null) {
            val space = GlobalController.currentSpace
            if (space != null) {
                val readData = boardRead.readDataList.get(space.identifier)
                if (readData != null) {
                    if (readData.todayRead != null) {
                        readData.todayRead.put(board?.id, board?.today_topics_count.toString())
                        PreferencesStore.setBoardRead(boardRead)
                    }
                }
            }
        }

        //设置标题栏
        toolbar.setConfig(MyToolbar.CONFIG_TITLE)
        toolbar.tabTitle.visibility = View.GONE
        toolbar.setTitle(board?.name)

        //设置返回键
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, View.OnClickListener { exit() })

        //设置新建主题
        toolbar.setRightIcon(R.mipmap.icon_add, R.color.black, View.OnClickListener {
            // A null token counts as logged out, so the user goes to registration instead of the
            // publish screen.
            if (PreferencesStore.getToken() == null) {
                ToastUtil.show(R.string.no_login)
                UnLoginUtils.UserRegisterActivity(null)
            } else {
                val intent = Intent()
                intent.putExtra(Constants.INTENT_BOARD_ID, board?.id)
                intent.setClass(this@BoardContentActivity, PublishBoardContentActivity::class.java)
                startActivity(intent)
            }

        })

        sr.setColorSchemeColors(resources.getColor(R.color.focus))

        rv.layoutManager = LinearLayoutManager(this)

        rv.addOnScrollListener(loadMoreListener)

        // Returning true while refreshing consumes touches, so the list can't be scrolled or
        // tapped during a reload.
        rv.setOnTouchListener { v, event -> sr.isRefreshing }

        sr.setOnRefreshListener { firstRequest() }

        // Both view types are registered before attachTo, so header and topic items can be bound
        // as soon as data arrives.
        adapter.apply {
            userSoleRegister()
            register(buildBoardPageViewType())
            register(buildTopicViewType())
            attachTo(rv)
        }

        firstRequest()
    }

    // Unregisters the same two subscriptions registered in onCreate, so the destroyed activity
    // stops getting events.
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(deleteEventSubscription)
        EventBus.getDefault().unregister(topicSuccessEventSubscription)
    }

    private val loadMoreListener = object : OnLoadMoreListener() {


        override fun isHasMore(): Boolean {
            return isLoadMore
        }

        override fun onLoadMore(view: View) {
            // The fetch starts 500 ms later and reads nextPage when it runs, not when scrolling
            // triggered it.
            view.postDelayed({ requestLatest(nextPage) }, 500)
        }
    }

    override fun onBackPressed() {
        exit()
    }

    // Shared by the back key and the toolbar back icon, so BoardReadEvent is posted on either path
    // before the activity finishes.
    private fun exit() {
        EventBus.getDefault().post(BoardReadEvent())
        finish()
    }

    private val deleteEventSubscription = object : Subscription<TopicDeleteEvent>() {
        override fun handleMessage(event: TopicDeleteEvent) {
            adapter.removeData(event.topic)
        }
    }

    // Builds a Topic from the publish response with a reply count of "0", inserts it at position 0
    // above everything else, and scrolls there.
    private val topicSuccessEventSubscription = object : Subscription<PublishTopicSuccessEvent>() {
        override fun handleMessage(event: PublishTopicSuccessEvent) {
            val topic = Topic()
            topic.id = event.response.id
            topic.title = event.response.title
            topic.board = event.response.board
            topic.ts = event.response.ts
            topic.user = event.response.user
            topic.attachment_url = event.response.attachment_url
            topic.replies_count = "0"
            adapter.loadData(0, topic)
            rv.smoothScrollToPosition(0)
        }
    }

    // Clears items without a refresh animation and resets paging. The topic request is chained
    // from a successful board-info response, so the header card is added before page 1.
    private fun firstRequest() {
        sr.setRefreshing(true)
        adapter.removeAllNotRefresh()
        nextPage = 1
        isLoadMore = true
        requestBoardInfo()
    }

    // nextPage only advances here, on success, so a failed page is asked for again with the same
    // number.
    private fun loadData(result: TopicsResponse) {

        isLoadMore = result.meta.more
        nextPage++
        removeFooter()
        adapter.loadData(result.topics)
        sr.setRefreshing(false)
    }

    // Removes a Footer only if it is the last item, so it does not end up between old and new
    // topics; an empty list is left alone.
    private fun removeFooter() {
        if (adapter.itemCount > 0) {
            val lastItem = adapter.getData(adapter.itemCount - 1)
            if (lastItem is Footer) {
                adapter.removeData(lastItem)
            }
        }
    }

    // Only clicks on web_master_layout are handled: they open the moderator screen with the Board
    // held in the view's tag.
    private fun buildBoardPageViewType():BoardPageViewType {
        val viewType = BoardPageViewType()
        viewType.setMoreClickListener(object : MoreClickListener {
            override fun onItemClick(view: View, pos: Int) {
                when (view.id) {
                    R.id.web_master_layout -> {
                        val board = view.tag as Board
                        val intent = Intent()
                        intent.setClass(this@BoardContentActivity, BoardModeratorActivity::class.java)
                        intent.putExtra(Constants.INTENT_BOARD, board)
                        startActivity(intent)
                    }
                }
            }

            // Returns true, so long clicks are consumed and do nothing.
            override fun onItemLongClick(view: View, pos: Int): Boolean {
                return true
            }
        })
        return viewType
    }

    // A tap opens topic detail with the board name as title and the topic id. The thumbnail extra
    // is added only when attachment_url is non-empty, and it carries share_thumb.
    private fun buildTopicViewType():TopicViewType {
        val viewType = TopicViewType()
        viewType.setMoreClickListener(object : MoreClickListener {
            override fun onItemClick(view: View, pos: Int) {
                val topic = view.tag as Topic
                val intent = Intent()
                intent.setClass(this@BoardContentActivity, TopicDetailActivity::class.java)
                intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, topic.board.name)
                intent.putExtra(Constants.INTENT_TOPIC_ID, topic.id)
                if (!StringUtils.isEmpty(topic.attachment_url)) {
                    intent.putExtra(Constants.INTENT_TOPIC_THUMB, topic.share_thumb)
                }
                startActivity(intent)
            }

            override fun onItemLongClick(view: View, pos: Int): Boolean {
                return true
            }
        })
        return viewType
    }

    // On OK, adds a cloned Board as the header item, then requests topic page nextPage, which is 1
    // after firstRequest. On error, it stops the spinner and shows the error code, and no topics
    // are requested.
    private fun requestBoardInfo() {
        val request = BoardInfoRequest(board!!.id)
        RequestLogic
                .Builder()
                .setTaskId("board_info")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<BoardInfoResponse>() {
                    override fun onResponse(result: BoardInfoResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            adapter.loadData(result.cloneBoard())
                            requestLatest(nextPage)
                        } else {
                            sr.setRefreshing(false)
                            ToastUtil.show(result.respError.code)
                        }
                    }
                }).build().execute()
    }

    // Asks for the given page of this board's topics, 10 per page, sorted by latest reply. On
    // failure it stops the spinner and shows the error, leaving nextPage and isLoadMore unchanged.
    internal fun requestLatest(page: Int) {
        val request = BoardsIdTopicRequest(board!!.id)
        request.addParams("type", "latest_replied")
        request.addParams("page", page.toString())
        request.addParams("per_page", "10")
        RequestLogic
                .Builder()
                .setTaskId("board_latest")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<TopicsResponse>() {
                    override fun onResponse(result: TopicsResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            loadData(result)
                        } else {
                            sr.setRefreshing(false)
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                }).build().execute()
    }

}
