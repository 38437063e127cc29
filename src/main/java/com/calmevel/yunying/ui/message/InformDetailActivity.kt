/*
 * Shows one kind of notification, taken from the launching intent, as a list built with
 * MoreAdapter, and lets the user answer child replies from the same screen. onCreate sets the
 * toolbar title and the reply popup, then initView chooses the layout, data and requests from the
 * kind of the first notification. For child-reply kinds, initTopic fetches the parent reply to
 * learn topicId, and loadDetail then fetches the topic and loads the parent followed by the
 * converted children. Typing '@' opens AtChooseActivity, and the chosen user comes back through
 * the EventBus subscription into userMap and the input. Sending rewrites each stored '@name' as
 * formatted mention markup before posting.
 */
package com.calmevel.yunying.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.AtChooseEvent
import com.calmevel.morecore.model.Notification
import com.calmevel.morecore.model.Replies
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.KoalaHttpStatus
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.ParentReplyRequest
import com.calmevel.morecore.network.request.PublishReplyRequest
import com.calmevel.morecore.network.request.TopicDetailRequest
import com.calmevel.morecore.network.response.PublishReplyResponse
import com.calmevel.morecore.network.response.TopicDetailResponse
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.morefun.info.ReportInfo
import com.calmevel.morefun.info.UnLoginUtils
import com.calmevel.morefun.space.TopicOperation
import com.calmevel.moreviewtype.card.InformCommentViewType
import com.calmevel.moreviewtype.card.InformReactedViewType
import com.calmevel.moreviewtype.card.InformReplyViewType
import com.calmevel.moreviewtype.view.MyTextView
import com.calmevel.moreviewtype.view.PopupReply
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.MainApplication
import com.calmevel.yunying.R
import com.calmevel.yunying.function.mention.AtChooseActivity
import com.calmevel.yunying.ui.home.OtherReportActivity
import com.calmevel.yunying.ui.home.ReviewReplyActivity
import com.calmevel.yunying.ui.home.TopicDetailActivity
import com.mellarix.library.MoreAdapter
import com.mellarix.library.MoreViewType
import com.mellarix.library.action.MoreClickListener
import com.mellarix.library.link.MultiLink

import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

/**
 * Expects the intent to carry a non-empty notification list, because initView reads list[0] for
 * the kind and the topic.
 */
class InformDetailActivity : BaseImplActivity() {
    private var input: EditText? = null
    /**
     * Set once in initView from the first notification. The popup's reply handler also branches on
     * it, so every item in the list is handled as that one kind.
     */
    private var kind: String? = null
    /**
     * Stays null until onReplyClick, for a child-reply kind, stores the tapped reply's parent_id.
     * Sending does not clear it, so later replies go to the same parent.
     */
    private var parentReplyId: String? = null
    lateinit var popupCommitOrReply: PopupReply
    /**
     * Kept equal to the input text by afterTextChanged. publishReply rewrites it in place with
     * mention markup just before posting.
     */
    private var publishReplyText: String? = null
    private var recyclerView: RecyclerView? = null
    private var sendIcon: MyTextView? = null
    private var toolbar: SoleToolbar? = null
    /**
     * Set directly in initView for the parent-reply and reaction kinds; otherwise it is filled
     * later by the getTopicId or initTopic responses. sendClick and loadDetail dereference it with
     * !!, so they depend on one of these having run first.
     */
    private var topicId: String? = null

    var adapter: MoreAdapter = MoreAdapter()
    /**
     * key为用户Id，value为userName
     */
    private var userMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Sending requires at least one mentioned user in userMap and a parentReplyId, which is set
     * only when reply is tapped on a child item; otherwise the user is asked to pick whom to reply
     * to. It also requires topicId to be set already.
     */
    internal var sendClick: View.OnClickListener = View.OnClickListener {
        if (userMap.isEmpty() || parentReplyId == null) {
            ToastUtil.show(R.string.reply_null_at)
        } else {
            publishReply(topicId!!, parentReplyId!!)
        }
    }

    /**
     * toolbar 右侧跳转帖子详情
     */
    private val menuItemClickListener = Toolbar.OnMenuItemClickListener {
        // Opens the full topic for the current topicId. Returning true marks the menu click as
        // handled.
        val intent = Intent()
        intent.setClass(this@InformDetailActivity, TopicDetailActivity::class.java)
        intent.putExtra(Constants.INTENT_TOPIC_ID, topicId)
        startActivity(intent)
        true
    }
    private val popReplyClickListener = object : PopupReply.OnPopReplyClickListener {//回帖 拷贝 举报
        override fun onReplyClick(replies: Replies) {
            // Branches on the notification kind, not on the tapped item. Parent kinds resolve the
            // topic and open ReviewReplyActivity through getTopicId; child kinds stage an @mention
            // in the input instead.
            when (kind) {
                Constants.NOTIFICATION_TOPIC_REPLY, Constants.NOTIFICATION_MENTION_IN_PARENT_REPLY -> {//回复帖子的父级回复
                    getTopicId(replies.id, replies)
                }
                Constants.NOTIFICATION_REPLY_REPLY, Constants.NOTIFICATION_MENTION_IN_CHILD_REPLY -> {//回复的子级回复
                    // Storing the user lets publishReply swap the typed "@username" for mention
                    // markup. The tapped reply's parent_id becomes the target, so the new reply
                    // joins the same thread.
                    userMap[replies.user.id] = replies.user.username
                    input!!.append("@" + replies.user.username + " ")
                    parentReplyId = replies.parent_id
                }
            }
        }

        override fun onCopyClick(replies: Replies) {
            StringUtils.copy(replies.body, this@InformDetailActivity)
            ToastUtil.show(R.string.copy_success)
        }

        override fun onReportClick(replies: Replies) {
            // A null token is taken as not logged in, so the user is sent to registration instead
            // of the report dialog.
            if (PreferencesStore.getToken() == null) {
                ToastUtil.show(R.string.no_login)
                UnLoginUtils.UserRegisterActivity(this@InformDetailActivity)
            } else {
                reportsDialog(Constants.REPLY_REPORT, replies.id, this@InformDetailActivity)
            }
        }

        override fun onDeleteClick(replies: Replies) {

        }
    }
    private val textWatcher = object : TextWatcher {//输入框监听，输入到@的时候进入选择@界面
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Checks the whole text after every change, so deleting back to a trailing '@' also
            // opens the chooser. For example, "hi @" opens it. The AT_FROM_CHILD_REPLY tag lets
            // atChooseEventSubscription accept only the result of this request.
            if (charSequence.toString().endsWith("@")) {
                val intent = Intent()
                intent.setClass(this@InformDetailActivity, AtChooseActivity::class.java)
                intent.putExtra(Constants.INTENT_AT_TAG, Constants.AT_FROM_CHILD_REPLY)
                intent.putExtra(Constants.INTENT_TOPIC_ID, topicId)
                startActivity(intent)
            }
        }

        // Empty text turns the send icon gray and non-empty text turns it to the focus color.
        // publishReplyText follows the text in both cases.
        override fun afterTextChanged(editable: Editable) {
            if (StringUtils.isEmpty(editable.toString())) {
                publishReplyText = ""
                sendIcon!!.setTextColor(resources.getColor(R.color.gray))
            } else {
                publishReplyText = editable.toString()
                sendIcon!!.setTextColor(resources.getColor(R.color.focus))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inform_detail)

        // Replaces the map created at declaration, so each creation of the activity starts with no
        // stored mentions.
        userMap = HashMap()
        val type = intent.getStringExtra(Constants.INTENT_INFORM_DETAIL)
        // Unchecked cast of the serialized extra; the code below assumes it is a non-empty list of
        // Notification.
        val list = intent
                .getSerializableExtra(Constants.INTENT_INFORM_DETAIL_LIST) as List<Notification>
        toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar)
        toolbar!!.setTitle(type)
        toolbar!!.setNavigationIcon(R.mipmap.icon_back)
        toolbar!!.setNavigationOnClickListener {
            finish()
        }
        // Created before initView so the item click listeners registered later in loadDetail can
        // show it.
        popupCommitOrReply = PopupReply(this@InformDetailActivity, popReplyClickListener)//回帖 拷贝 举报相关界面
        initView(list)

        // Registered for the lifetime of the activity and unregistered in onDestroy, so @ choices
        // only arrive while this screen exists.
        EventBus.getDefault().register(atChooseEventSubscription)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(atChooseEventSubscription)
    }

    private fun initView(list: List<Notification>) {
        val inputLayout = findViewById<LinearLayout>(R.id.inform_input_layout)
        val sendLayout = findViewById<RelativeLayout>(R.id.inform_input_reply_send)
        sendIcon = findViewById(R.id.inform_input_reply_send_icon)
        input = findViewById(R.id.inform_input_reply)
        input!!.addTextChangedListener(textWatcher)
        input!!.setOnKeyListener(keyListener)
        recyclerView = findViewById(R.id.inform_list)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        // The adapter is attached before any branch loads data; the view types are registered per
        // kind below.
        adapter.userSoleRegister()
        adapter.attachTo(recyclerView!!)
        kind = list[0].kind//具体推送类型
        when (kind) {
            // Parent-level kinds hide the input. Passing null to getTopicId only refreshes topicId
            // and shows no error if the request fails. The notifications are converted to Replies
            // so InformCommentViewType can bind them.
            Constants.NOTIFICATION_TOPIC_REPLY, Constants.NOTIFICATION_MENTION_IN_PARENT_REPLY -> {//对父级评论 回复父级评论  父级评论有人@你
                setMenu(toolbar!!, R.menu.menu_inform_detail, menuItemClickListener)
                adapter.register(InformCommentViewType())//注册帖子的父级评论的viewType，直接引用
                topicId = list[0].content.topic.id
                getTopicId(list[0].content.reply.id, null)
                inputLayout.visibility = View.GONE
                adapter.loadData(repliesConstruction(list))
            }
            // Marking the parent "parent" sends it to InformReplyViewType in loadDetail's
            // MultiLink. Nothing is loaded here: the list stays empty until initTopic and
            // loadDetail both succeed.
            Constants.NOTIFICATION_REPLY_REPLY, Constants.NOTIFICATION_MENTION_IN_CHILD_REPLY -> {//回复子回复 子回复被人@你
                val parentReply = list[0].content.parent_reply
                parentReply.type = "parent"
                initTopic(parentReply.id, list)
                inputLayout.visibility = View.VISIBLE
                input!!.setHint(R.string.reply)
                sendIcon!!.setTextColor(resources.getColor(R.color.gray))
                sendLayout.setOnClickListener(sendClick)
            }
            // Reaction notifications are loaded as raw Notification objects for
            // InformReactedViewType; no conversion or topic request is made.
            Constants.NOTIFICATION_TOPIC_REACTION -> { //帖子被人赞了
                setMenu(toolbar!!, R.menu.menu_inform_detail, menuItemClickListener)
                adapter.register(InformReactedViewType())
                topicId = list[0].content.topic.id
                inputLayout.visibility = View.GONE
                adapter.loadData(list)
            }
        }
    }

    //转换为 adapter 需要的数据类型
    fun repliesConstruction(list: List<Notification>): List<Replies> {
        val dataList = CopyOnWriteArrayList<Replies>()
        for (notification in list) {
            val replies = Replies()
            replies.user = notification.notifier
            replies.ts = notification.ts
            if (notification.content.reply != null) {
                replies.id = notification.content.reply.id
                replies.body = notification.content.reply.body
                replies.topic = notification.content.topic
                replies.deleted = notification.content.reply.deleted
                if (notification.content.reply.attachment != null) {
                    replies.attachment = notification.content.reply.attachment
                }
            } else if (notification.content.parent_reply != null) {
                replies.id = notification.content.child_reply.id
                replies.deleted = notification.content.child_reply.deleted
                replies.body = notification.content.child_reply.body
                replies.parent_id = notification.content.parent_reply.id
            }
            replies.type = "child"

            dataList.add(replies)
        }
        return dataList
    }

    /**
     * Appends and scrolls to the new last row only while the adapter holds 15 or fewer items. For
     * example, with 16 items a newly posted reply is not added to the list.
     */
    fun smoothToLast(item: Any) {
        if (adapter.itemCount <= 15) {
            adapter.loadData(item)
            recyclerView!!.smoothScrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * 获取帖子id，传入 replies 时跳转回帖界面
     */
    private fun getTopicId(replyId: String, replies: Replies?) {
        // The task id is "replies" plus the reply id. On success, topicId is updated whether or
        // not replies is passed. With replies, board_id and floor_no are copied onto it before
        // ReviewReplyActivity opens. Errors are shown only when replies is passed.
        val request = ParentReplyRequest(replyId)
        RequestLogic.Builder()
                .setTaskId("replies$replyId")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<PublishReplyResponse>() {

                    override fun onResponse(result: PublishReplyResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            if (replies != null) {
                                // Relies on replies.topic being set, which repliesConstruction
                                // does for every reply-based notification.
                                replies.topic!!.board_id = result.topic?.board_id
                                replies.floor_no = result.floor_no
                                val intent = Intent()
                                intent.setClass(this@InformDetailActivity, ReviewReplyActivity::class.java)
                                intent.putExtra(Constants.INTENT_TOPIC, replies.topic)
                                intent.putExtra(Constants.INTENT_REPLIES, replies)
                                intent.putExtra(Constants.INTENT_FROM_TOPIC, false)
                                startActivity(intent)
                            }
                            topicId = result.topic?.id
                        } else {
                            if (replies != null) {
                                ErrorInfo.showError(result.respError.code)
                            }
                        }
                    }
                }).build().execute()
    }

    //子级评论调用以获得帖子id
    private fun initTopic(replyId: String, list: List<Notification>) {
        // Sends the same request as getTopicId, but on success it sets topicId before calling
        // loadDetail, which reads it. clone("parent") builds the parent row.
        val request = ParentReplyRequest(replyId)
        RequestLogic.Builder()
                .setTaskId("replies$replyId")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<PublishReplyResponse>() {

                    override fun onResponse(result: PublishReplyResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            topicId = result.topic?.id
                            loadDetail(list, result.clone("parent"))
                        } else {
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                }).build().execute()
    }

    private fun publishReply(topicId: String, replyId: String) {
        for (id in userMap.keys) {
            val name = userMap[id]
            val mention = StringUtils.AtFormat(userMap[id]!!, id)
            publishReplyText = publishReplyText!!.replace("@$name", mention)
        }
        val replyRequest = PublishReplyRequest(topicId)
        replyRequest.addParams("body", publishReplyText)
        replyRequest.addParams("parent_id", replyId)
        RequestLogic.Builder().setTaskId("replies$topicId")
                .setRequest(replyRequest)
                .setListener(object : KoalaTaskListener<PublishReplyResponse>() {
                    override fun onResponse(result: PublishReplyResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            ToastUtil.show(R.string.success)
                            input!!.setText("")
                            val replies = result.clone("child")
                            smoothToLast(replies)
                        } else {
                            ErrorInfo.showError(result.respError.code)
                        }

                    }
                }).build().execute()
    }

    private fun reportsDialog(type: Int, id: String, context: Context) {
        val items = arrayOf(
                MainApplication.getApp().getString(R.string.morefun_porno),
                MainApplication.getApp().getString(R.string.morefun_ad),
                MainApplication.getApp().getString(R.string.morefun_fraud),
                MainApplication.getApp().getString(R.string.morefun_other)
        )
        // A one-slot array lets the dialog lambdas update the chosen reason. It starts at the
        // first item's code because setSingleChoiceItems preselects index 0.
        var selectedReason = arrayOfNulls<String>(1)
        selectedReason[0] = ReportInfo.getReportByName(items[0])
        val builder = AlertDialog.Builder(context)
        builder.setTitle(MainApplication.getApp().getString(R.string.report))
        builder.setSingleChoiceItems(items, 0) { dialog, which -> selectedReason[0] = ReportInfo.getReportByName(items[which]) }
        builder.setPositiveButton(R.string.sure) {
            dialog, which ->
            if (selectedReason[0] == ReportInfo.getReportByName(items[3])) {
                val intent = Intent()
                intent.setClass(context, OtherReportActivity::class.java)
                intent.putExtra(Constants.INTENT_REPORT_TYPE, type)
                intent.putExtra(Constants.INTENT_REPORT_ID, id)
                context.startActivity(intent)
            } else {
                TopicOperation.reports(type, id, selectedReason[0]!!)
            }
        }
        builder.create().show()
    }

    private var keyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            val text = input!!.text.toString()
            val indexAt = text.lastIndexOf("@")
            val indexSpace = text.lastIndexOf(" ")
            if (!(indexSpace == text.length - 1 && text.isNotEmpty() && indexAt != -1)) {//判断是否删除到@，是的话使其直接删除正个user的名字
                input!!.text.delete(text.length, text.length)
            } else {
                val AT_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+")
                val at = AT_PATTERN.matcher(text.substring(indexAt, indexSpace))
                if (at.matches()) {
                    input!!.text.delete(indexAt, indexSpace)
                }
            }
        }
        // The event is not consumed, so the EditText still applies its own deletion after the code
        // above.
        return@OnKeyListener false

    }
    //接收atChooseEvent
    private var atChooseEventSubscription = object : Subscription<AtChooseEvent>() {
        // Only events tagged AT_FROM_CHILD_REPLY are accepted. The name is appended without '@'
        // because the '@' typed to open the chooser is already in the input: "hi @" becomes "hi
        // @amy ".
        override fun handleMessage(event: AtChooseEvent) {
            if (event.tag == Constants.AT_FROM_CHILD_REPLY) {
                userMap[event.user.id] = event.user.username
                input!!.append(event.user.username + " ")
            }
        }
    }

    //加载帖子数据后展示父级评论和子级回复
    private fun loadDetail(list: List<Notification>, replies: Replies) {
        // Runs only when topicId is non-empty. The MultiLink is registered only after the topic
        // loads: items typed "child" get InformCommentViewType and all others get
        // InformReplyViewType. The parent is loaded before the converted children, so it heads the
        // list. PAGE_NOT_FOUND closes the screen.
        if (!StringUtils.isEmpty(topicId!!)) {
            val request = TopicDetailRequest("", topicId!!)
            RequestLogic.Builder()
                    .setTaskId("topic " + topicId!!)
                    .setRequest(request)
                    .setListener(object : KoalaTaskListener<TopicDetailResponse>() {
                        override fun onResponse(result: TopicDetailResponse) {
                            if (result.respCode == NetworkConstants.OK) {
                                adapter.multiRegister(Replies::class.java, object : MultiLink<Replies> {
                                    override fun link(data: Replies): MoreViewType<Replies> {
                                        if (data.type == "child") {
                                            val viewType = InformCommentViewType()
                                            viewType.setMoreClickListener(object : MoreClickListener {
                                                override fun onItemClick(view: View, position: Int) {
                                                    // The click-type tag comes from the tapped view.
                                                    // Only values 0 and -1 open the reply, copy and
                                                    // report popup; other values are ignored.
                                                    val type = view.getTag(R.id.icc_rv_reply_click_type) as Int
                                                    if (type == 0 || type == -1) {
                                                        val replies = view.getTag(R.id.icc_tag_commit_reply)
                                                        popupCommitOrReply.show(replies as Replies, false)
                                                    }
                                                }

                                                override fun onItemLongClick(view: View, position: Int): Boolean {
                                                    return false
                                                }
                                            })
                                            return viewType
                                        } else {
                                            val viewType = InformReplyViewType()
                                            viewType.setMoreClickListener(object : MoreClickListener {
                                                override fun onItemClick(view: View, position: Int) {
                                                    val intent = Intent()
                                                    intent.setClass(this@InformDetailActivity, TopicDetailActivity::class.java)
                                                    // Tapping the parent row opens its topic, using the
                                                    // board name as the toolbar title.
                                                    intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, result.cloneTopic().board!!.name)
                                                    intent.putExtra(Constants.INTENT_TOPIC_ID, result.cloneTopic().id)
                                                    startActivity(intent)
                                                }

                                                override fun onItemLongClick(view: View, position: Int): Boolean {
                                                    // Long presses on the parent row report as handled,
                                                    // while child rows return false.
                                                    return true
                                                }
                                            })
                                            return viewType
                                        }
                                    }

                                })
                                replies.topic = result.cloneTopic()
                                // The parent is added first so it sits above the child replies
                                // added next.
                                adapter.loadData(replies)
                                adapter.loadData(repliesConstruction(list))
                            } else if (result.respCode == KoalaHttpStatus.PAGE_NOT_FOUND) {
                                ToastUtil.show(R.string.page_not_found)
                                finish()
                            } else {
                                ErrorInfo.showError(result.respError.code)
                            }
                        }
                    }).build().execute()
        }
    }


}
