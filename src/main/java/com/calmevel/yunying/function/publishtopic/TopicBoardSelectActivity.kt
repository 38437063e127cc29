/*
 * Lets the user pick a board for a topic that is ready to publish, then publishes it. onCreate
 * reads the board id, image list, topic data and draft id from the intent, builds the board list
 * and loads page 1. Each page response marks a board and stores it in response.board, and tapping
 * a row replaces that choice. commit checks the choice, uploads any images on a background thread
 * and then calls publishNewPost. A successful publish either opens the new topic or removes the
 * draft, then clears the activities tracked by ActivityTask.
 */
package com.calmevel.yunying.function.publishtopic

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.DraftUpdateEvent
import com.calmevel.morecore.global.ActivityTask
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Board
import com.calmevel.morecore.model.Footer
import com.calmevel.morecore.network.koalahttp.ExecuteHelper
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.BoardsRequest
import com.calmevel.morecore.network.request.PublishTopicRequest
import com.calmevel.morecore.network.response.BoardsResponse
import com.calmevel.morecore.network.response.TopicDetailResponse
import com.calmevel.morecore.store.db.TopicDatabase
import com.calmevel.morecore.store.db.TopicReadDatabase
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.moreviewtype.card.TopicBoardViewType
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R
import com.calmevel.yunying.ui.home.TopicDetailActivity
import com.calmevel.yunying.utils.STSUtils
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener

class TopicBoardSelectActivity : BaseImplActivity() {

    private lateinit var refreshLayout: KoalaSwipeRefreshLayout
    /**
     * Topic being published, taken from the intent; its board field holds the current choice that
     * commit checks and publishNewPost sends.
     */
    var response: TopicDetailResponse? = null
    /**
     * When set, a successful publish deletes this draft and posts a DraftUpdateEvent instead of
     * opening the new topic.
     */
    var draftId: String? = null
    /**
     * Set to true by firstRequest, then replaced by the server's meta.more flag on each successful
     * page.
     */
    private var isLoadMore: Boolean = false
    private var adapter: MoreAdapter = MoreAdapter()
    /**
     * Board to preselect when pages arrive; when empty, the first board of each non-empty page is
     * chosen instead.
     */
    private var boardId: String? = null
    var images: List<String>? = null
    /**
     * Page to request next; reset to 1 by firstRequest and advanced only when a page returns
     * boards.
     */
    private var nextPage: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTask.addActivity(this)
        setContentView(R.layout.activity_topic_board)

        boardId = intent.getStringExtra(Constants.INTENT_BOARD_ID)
        images = intent.getSerializableExtra(Constants.INTENT_PUBLISH_IMAGE) as List<String>

        response = intent.getSerializableExtra(Constants.INTENT_PUBLISH_DATA) as TopicDetailResponse
        draftId = intent.getStringExtra(Constants.INTENT_DRAFT)

        val toolbar = findViewById<SoleToolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.select_board)
        toolbar.setNavigationIcon(R.mipmap.icon_back)
        toolbar.setNavigationOnClickListener { finish() }

        // The commit item starts publishing; returning false leaves the click reported as not
        // consumed.
        setMenu(toolbar, R.menu.menu_commit, Toolbar.OnMenuItemClickListener {
            commit()
            false
        })

        refreshLayout = findViewById(R.id.swipe_refresh)
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.focus))


        val recyclerView = findViewById<RecyclerView>(R.id.more_recyclerView)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        val register = adapter.userSoleRegister()
        val viewType = TopicBoardViewType()
        viewType.setMoreClickListener(object : MoreClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Each row's view carries its Board as a tag. The tapped board becomes the topic's
                // board, and select is recomputed for every Board in the list, so only rows with
                // the tapped id show as selected.
                val board = view.tag as Board
                response?.board = board
                adapter.list.filterIsInstance<Board>().forEach {
                    it.select = it.id == board.id
                }
                adapter.notifyDataSetChanged()
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
        register.register(viewType).attachTo(recyclerView)

        // Swallow touches on the list while a refresh is running
        recyclerView.setOnTouchListener(View.OnTouchListener { v, event -> refreshLayout.isRefreshing })

        // The spinner is shown before the first load; removeFooter turns it off when a response
        // arrives.
        refreshLayout.isRefreshing = true
        firstRequest()
        refreshLayout.setOnRefreshListener { firstRequest() }
    }

    private fun firstRequest() {
        // Restarts the list from page 1. It clears the adapter and blanks the current board id, so
        // commit refuses to publish until a page response chooses a board again.
        adapter.removeAllNotRefresh()
        response?.board?.id = ""
        isLoadMore = true
        nextPage = 1
        requestPage(nextPage)
    }

    /**
     * An empty board id stops the publish. With no images the topic posts at once. Otherwise the
     * uploads run one after another on a background thread, and the post is sent only after the
     * loop ends, when none failed.
     */
    private fun commit() {
        if (StringUtils.isEmpty(response?.board?.id)) {
            ToastUtil.show(R.string.board_empty)
        } else {
            // A null list does not equal size 0, so only an empty, non-null list posts without
            // uploading.
            if (images?.size == 0) {
                publishNewPost(response!!)
            } else {
                loadingDialog.showDialog()
                ExecuteHelper.getLogicHelper().executeOnBackground(Runnable {
                    // Any failure callback sets this; the loop still uploads the remaining images,
                    // but the post is skipped once it is true.
                    var failed = false
                    for (img in images!!) {
                        // Each image path is uploaded under "topic"; only the failure callback is
                        // overridden.
                        STSUtils.uploadSyncMethod("topic", img, object : STSUtils.STSListener() {
                            // A failed upload hides the dialog, and the post is not sent.
                            override fun failure() {
                                failed = true
                                loadingDialog.dismissDialog()
                            }
                        })
                    }
                    if (!failed) {
                        // Runs inside the background runnable, so the publish request is started
                        // from that thread.
                        publishNewPost(response!!)
                    }
                })
            }

        }
    }

    /**
     * Posts title, body, attachment url and attachment type to the id of the topic's chosen board.
     * The loading dialog is dismissed in both the success and error branches.
     */
    fun publishNewPost(response: TopicDetailResponse) {
        val boardId = response.board!!.id
        val request = PublishTopicRequest(boardId)
        request.addParams("title", response.title)
        request.addParams("body", response.body)
        request.addParams("attachment_url", response.attachment_url)
        request.addParams("attachment_type", response.attachment_type)
        RequestLogic.Builder().setRequest(request).setTaskId("publish_new_post").setListener(object : KoalaTaskListener<TopicDetailResponse>() {
            override fun onResponse(result: TopicDetailResponse) {
                if (result.respCode == NetworkConstants.OK) {
                    loadingDialog.dismissDialog()
                    // On success the returned topic is stored as read.
                    TopicReadDatabase.addTopicRead(result.cloneTopic())
                    ToastUtil.show(R.string.publish_success)
                    // Without a draft, the activity finishes and 250 ms later opens the new topic
                    // by id. The attachment url is passed as a thumbnail only when it is
                    // non-empty.
                    if (StringUtils.isEmpty(draftId)) {
                        finish()
                        Handler().postDelayed({
                            val intent = Intent()
                            intent.setClass(this@TopicBoardSelectActivity, TopicDetailActivity::class.java)
                            intent.putExtra(Constants.INTENT_TOPIC_ID, result.id)
                            if (!StringUtils.isEmpty(result.attachment_url))
                                intent.putExtra(Constants.INTENT_TOPIC_THUMB, result.attachment_url)
                            startActivity(intent)
                        }, 250)
                    } else {
                        // Publishing from a draft deletes the draft and notifies listeners through
                        // DraftUpdateEvent; no detail screen is opened.
                        TopicDatabase.removeDraft(draftId)
                        EventBus.getDefault().post(DraftUpdateEvent())
                    }

                    // Both paths then clear the activities registered with ActivityTask, which
                    // include this one since onCreate added it. The returned timestamp is saved
                    // for the current space.
                    ActivityTask.clearActivities()
                    PreferencesStore.saveTopicTs(result.ts!!, GlobalController.currentSpace!!)

                } else {
                    loadingDialog.dismissDialog()
                    ErrorInfo.showError(result.respError.code)
                }
            }
        }).build().execute()
    }

    /**
     * Fetches one page of 50 boards. On success it stores the server's more flag and stops the
     * spinner; a non-empty page also advances nextPage, marks the board to select and goes to the
     * adapter. An error response stops the spinner and shows the error.
     */
    private fun requestPage(page: Int) {
        val request = BoardsRequest()
        request.addParams("page", page.toString())
        request.addParams("per_page", "50")

        RequestLogic.Builder()
                .setTaskId("boards")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<BoardsResponse>() {
                    override fun onResponse(result: BoardsResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            isLoadMore = result.meta.more
                            removeFooter()
                            val data = result.boards
                            if (data.isNotEmpty()) {
                                nextPage++
                                if (StringUtils.isEmpty(boardId)) {
                                    data[0].select = true
                                    response?.board = data[0]
                                } else {
                                    data.filter { it.id == boardId }
                                            .forEach {
                                                it.select = true
                                                response?.board = it
                                            }
                                }

                                adapter.loadData(data)
                            }

                        } else {
                            removeFooter()
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build().execute()
    }

    /**
     * Stops the refresh spinner and removes the last adapter item if it is a Footer. An empty
     * adapter is skipped, so getData is never asked for index -1.
     */
    private fun removeFooter() {
        refreshLayout.isRefreshing = false
        if (adapter.itemCount > 0) {
            val last = adapter.getData(adapter.itemCount - 1)
            if (last is Footer) adapter.removeData(last)
        }
    }
}
