/*
 * Shows one parent reply as the first row of a list, pages in its child replies from the server
 * ten at a time, and lets the user post a new child reply with @-mentions. onCreate reads the
 * topic and parent reply from the intent, loads the parent as row 0 and requests the first page;
 * each response passes through loadChildReply, which advances the afterId cursor and appends rows
 * typed "child". The text watcher copies the input into publishReplyText, and userMap collects
 * mentions from row taps, the popup and AtChooseEvent, which publishReply rewrites into formatted
 * tokens before sending. Two event-bus subscriptions are registered in onCreate and unregistered
 * in onDestroy; the delete subscription removes the matching row from the list.
 */
package com.calmevel.yunying.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.AtChooseEvent
import com.calmevel.morecore.eventbus.bus.ReplyDeleteEvent
import com.calmevel.morecore.eventbus.bus.ReplyPublishEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Footer
import com.calmevel.morecore.model.Replies
import com.calmevel.morecore.model.Topic
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.PublishReplyRequest
import com.calmevel.morecore.network.request.ReviewReplyRequest
import com.calmevel.morecore.network.response.PublishReplyResponse
import com.calmevel.morecore.network.response.RepliesResponse
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.morefun.info.PermissionInfo
import com.calmevel.morefun.info.ReportInfo
import com.calmevel.morefun.info.UnLoginUtils
import com.calmevel.morefun.space.TopicOperation
import com.calmevel.moreviewtype.card.InformCommentViewType
import com.calmevel.moreviewtype.card.InformReplyViewType
import com.calmevel.moreviewtype.method.KeyBoardUtils
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout
import com.calmevel.moreviewtype.view.MyTextView
import com.calmevel.moreviewtype.view.PopupReply
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.moreviewtype.OnLoadMoreListener
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.MainApplication
import com.calmevel.yunying.R
import com.calmevel.yunying.function.mention.AtChooseActivity
import com.mellarix.library.MoreAdapter
import com.mellarix.library.MoreViewType
import com.mellarix.library.action.MoreClickListener
import com.mellarix.library.link.MultiLink

import java.util.LinkedHashMap
import java.util.regex.Pattern

class ReviewReplyActivity : BaseImplActivity() {
    private lateinit var input: EditText
    private lateinit var icon: MyTextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: KoalaSwipeRefreshLayout
    /**
     * Maps user id to username for each mention added. Repeating a user overwrites the same key,
     * and the LinkedHashMap keeps insertion order, so publishReply substitutes names in the order
     * they were first mentioned.
     */
    private var userMap = LinkedHashMap<String, String>()
    private var topic: Topic? = null
    private var parentReply: Replies? = null
    private var popupReply: PopupReply? = null
    private var fromTopic: Boolean = false
    private var adapter = MoreAdapter()
    /**
     * Paging cursor: the id of the last child reply received, sent as the "after" parameter of the
     * next page request. It is reset by clear and by pull-to-refresh so the list is fetched again
     * from the start.
     */
    var afterId = ""
    /**
     * Stays null until the text watcher first fires. publishReply dereferences it with !!, and it
     * is only reached after the send button checks that the input is non-empty, which means
     * afterTextChanged has already set it.
     */
    private var publishReplyText: String? = null
    /**
     * Copies meta.more from each page response. The load-more listener asks for another page only
     * while it is true, and smoothToLast appends a freshly posted reply locally only while it is
     * false, that is, once the last page is on screen.
     */
    var isLoadMore = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        popupReply = PopupReply(this, popReplyClickListener)
        // Both extras must be present, because the non-null casts throw if either one is missing.
        topic = intent.getSerializableExtra(Constants.INTENT_TOPIC) as Topic
        parentReply = intent.getSerializableExtra(Constants.INTENT_REPLIES) as Replies
        fromTopic = intent.getBooleanExtra(Constants.INTENT_FROM_TOPIC, false)
        // The layout must be set before initView runs, because initView looks up every view by id.
        setContentView(R.layout.activity_review_reply)
        initView()
        parentReply?.let {
            // The "parent" tag makes the adapter's MultiLink render this row with
            // InformReplyViewType, while the rows from loadChildReply get InformCommentViewType.
            it.type = "parent"
            adapter.loadData(it)
            // The spinner stays visible until the response arrives: removeFooter hides it on
            // success, and the error branch of getChildReply hides it on failure.
            refreshLayout.setRefreshing(true)
            getChildReply(afterId, it.id)

        }
        // Both subscriptions must be unregistered in onDestroy; otherwise the bus would keep
        // delivering events to a closed activity.
        EventBus.getDefault().register(atChooseEventSubscription)
        EventBus.getDefault().register(replyDeleteEventSubscription)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(atChooseEventSubscription)
        EventBus.getDefault().unregister(replyDeleteEventSubscription)
    }

    private fun initView() {
        input = findViewById(R.id.review_reply_edit)
        input.addTextChangedListener(textWatcher)
        input.setOnKeyListener(keyListener)
        findViewById<View>(R.id.publish_reply_send).setOnClickListener(sendOnClickListener)
        icon = findViewById(R.id.send_text)
        val toolbar = findViewById<SoleToolbar>(com.calmevel.moreviewtype.R.id.toolbar)
        // The title shows the parent's floor number when it has one, and the generic reply title
        // otherwise.
        if (parentReply != null) {
            parentReply?.let {
                if (!StringUtils.isEmpty(it.floor_no)) {
                    toolbar.setTitle(String.format(MainApplication.getApp().getString(R.string.floor), it.floor_no))
                } else {
                    toolbar.setTitle(R.string.reply)
                }
            }
        } else {
            toolbar.setTitle(R.string.reply)
        }
        toolbar.setNavigationIcon(R.mipmap.icon_back)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        // The menu opens TopicDetailActivity. It is left out when this screen was opened from the
        // topic, so the user cannot open the same topic again on top of itself.
        if (!fromTopic) {
            setMenu(toolbar, R.menu.menu_inform_detail, menuItemClickListener);
        }
        refreshLayout = findViewById(R.id.activity_review_reply_refresh)
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.focus))
        recyclerView = findViewById(R.id.reply_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnScrollListener(loadMoreListener)
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning true consumes every touch while a refresh is running. This blocks
                // scrolling and item taps until the spinner is cleared.
                return refreshLayout.isRefreshing

            }

        })
        // This replaces the adapter created by the field initializer. onCreate loads the parent
        // row only after initView returns, so the row lands in this attached adapter.
        adapter = MoreAdapter()
        adapter.userSoleRegister().multiRegister(Replies::class, object : MultiLink<Replies> {
            override fun link(data: Replies): MoreViewType<Replies> {
                val replyType: MoreViewType<Replies>
                // Rows tagged "child" use the comment card, and taps on them go to replyClick. Any
                // other row, which in practice is the parent, uses the reply card.
                if (data.type == "child") {
                    val commentType = InformCommentViewType()
                    commentType.setMoreClickListener(object : MoreClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            replyClick(view)
                        }

                        override fun onItemLongClick(view: View, position: Int): Boolean {
                            return true
                        }

                    })
                    replyType = commentType
                } else {
                    val informType = InformReplyViewType()
                    informType.setMoreClickListener(object : MoreClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            when (view.id) {
                                // Tapping the parent's content closes this screen and returns to
                                // the previous one.
                                R.id.inform_item_inform_content_layout -> {
                                    finish()
                                }
                            }
                        }

                        override fun onItemLongClick(view: View, position: Int): Boolean {
                            return true
                        }

                    })
                    replyType = informType
                }
                return replyType
            }

        }).attachTo(recyclerView)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // clear removes every row except row 0, so the parent stays visible while its
                // children are fetched again.
                clear()
                afterId = ""
                getChildReply(afterId, parentReply!!.id)
            }
        })

    }

    private val menuItemClickListener = object : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            val intent = Intent()
            intent.setClass(this@ReviewReplyActivity, TopicDetailActivity::class.java)
            intent.putExtra(Constants.INTENT_TOPIC_ID, topic!!.id)
            startActivity(intent)
            return true
        }

    }


    private val sendOnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // A reply needs four things in order: a login token, loaded user roles, create_reply
            // permission on the parent's board, and non-empty input.
            if (PreferencesStore.getToken() == null) {
                ToastUtil.show(R.string.no_login)
                UnLoginUtils.UserRegisterActivity(this@ReviewReplyActivity)
            } else {
                val userRole = GlobalController.userRoles
                if (userRole == null) {
                    ToastUtil.show(R.string.no_premission_to_reply)
                } else {
                    if (PermissionInfo.checkPermission(parentReply!!.topic.board_id, userRole.create_reply)) {
                        if (!StringUtils.isEmpty(input.text.toString()) && parentReply != null) {
                            publishReply(topic!!.id, parentReply!!.id)
                        }
                    } else {
                        ToastUtil.show(R.string.no_premission_to_reply)
                    }
                }
            }
        }

    }
    /**
     * Removes rows from the end down to index 1, so removing one row never shifts the indexes
     * still to be visited, and the parent at row 0 is kept. For example, 4 items removes indexes
     * 3, 2 and 1. Setting isLoadMore to true stops smoothToLast from appending until the next page
     * response sets the real value.
     */
    fun clear() {
        afterId = ""
        isLoadMore = true
        for (i in adapter.itemCount - 1 downTo 1) {
            adapter.removeData(i)
        }
    }

    fun smoothToLast(item: Any) {
        // A posted reply is shown locally only if the list holds at most 15 rows and no pages
        // remain. With 12 rows and isLoadMore false, it is appended as row 12 and the list scrolls
        // to it.
        if (adapter.itemCount <= 15 && !isLoadMore) {
            adapter.loadData(item)
            recyclerView.smoothScrollToPosition(adapter.itemCount - 1)
        }
    }

    fun getChildReply(id: String, parentId: String) {
        val replyRequest = ReviewReplyRequest(parentId)
        replyRequest.addParams("after", id)
        replyRequest.addParams("count", "10")
        // The task id is built from the parent id, so every page request for the same parent
        // shares one id.
        RequestLogic.Builder().setTaskId("parentReply" + parentId).setRequest(replyRequest).setListener(object : KoalaTaskListener<RepliesResponse>() {
            override fun onResponse(result: RepliesResponse) {
                if (result.respCode == NetworkConstants.OK) {
                    loadChildReply(result)
                } else {
                    refreshLayout.setRefreshing(false)
                    ErrorInfo.showError(result.respError.code)
                }
            }

        }).build().execute()
    }

    private fun loadChildReply(result: RepliesResponse) {
        // removeFooter also stops the refresh spinner. It runs before the new rows are added, so a
        // load-more footer at the end is dropped first and never sits between pages.
        removeFooter()
        isLoadMore = result.meta.more

        if (result.replies.size > 0) {
            // The last reply on the page becomes the next cursor. An empty page leaves afterId
            // unchanged and appends nothing.
            afterId = result.replies.get(result.replies.size - 1).id
            for (reply in result.replies) {
                reply.type = "child"
                adapter.loadData(reply)
            }
        }
    }

    private fun removeFooter() {
        refreshLayout.setRefreshing(false)
        // Only a Footer in the last position is removed, and an empty adapter is skipped.
        if (adapter.itemCount > 0) {
            val lastFooter = adapter.getData(adapter.itemCount - 1)
            if (lastFooter is Footer) {
                adapter.removeData(lastFooter)
            }
        }
    }

    /*
     *publish reply
     */
    private fun publishReply(topicId: String, replyId: String) {
        // Every "@name" occurrence is replaced with the token from StringUtils.AtFormat. For
        // example, with userMap {"7" to "amy"}, "hi @amy " becomes "hi " + AtFormat("amy", "7") +
        // " ". A mention the user later deleted stays in the map but matches nothing.
        for (atId in userMap.keys) {
            val name = userMap[atId]
            val format = StringUtils.AtFormat(name!!, atId)
            publishReplyText = publishReplyText!!.replace("@" + name, format)
        }
        val replyRequest = PublishReplyRequest(topicId)
        replyRequest.addParams("body", publishReplyText)
        replyRequest.addParams("parent_id", replyId)
        RequestLogic.Builder().setTaskId("parentReply" + topicId).setRequest(replyRequest).setListener(object : KoalaTaskListener<PublishReplyResponse>() {
            override fun onResponse(result: PublishReplyResponse) {
                if (result.respCode == NetworkConstants.OK) {
                    // The new reply is posted back to the topic screen only when this screen was
                    // opened from it.
                    if (fromTopic) {
                        EventBus.getDefault().post(ReplyPublishEvent(result.clone("child")))
                    }
                    ToastUtil.show(R.string.success)
                    // Clearing the input makes the text watcher reset publishReplyText to empty
                    // and turn the send icon gray.
                    input.setText("")
                    smoothToLast(result.clone("child"))
                } else {
                    ErrorInfo.showError(result.respError.code)
                }

            }
        }).build().execute()
    }

    fun replyClick(view: View) {
        // The item view carries two tags: a click type, where -1 starts a mention and 0 opens the
        // action popup, and the Replies object of that row.
        val type = view.getTag(R.id.icc_rv_reply_click_type) as Int
        val replies = view.getTag(R.id.icc_tag_commit_reply) as Replies
        if (type == -1) {
            userMap[replies.user.id] = replies.user.username
            input.append("@" + replies.user.username + " ")
            KeyBoardUtils.showKeyboard(input)

        } else if (type == 0) {
            val user = GlobalController.userInfo
            val userRoles = GlobalController.userRoles
            if (user != null && userRoles != null) {
                val deleteOthers = PermissionInfo.checkPermission(replies.topic.board_id, userRoles.destroy_reply)
                val deleteSelf = PermissionInfo.checkPermission(replies.topic.board_id, userRoles.destroy_own_reply)
                // On the user's own reply, the popup appears only if they may delete their own
                // replies, and it always offers delete. On anyone else's reply, the popup always
                // appears, and delete is offered only with destroy_reply permission on that board.
                if (replies.user.id == user.id) {
                    if (deleteSelf) {
                        popupReply!!.show(replies, true)
                    }
                } else {
                    //reply -> delete
                    if (deleteOthers) {
                        popupReply!!.show(replies, true)
                    } else {
                        popupReply!!.show(replies, false)
                    }
                }
            }
        }
    }

    /**
     * Pages are requested only while isLoadMore is true. Each request is delayed 300 ms and
     * continues from the current afterId.
     */
    private val loadMoreListener = object : OnLoadMoreListener() {
        override fun isHasMore(): Boolean {
            return isLoadMore
        }

        override fun onLoadMore(v: View) {
            v.postDelayed({
                getChildReply(afterId, parentReply?.id as String)
            }, 300)
        }

    }
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // The send icon turns gray when the input is empty and takes the focus color when it
            // has text.
            if (StringUtils.isEmpty(s.toString())) {
                publishReplyText = ""
                icon.setTextColor(resources.getColor(R.color.gray))
            } else {
                publishReplyText = s.toString()
                icon.setTextColor(resources.getColor(R.color.focus))

            }

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Any edit that leaves the text ending in "@" opens the user chooser. The chosen user
            // comes back through AtChooseEvent tagged AT_FROM_CHILD_REPLY, which appends only the
            // name, because the "@" is already typed.
            if (s.toString().endsWith("@")) {
                val intent = Intent()
                intent.setClass(this@ReviewReplyActivity, AtChooseActivity::class.java)
                intent.putExtra(Constants.INTENT_AT_TAG, Constants.AT_FROM_CHILD_REPLY)
                intent.putExtra(Constants.INTENT_TOPIC_ID, topic!!.id)
                startActivity(intent)
            }
        }

    }
    private val popReplyClickListener = object : PopupReply.OnPopReplyClickListener {
        override fun onReplyClick(replies: Replies) {
            userMap[replies.user.id] = replies.user.username
            input.append("@" + replies.user.username + " ")
        }

        override fun onCopyClick(replies: Replies) {
            StringUtils.copy(replies.body, this@ReviewReplyActivity)
            ToastUtil.show(R.string.copy_success)
        }

        override fun onReportClick(replies: Replies) {
            if (PreferencesStore.getToken() == null) {
                ToastUtil.show(R.string.no_login)
                UnLoginUtils.UserRegisterActivity(this@ReviewReplyActivity)
            } else {
                reportsDialog(Constants.REPLY_REPORT, replies.id, this@ReviewReplyActivity)
            }

        }

        override fun onDeleteClick(replies: Replies) {
            TopicOperation.deleteReply(replies.id)
        }

    }
    internal var keyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // When delete is pressed and the text ends with a space right after an @mention, the
            // whole mention is removed. For example, with "hi @amy ", indexAt is 3 and indexSpace
            // is 7, the substring "@amy" matches, and delete(3, 7) leaves "hi  ".
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                val text = input.text.toString()
                val indexAt = text.lastIndexOf("@")
                val indexSpace = text.lastIndexOf(" ")
                if (indexSpace == text.length - 1 && text.isNotEmpty() && indexAt != -1) {
                    val AT_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+")
                    val s = text.substring(indexAt, indexSpace)
                    val at = AT_PATTERN.matcher(s)
                    if (at.matches()) {
                        input.text.delete(indexAt, indexSpace)
                    }
                } else {
                    input.text.delete(text.length, text.length)
                }

            }
            // Returning false lets the key's normal handling run after this custom deletion.
            return false
        }

    }

    private var atChooseEventSubscription = object : Subscription<AtChooseEvent>() {
        override fun handleMessage(event: AtChooseEvent) {
            // Only selections made from this screen's chooser are handled, because other screens
            // post the same event type with different tags.
            if (event.tag == Constants.AT_FROM_CHILD_REPLY) {
                userMap[event.user.id] = event.user.username
                input.append(event.user.username + " ")
            }
        }

    }

    private var replyDeleteEventSubscription = object : Subscription<ReplyDeleteEvent>() {
        override fun handleMessage(message: ReplyDeleteEvent) {
            val id = message.replyId
            // Removes the first row whose id matches the deleted reply. The break stops the loop
            // right after the removal, so the list is not iterated further once it has changed.
            for (item in adapter.list) {
                if (item is Replies && item.id == id) {
                    val index = adapter.list.indexOf(item)
                    adapter.removeData(index)
                    break
                }
            }
        }
    }

    /**
     * Row 0 is preselected, so selectedReason starts with its value and "sure" works without a tap.
     * The fourth item (morefun_other) opens OtherReportActivity instead of reporting directly.
     */
    private fun reportsDialog(type: Int, id: String, context: Context) {
        // The order of these items matters: the positive button treats the reason mapped from
        // index 3 as the "other" case.
        val items = arrayOf(MainApplication.getApp().getString(R.string.morefun_porno), MainApplication.getApp().getString(R.string.morefun_ad), MainApplication.getApp().getString(R.string.morefun_fraud), MainApplication.getApp().getString(R.string.morefun_other))
        var selectedReason: String? = null
        val checkedItem = 0
        selectedReason = ReportInfo.getReportByName(items[0])
        val builder = AlertDialog.Builder(context)
        builder.setTitle(MainApplication.getApp().getString(R.string.report))
        builder.setSingleChoiceItems(items, checkedItem) { dialog, which ->
            selectedReason = ReportInfo.getReportByName(items[which])
        }
        builder.setPositiveButton(R.string.sure) { dialog, which ->
            if (selectedReason == ReportInfo.getReportByName(items[3])) {
                val intent = Intent()
                intent.setClass(context, OtherReportActivity::class.java)
                intent.putExtra(Constants.INTENT_REPORT_TYPE, type)
                intent.putExtra(Constants.INTENT_REPORT_ID, id)
                context.startActivity(intent)

            } else {
                TopicOperation.reports(type, id, selectedReason!!)
            }
        }
        builder.create().show()
    }
}
