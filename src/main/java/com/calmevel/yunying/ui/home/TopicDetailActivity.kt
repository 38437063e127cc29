/*
 * Shows one topic and lets the user reply to it. The topic request's result is cloned into three
 * rows tagged "header", "body" and "footer" in a MoreAdapter, and replies are then paged in after
 * them, keyed by the id of the last reply loaded. The bottom composer sends text with @mentions,
 * an image attachment, or a quick reply to one reply. Event-bus subscriptions are registered in
 * onCreate and unregistered in onDestroy. They rebuild the topic menus, apply closed and favorite
 * state, insert or remove reply rows and hide the loading placeholder. Shared state is mainly the
 * adapter list, `response`, `menuSetEvent`, `isLoadMore`, `afterId`, `userMap` and
 * `publishReplyText`.
 */
package com.calmevel.yunying.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.AtChooseEvent
import com.calmevel.morecore.eventbus.bus.DrawerUnreadEvent
import com.calmevel.morecore.eventbus.bus.MenuSetEvent
import com.calmevel.morecore.eventbus.bus.ReplyDeleteEvent
import com.calmevel.morecore.eventbus.bus.ReplyPublishEvent
import com.calmevel.morecore.eventbus.bus.TopicCloseEvent
import com.calmevel.morecore.eventbus.bus.TopicFavoriteEvent
import com.calmevel.morecore.eventbus.bus.TopicUpdateEvent
import com.calmevel.morecore.eventbus.bus.WebViewLoadEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.global.GlobalTask
import com.calmevel.morecore.model.Division
import com.calmevel.morecore.model.Footer
import com.calmevel.morecore.model.MetaData
import com.calmevel.morecore.model.Replies
import com.calmevel.morecore.model.ReplyAttachment
import com.calmevel.morecore.model.ReplyEmpty
import com.calmevel.morecore.model.Space
import com.calmevel.morecore.model.User
import com.calmevel.morecore.network.koalahttp.ExecuteHelper
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.KoalaHttpStatus
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.BaseRequest
import com.calmevel.morecore.network.request.DeleteTopicDetailRequest
import com.calmevel.morecore.network.request.EnterSpaceRequest
import com.calmevel.morecore.network.request.PublishReplyRequest
import com.calmevel.morecore.network.request.ReactionDelTopicIdRequest
import com.calmevel.morecore.network.request.ReactionTopicIdRequest
import com.calmevel.morecore.network.request.RepliesRequest
import com.calmevel.morecore.network.request.TopicDetailRequest
import com.calmevel.morecore.network.response.EnterSpaceResponse
import com.calmevel.morecore.network.response.PublishReplyResponse
import com.calmevel.morecore.network.response.ReactionTopicIdResponse
import com.calmevel.morecore.network.response.RepliesResponse
import com.calmevel.morecore.network.response.TopicDetailResponse
import com.calmevel.morecore.store.sdcard.SDCardUtil
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.ImageUtil
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.morefun.info.PermissionInfo
import com.calmevel.morefun.info.ReportInfo
import com.calmevel.morefun.info.UnLoginUtils
import com.calmevel.morefun.space.TopicOperation
import com.calmevel.moreviewtype.card.InformCommentViewType
import com.calmevel.moreviewtype.card.TopicDetailBodyViewType
import com.calmevel.moreviewtype.card.TopicDetailFooterViewType
import com.calmevel.moreviewtype.card.TopicDetailHeaderViewType
import com.calmevel.moreviewtype.card.TopicReplyEmptyViewType
import com.calmevel.moreviewtype.method.AppBarStateChangeListener
import com.calmevel.moreviewtype.method.AvatarClickUtils
import com.calmevel.moreviewtype.view.FloatView
import com.calmevel.moreviewtype.view.MyTextView
import com.calmevel.moreviewtype.view.MyToolbar
import com.calmevel.moreviewtype.view.PopupReply
import com.calmevel.moreviewtype.view.PopupShareView
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.MainApplication
import com.calmevel.yunying.R
import com.calmevel.yunying.function.mention.AtChooseActivity
import com.calmevel.yunying.function.publishtopic.PublishBoardContentActivity
import com.calmevel.yunying.ui.board.TopicMoveActivity
import com.mellarix.library.MoreAdapter
import com.mellarix.library.MoreViewType
import com.mellarix.library.action.MoreClickListener
import com.mellarix.library.link.MultiLink
import com.mellarix.pickphotoview.PickPhotoView

import java.io.File
import java.util.regex.Pattern

/**
 * 帖子详情
 */
class TopicDetailActivity : BaseImplActivity() {

    /**
     * Read from the intent. When true, the topic is fetched with DeleteTopicDetailRequest, the
     * input bar is hidden, no replies are loaded, and the floating bar and its popup menu are
     * never set up.
     */
    private var deleteTopic: Boolean = false
    internal lateinit var toolbar: MyToolbar
    internal lateinit var imageLayout: FrameLayout
    /**
     * Mirrors `meta.more` of the last replies page. While true, a new reply is not added to the
     * list locally, because unloaded pages still come before the real end.
     */
    internal var isLoadMore: Boolean = true
    /**
     * Read from the intent. It turns the back action into removeController, which leaves the
     * current space and re-enters the previous one. It also makes onCreate enter the given space
     * before loading the topic.
     */
    private var webMaster: Boolean = false
    /**
     * Holds the topic's closed and favorite flags with its board and owner ids. It is read by the
     * menu builders, menuClick and the send button; menuClick dereferences it with `!!` for delete
     * and edit.
     */
    internal var menuSetEvent: MenuSetEvent? = null
    private var topicId: String? = null
    /**
     * Id of the last reply in the latest page, set by loadReply and reset to null by clear. It is
     * the cursor to pass as `after` when asking for the next page.
     */
    internal var afterId: String? = null
    /**
     * Follows the latest TopicFavoriteEvent and decides which way starClick toggles.
     */
    private var isFavorite: Boolean = false
    /**
     * True while the quick-reply banner is shown. Together with `replyId`, it sends the next reply
     * as a child of that reply instead of a top-level reply.
     */
    private var isQuickReply: Boolean = false
    private val allowEnter: Boolean = true

    private lateinit var pageNotFoundLayout: RelativeLayout

    private lateinit var floatView: FloatView
    private lateinit var floatLayout: FrameLayout
    private lateinit var floatImageLayout: RelativeLayout
    private lateinit var floatSelectImage: ImageView
    private lateinit var floatReplyLayout: RelativeLayout
    private lateinit var floatReplyUser: MyTextView
    private lateinit var floatReplyContent: MyTextView
    private lateinit var shareLayout: FrameLayout
    private lateinit var sendLayout: FrameLayout
    private lateinit var rv: RecyclerView
    internal lateinit var editText: EditText
    private lateinit var sendText: MyTextView
    private var userMap = mutableMapOf<String, String>()

    /**
     * Kept equal to the edit text by the watcher, then rewritten in place with mention markup by
     * publishReply just before the request is built.
     */
    private var publishReplyText = ""
    private val adapter = MoreAdapter()
    internal var thumbUrl: String? = null
    /**
     * Latest full topic detail. It supplies the board id for permission checks, the share popup's
     * content, the edit intent and the `cloneTopic()` passed to other screens.
     */
    private var response: TopicDetailResponse? = null
    private var popupReply: PopupReply? = null
    private var popupShareView: PopupShareView? = null
    /**
     * Id of the reply targeted by quick reply. Set by showQuickReply and cleared by
     * hideFloatReply.
     */
    private var replyId: String? = null
    /**
     * Image picked for the next reply. Set by showImage and cleared after a successful publish or
     * when the image panel is closed. While set, the send button takes the upload path.
     */
    private var uploadImageFile: File? = null
    internal lateinit var placeHolderView: View
    /**
     * Covers the content until a WebViewLoadEvent or pageNotFound hides `placeHolderView`.
     */
    internal lateinit var placeholderFragment: PlaceholderFragment

    //滑动加载更多回复
    private val loadMoreListener = TopicDetailLoadMoreListener(this)

    /**
     * 创建布局
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_detail)

        // On KitKat and later, clears translucent status and navigation flags so the layout does
        // not draw under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        // `popReplyClickListener` and `shareClickListener` are property initializers, so they
        // already exist when onCreate passes them to the popups.
        popupReply = PopupReply(this, popReplyClickListener)
        thumbUrl = intent.getStringExtra(Constants.INTENT_TOPIC_THUMB)
        topicId = intent.getStringExtra(Constants.INTENT_TOPIC_ID)
        webMaster = intent.getBooleanExtra(Constants.NOTIFICATION_WEBMASTER, false)
        deleteTopic = intent.getBooleanExtra(Constants.INTENT_TOPIC_DELETE, false)
        // May be null when the intent carries no space; then the topic loads directly even in
        // webMaster mode.
        val space = intent.getSerializableExtra(Constants.INTENT_SPACE) as Space?

        popupShareView = PopupShareView(this, shareClickListener)

        toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar)
        toolbar.setConfig(MyToolbar.CONFIG_TITLE)
        // In webMaster mode the close icon runs removeController so the previous space is
        // restored; otherwise the back icon just finishes.
        if (webMaster) {
            toolbar.setLeftIcon(R.mipmap.icon_close, R.color.black,
                    View.OnClickListener { removeController() })
        } else {
            toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black,
                    View.OnClickListener { finish() })
        }
        // Built before initView so that the MenuSetEvent handling and TopicFavoriteEvent can fill
        // it; it is anchored on the toolbar's right icon.
        popupToolbarMenu = PopupMenu(this, toolbar.rightIcon)

        placeHolderView = findViewById(R.id.placeholader)
        placeHolderView.visibility = View.VISIBLE
        placeholderFragment = Fragment.instantiate(MainApplication.getApp(), PlaceholderFragment::class.java.name) as PlaceholderFragment
        // `commitAllowingStateLoss` lets the placeholder be added even if the state was already
        // saved.
        supportFragmentManager.beginTransaction().replace(R.id.placeholader, placeholderFragment).commitAllowingStateLoss()

        initView()

        // With a space in webMaster mode, enterSpace(space, false) must succeed first; its success
        // path calls loadDetail, so permissions are those of that space.
        if (webMaster && space != null) {
            enterSpace(space, false)
        } else {
            loadDetail()
        }

        //注册
        EventBus.getDefault().register(menuSetEventSubscription)
        // Each subscription registered here has a matching unregister in onDestroy; a new one
        // needs both lines.
        EventBus.getDefault().register(topicFavoriteEventSubscription)
        EventBus.getDefault().register(topicCloseEventSubscription)
        EventBus.getDefault().register(webViewLoadEventSubscription)
        EventBus.getDefault().register(topicUpdateEventSubscription)
        EventBus.getDefault().register(atChooseEventSubscription)
        EventBus.getDefault().register(replyDeleteEventSubscription)
        EventBus.getDefault().register(replyPublishEventSubscription)
    }

    /**
     * Unregisters the same eight subscriptions registered in onCreate, so no event reaches this
     * activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(menuSetEventSubscription)
        EventBus.getDefault().unregister(topicFavoriteEventSubscription)
        EventBus.getDefault().unregister(topicCloseEventSubscription)
        EventBus.getDefault().unregister(webViewLoadEventSubscription)
        EventBus.getDefault().unregister(topicUpdateEventSubscription)
        EventBus.getDefault().unregister(atChooseEventSubscription)
        EventBus.getDefault().unregister(replyDeleteEventSubscription)
        EventBus.getDefault().unregister(replyPublishEventSubscription)
    }

    /**
     * 初始化布局
     */
    private fun initView() {

        pageNotFoundLayout = findViewById(R.id.page_null_layout)
        floatLayout = findViewById(R.id.topic_float_layout)
        floatImageLayout = findViewById(R.id.image_layout)
        floatSelectImage = findViewById(R.id.reply_image)
        // 删除图片退出
        findViewById<View>(R.id.reply_image_close).setOnClickListener(floatClick)
        floatReplyLayout = findViewById(R.id.reply_layout)
        floatReplyUser = findViewById(R.id.reply_user_name)
        floatReplyContent = findViewById(R.id.reply_content)
        // 回复内容退出
        findViewById<View>(R.id.reply_close).setOnClickListener(floatClick)
        imageLayout = findViewById(R.id.publish_reply_image)
        // 选择图片
        imageLayout.setOnClickListener(imageClick)
        shareLayout = findViewById(R.id.share_layout)
        // `popupShareView` is set in onCreate before initView runs. `response` may still be null
        // if the topic has not loaded yet.
        shareLayout.setOnClickListener { popupShareView!!.show(response) }
        sendText = findViewById(R.id.send_text)
        // The send label starts gray; the watcher and showImage switch it to the focus colour once
        // there is something to send.
        sendText.setTextColor(resources.getColor(R.color.gray))
        sendLayout = findViewById(R.id.publish_reply_send)
        sendLayout.setOnClickListener(sendClickListener)
        editText = findViewById(R.id.publish_reply)
        editText.addTextChangedListener(watcher)
        // 点击删除
        editText.setOnKeyListener(keyListener)
        // Gaining focus prompts sign-up when there is no token, but still swaps the share button
        // for the send button.
        editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                run {
                    if (PreferencesStore.getToken() == null) {
                        ToastUtil.show(R.string.no_login)
                        UnLoginUtils.UserRegisterActivity(this@TopicDetailActivity)
                    }
                    shareLayout.visibility = View.GONE
                    sendLayout.visibility = View.VISIBLE
                }
            }
        }
        editText.setOnClickListener {
            if (PreferencesStore.getToken() == null) {
                ToastUtil.show(R.string.no_login)
                UnLoginUtils.UserRegisterActivity(this@TopicDetailActivity)
            }
        }

        rv = findViewById(R.id.topic_detail_rv)

        rv.layoutManager = LinearLayoutManager(this)

        rv.addOnScrollListener(loadMoreListener)

        // Reply rows are drawn by InformCommentViewType and every click goes to replyClick, which
        // reads the click type from the view's tags. Returning true from long click consumes it.
        adapter.userSoleRegister().register(InformCommentViewType().apply {
            setMoreClickListener(object : MoreClickListener {
                override fun onItemLongClick(view: View, position: Int): Boolean {
                    return true
                }

                override fun onItemClick(view: View, position: Int) {
                    replyClick(view)
                }
            })
        }).register(TopicReplyEmptyViewType()).multiRegister(TopicDetailResponse::class, object : MultiLink<TopicDetailResponse> {
            // Picks a view type per TopicDetailResponse row from the type string that `clone()`
            // set in loadDetail. Any other value gets a plain header type with no click listener.
            override fun link(data: TopicDetailResponse): MoreViewType<TopicDetailResponse> {
                return when (data.type) {
                    "header" -> buildHeader()
                    "body" -> TopicDetailBodyViewType()
                    "footer" -> buildFooterViewType()
                    else -> TopicDetailHeaderViewType()
                }
            }
        }).attachTo(rv)

        // The floating top bar, the app-bar listener and `popupMenu` exist only for live topics;
        // in delete mode the input area is hidden and `popupMenu` stays null.
        if (!deleteTopic) {
            floatView = findViewById(R.id.float_view)
            floatView.backLayout.setOnClickListener(floatClick)
            floatView.moreLayout.setOnClickListener(floatClick)
            val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
            appBarLayout.addOnOffsetChangedListener(appbarListener)
            popupMenu = PopupMenu(this, floatView.moreLayout)
        } else {
            findViewById<View>(R.id.input_layout).visibility = View.GONE
        }
    }

    /**
     * 帖子底部的表情回应
     * @return TopicDetailFooterViewType
     */
    private fun buildFooterViewType(): TopicDetailFooterViewType {
        // Each emoji button's view carries the footer row as its tag. The view id chooses the
        // reaction constant that emojiToggle adds or removes.
        return TopicDetailFooterViewType().apply {
            setMoreClickListener(object : MoreClickListener {
                override fun onItemLongClick(view: View, position: Int): Boolean {
                    TODO("not implemented")
                }

                override fun onItemClick(view: View, position: Int) {
                    val body = view.tag as TopicDetailResponse
                    when (view.id) {
                        R.id.topic_detail_footer_emoji_thumbup -> // 大拇指
                            emojiToggle(Constants.EM_THUMBSUP, body)
                        R.id.topic_detail_footer_emoji_joy -> // 笑哭
                            emojiToggle(Constants.EM_JOY, body)
                        R.id.topic_detail_footer_emoji_scream -> // 惊恐
                            emojiToggle(Constants.EM_SCREAM, body)
                        R.id.topic_detail_footer_emoji_think -> // 思考
                            emojiToggle(Constants.EM_THINKING_FACE, body)
                        R.id.topic_detail_footer_emoji_thumbdown -> // 踩
                            emojiToggle(Constants.EM_THUMBSDOWN, body)
                    }
                }
            })
        }

    }

    /**
     * Header clicks carry a User in the view tag and open that user's profile.
     */
    private fun buildHeader(): TopicDetailHeaderViewType {
        return TopicDetailHeaderViewType().apply {
            setMoreClickListener(object : MoreClickListener {
                override fun onItemLongClick(view: View, position: Int): Boolean {
                    return false
                }

                override fun onItemClick(view: View, position: Int) {
                    AvatarClickUtils.clickToMyProfile(this@TopicDetailActivity, view.getTag() as User)
                }
            })
        }
    }


    /**
     * Sends every back press through removeController, so webMaster mode also restores the
     * previous space on hardware back.
     */
    override fun onBackPressed() {
        removeController()
    }


    /**
     * In webMaster mode this pops the task stack and re-enters the space now on top with
     * finish=true, so no topic reload follows. finish() runs at once without waiting for that
     * request.
     */
    private fun removeController() {
        if (webMaster) {
            GlobalTask.remove()
            val space = GlobalTask.getCurrent()
            if (space != null) {
                enterSpace(space, true)
            }
        }
        finish()
    }

    /**
     * On OK the space is marked entered and given its storage dir, and the old current space is
     * pushed before being replaced. Session user and roles are then taken from the response, the
     * new space is pushed, and the drawer is told to refresh unread state.
     * `GlobalController.currentSpace` must be non-null here. On an error code the screen closes
     * and the error is shown.
     */
    private fun enterSpace(space: Space, finish: Boolean) {
        val identifier = space.identifier
        val enterSpaceRequest = EnterSpaceRequest(identifier)
        RequestLogic.Builder().setTaskId("enter_space").setRequest(enterSpaceRequest).setListener(object : KoalaTaskListener<EnterSpaceResponse>() {
            override fun onResponse(enterSpaceResponse: EnterSpaceResponse) {
                if (enterSpaceResponse.respCode == NetworkConstants.OK) {
                    space.oss_dir_name = enterSpaceResponse.oss_dir_name
                    space.entered = true
                    GlobalTask.put(GlobalController.currentSpace!!)
                    GlobalController.currentSpace = space

                    //进入Space
                    GlobalController.userInfo = enterSpaceResponse.getSession()
                    //权限
                    GlobalController.userRoles = enterSpaceResponse.permissions

                    GlobalTask.put(GlobalController.currentSpace!!)
                    // Only the opening path (finish=false) goes on to load the topic; the leaving
                    // path is already finishing.
                    if (!finish) {
                        loadDetail()
                    }
                    EventBus.getDefault().post(DrawerUnreadEvent(null))
                } else {
                    finish()
                    ErrorInfo.showError(enterSpaceResponse.respError.code)
                }
            }
        }).build().execute()
    }

    /**
     * The click-type tag picks the action: -1 opens quick reply, 0 opens the reply popup, and any
     * other value opens the reply thread in ReviewReplyActivity.
     */
    private fun replyClick(view: View) {
        val type = view.getTag(R.id.icc_rv_reply_click_type) as Int
        val replies = view.getTag(R.id.icc_tag_commit_reply) as Replies
        if (type == -1) {
            // 快速回复
            showQuickReply(replies)
        } else if (type == 0) {
            // 回复长按
            val userInfo = GlobalController.userInfo
            val userRoles = GlobalController.userRoles
            //判断权限
            if (userInfo != null && userRoles != null) {
                // Both checks are made against the topic's board. Delete-any covers others'
                // replies, delete-own only the user's own.
                val destroyAnyReply = PermissionInfo.checkPermission(response?.board?.id,
                        userRoles.destroy_reply)
                val destroyOwnReply = PermissionInfo.checkPermission(response?.board?.id,
                        userRoles.destroy_own_reply)
                // For the user's own reply, the popup opens only with destroy_own_reply, and
                // nothing opens without it. For others' replies the popup always opens, and the
                // flag is true only with destroy_reply. Without session info or roles, no popup
                // opens.
                if (replies.user?.id.equals(userInfo.id)) {
                    if (destroyOwnReply) {
                        popupReply?.show(replies, true)
                    }
                } else if (destroyAnyReply) {
                    popupReply?.show(replies, true)
                } else {
                    popupReply?.show(replies, false)
                }
            }
        } else {
            val intent = Intent()
            intent.setClass(this, ReviewReplyActivity::class.java)
            intent.putExtra(Constants.INTENT_FROM_TOPIC, true)
            intent.putExtra(Constants.INTENT_TOPIC, response?.cloneTopic())
            intent.putExtra(Constants.INTENT_REPLIES, replies)
            startActivity(intent)
        }
    }

    /**
     * 举报
     * @param type
     * @param id
     * @param context
     */
    private fun reportsDialog(type: Int, id: String, context: Context) {
        // The four reasons are shown in this order, and index 0 is checked by default.
        val items = arrayOf(
                MainApplication.getApp().getString(R.string.morefun_porno),
                MainApplication.getApp().getString(R.string.morefun_ad),
                MainApplication.getApp().getString(R.string.morefun_fraud),
                MainApplication.getApp().getString(R.string.morefun_other))
        // One-slot holder passed to both the selection and the confirm listener, so they share the
        // chosen reason. It starts as the report name of the first item, matching the default
        // check.
        val selectedReason = arrayOfNulls<String>(1)
        selectedReason[0] = ReportInfo.getReportByName(items[0])
        val builder = AlertDialog.Builder(context)
        builder.setTitle(MainApplication.getApp().getString(R.string.report))

        val selectListener = ReportTypeSelectListener(selectedReason, items)
        builder.setSingleChoiceItems(items, 0, selectListener)

        val confirmListener = ReportConfirmListener(selectedReason, items, context, type, id)
        builder.setPositiveButton(R.string.sure, confirmListener)
        builder.create().show()
    }

    /**
     * Needs a non-empty topicId, else it shows the not-found view. The three clones are added in
     * order, so header, body and footer sit at positions 0, 1 and 2. The reaction callbacks rely
     * on position 2.
     */
    private fun loadDetail() {
        if (!StringUtils.isEmpty(topicId)) {
            val request: BaseRequest = if (deleteTopic) {
                DeleteTopicDetailRequest(topicId as String)
            } else {
                TopicDetailRequest("", topicId as String)
            }
            RequestLogic.Builder()
                    .setTaskId("topic " + topicId)
                    .setRequest(request)
                    .setListener(object : KoalaTaskListener<TopicDetailResponse>() {
                        override fun onResponse(topicDetailResponse: TopicDetailResponse) {
                            if (topicDetailResponse.respCode == NetworkConstants.OK) {
                                response = topicDetailResponse
                                val header = topicDetailResponse.clone("header")
                                adapter.loadData(header)
                                val body = topicDetailResponse.clone("body")
                                adapter.loadData(body)
                                val footer = topicDetailResponse.clone("footer")
                                adapter.loadData(footer)
                                if (!deleteTopic) {
                                    // Publishes the topic's closed and favorite flags with its
                                    // board and author ids, from which the menus are built; board
                                    // and user ids are cast to String.
                                    EventBus.getDefault().post(MenuSetEvent(
                                            topicDetailResponse.closed,
                                            topicDetailResponse.favorited,
                                            topicDetailResponse.board?.id as String,
                                            topicDetailResponse.user?.id as String))
                                    loadReplies(null)
                                } else {
                                    // A deleted topic shows no replies, so paging is switched off.
                                    isLoadMore = false
                                }
                            } else if (topicDetailResponse.respCode == KoalaHttpStatus.PAGE_NOT_FOUND) {
                                pageNotFound()
                            } else {
                                ErrorInfo.showError(topicDetailResponse.respError.code)
                            }
                        }
                    }).build().execute()
        } else {
            pageNotFound()
        }
    }

    /**
     * A null `after` asks for the first page. Each page holds up to 10 replies with up to 3 child
     * replies each. The task id includes the cursor, so each page request gets a different id.
     */
    internal fun loadReplies(after: String?) {
        val repliesRequest = RepliesRequest("", topicId as String)
        repliesRequest.addParams("after", after)
        repliesRequest.addParams("count", "10")
        repliesRequest.addParams("child_replies_size", "3")

        RequestLogic.Builder().setTaskId("replies" + topicId + after).setRequest(repliesRequest).setListener(object : KoalaTaskListener<RepliesResponse>() {
            override fun onResponse(repliesResponse: RepliesResponse) {
                if (repliesResponse.respCode == NetworkConstants.OK) {
                    // Updated before loadReply so that loadReply can tell whether this is the last
                    // page.
                    isLoadMore = repliesResponse.meta.more
                    if (!repliesResponse.replies.isEmpty()) {
                        loadReply(repliesResponse)
                    } else {
                        //empty
                        adapter.loadData(ReplyEmpty())
                    }
                } else {
                    ErrorInfo.showError(repliesResponse.respError.code)
                }
            }
        }).build().execute()
    }

    /**
     * Any trailing Footer row is removed before the new rows are appended. For a page with replies
     * r1 to r10, `afterId` becomes r10 and each reply is tagged "child" for its view type. After
     * the last page, a 10dp divider in the background colour closes the list.
     */
    private fun loadReply(response: RepliesResponse) {
        //去掉FOOTER
        removeFooter()
        afterId = response.replies[response.replies.size - 1].id
        for (replies in response.replies) {
            replies.type = "child"
            adapter.loadData(replies)
        }

        if (!isLoadMore) {
            adapter.loadData(Division(resources.getDimension(R.dimen.margin_10dp), R.color.bg))
        }
    }

    /**
     * Only the last row is checked, so a Footer anywhere else stays.
     */
    private fun removeFooter() {
        if (adapter.itemCount > 0) {
            //列表的最后一个对象
            val data = adapter.getData(adapter.itemCount - 1)
            if (data is Footer) {
                adapter.removeData(data)
            }
        }
    }

    private fun pageNotFound() {
        pageNotFoundLayout.visibility = View.VISIBLE
        pageNotFoundLayout.setOnClickListener(PageNotFoundClickListener)
        // The placeholder is hidden so the not-found layout is not covered.
        if (placeHolderView.visibility == View.VISIBLE) {
            placeHolderView.visibility = View.GONE
        }
    }

    internal fun publishReply(replyAttachment: ReplyAttachment?) {
        for (key in userMap.keys) {
            val value = userMap[key]
            val at = StringUtils.AtFormat(value as String, key)
            publishReplyText = publishReplyText.replace("${'@'}$value".toRegex(), at)
        }

        val replyRequest = PublishReplyRequest(topicId!!)
        replyRequest.addParams("body", publishReplyText)

        if (replyAttachment != null) {
            replyRequest.addParams("attachment[url]", replyAttachment.url)
            replyRequest.addParams("attachment[type]", replyAttachment.type)
            replyRequest.addParams("attachment[meta][h]", replyAttachment.meta!!.height)
            replyRequest.addParams("attachment[meta][w]", replyAttachment.meta!!.width)
        }
        RequestLogic.Builder().setTaskId("replies" + topicId!!).setRequest(replyRequest).setListener(object : KoalaTaskListener<PublishReplyResponse>() {
            override fun onResponse(publishReplyResponse: PublishReplyResponse) {
                if (publishReplyResponse.respCode == NetworkConstants.OK) {
                    publishData(publishReplyResponse)
                } else {
                    ErrorInfo.showError(publishReplyResponse.respError.code)
                }
            }
        }).build().execute()
    }

    /**
     * Removes a trailing ReplyEmpty and clears the input, which also clears `publishReplyText`
     * through the watcher. The reply is shown locally only when all pages are loaded: an image
     * reply replaces its local preview, anything else is appended. The list scrolls to the end
     * only while it has at most 15 rows.
     */
    private fun publishData(response: PublishReplyResponse) {
        if (adapter.getData(adapter.itemCount - 1) is ReplyEmpty) {
            //移除最后一个对象
            adapter.removeData(adapter.itemCount - 1)
        }
        editText.setText(null)
        val replies = response.clone("child")

        if (!isLoadMore) {
            if (replies.attachment != null) {
                replaceReply(replies)
            } else {
                adapter.loadData(replies)
            }
            if (adapter.itemCount <= 15) {
                rv.scrollToPosition(adapter.itemCount - 1)
            }
        }
        uploadImageFile = null
        ToastUtil.show(R.string.success)
        sendShareSwitch()
    }

    /**
     * Without a token it prompts sign-up. Otherwise a reaction already in `my_reactions` is
     * removed and any other is added, so each tap toggles it. `my_reactions` must be non-null.
     */
    private fun emojiToggle(type: String, body: TopicDetailResponse) {
        if (PreferencesStore.getToken() == null) {
            ToastUtil.show(R.string.no_login)
            UnLoginUtils.UserRegisterActivity(this)
        } else {
            if (body.my_reactions!!.contains(type)) {
                // 点赞过
                deleteReaction(type)
            } else {
                publishReaction(type)
            }
        }
    }

    /**
     * 发布赞
     * @param reactions
     */
    private fun publishReaction(reactions: String) {
        // Success copies the new counts and the user's reactions into row 2, the footer added
        // third by loadDetail, and redraws only that row.
        val request = ReactionTopicIdRequest(topicId!!)
        request.addParams("reaction", reactions)
        request.addParams("topic_id", topicId)
        RequestLogic.Builder().setTaskId("reactions_count id" + topicId + reactions).setRequest(request).setListener(object : KoalaTaskListener<ReactionTopicIdResponse>() {
            override fun onResponse(reactionResponse: ReactionTopicIdResponse) {
                if (reactionResponse.respCode == NetworkConstants.OK) {
                    val footer = adapter.getData(2) as TopicDetailResponse
                    footer.reactions_count = reactionResponse.reactions_count
                    footer.my_reactions = reactionResponse.my_reactions
                    adapter.notifyItemChanged(2)
                } else {
                    ErrorInfo.showError(reactionResponse.respError.code)
                }
            }
        }).build().execute()
    }

    /**
     * 删除 赞
     * @param reactions
     */
    private fun deleteReaction(reactions: String) {
        // The reaction goes both in the request's constructor and in its params.
        val request = ReactionDelTopicIdRequest(topicId!!, reactions)
        request.addParams("reaction", reactions)
        request.addParams("topic_id", topicId)


        RequestLogic.Builder().setTaskId("del reactions_count id" + topicId + reactions).setRequest(request).setListener(object : KoalaTaskListener<ReactionTopicIdResponse>() {
            override fun onResponse(reactionResponse: ReactionTopicIdResponse) {
                if (reactionResponse.respCode == NetworkConstants.OK) {
                    val footer = adapter.getData(2) as TopicDetailResponse
                    footer.reactions_count = reactionResponse.reactions_count
                    footer.my_reactions = reactionResponse.my_reactions
                    adapter.notifyItemChanged(2)
                } else {
                    ErrorInfo.showError(reactionResponse.respError.code)
                }
            }
        }).build().execute()
    }

    /**
     * Sends a child reply to `replyId`. Mentions are replaced here as plain strings rather than as
     * regex. On success it clears the input, closes the quick-reply banner and adds the reply to
     * its parent's row through insertReply.
     */
    private fun publishReply(topicId: String, replyId: String) {
        for (key in userMap.keys) {
            val value = userMap[key]
            val at = StringUtils.AtFormat(value as String, key)
            publishReplyText = publishReplyText.replace("@$value", at)
        }

        val replyRequest = PublishReplyRequest(topicId)
        replyRequest.addParams("body", publishReplyText)
        replyRequest.addParams("parent_id", replyId)
        RequestLogic.Builder().setTaskId("parentReply$topicId").setRequest(replyRequest).setListener(object : KoalaTaskListener<PublishReplyResponse>() {
            override fun onResponse(publishReplyResponse: PublishReplyResponse) {
                if (publishReplyResponse.respCode == NetworkConstants.OK) {
                    ToastUtil.show(R.string.success)
                    editText.setText(null)
                    hideFloatReply()
                    val replies = publishReplyResponse.clone("child")
                    insertReply(replies)
                    sendShareSwitch()
                } else {
                    ErrorInfo.showError(publishReplyResponse.respError.code)
                }
            }
        }).build().execute()
    }

    /**
     * Handles the delete key on press down only, and only for non-empty text. It always returns
     * false, so the default delete still runs after any extra removal.
     */
    private val keyListener = object : View.OnKeyListener {
        override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.action == KeyEvent.ACTION_DOWN) {
                val text = editText.text.toString()
                if (text.isNotEmpty()) {
                    val indexAt = text.lastIndexOf("@")
                    val indexSpace = text.lastIndexOf(" ")
                    // With no "@" in the text, or a last character that is not a space, the empty
                    // range at the end is deleted. That leaves the default handling alone.
                    if (indexAt == -1 || indexSpace != text.length - 1) {
                        editText.text.delete(text.length, text.length)
                    } else {
                        // Text ends in a space after a mention: the "@name" before that space is
                        // deleted as one unit. For "hi @Tom ", indexAt is 3 and indexSpace is 7, so
                        // "@Tom" (3..7) is removed. The trailing space is left for the default key
                        // handling, since the listener returns false.
                        val matcher = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+").matcher(text.substring(indexAt, indexSpace))
                        // The text between "@" and the space must be one mention made of the
                        // pattern's characters. In "@x y " the slice "@x y" holds a space, so only
                        // the default delete happens.
                        if (matcher.matches()) {
                            editText.text.delete(indexAt, indexSpace)
                        }
                    }
                }
            }
            return false
        }
    }

    /**
     * 输入@时选择用户，并根据内容切换发送按钮颜色
     */
    internal var watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        // Any change that leaves the text ending in "@", deletions included, opens
        // AtChooseActivity for this topic. The chosen user comes back as an AtChooseEvent tagged
        // AT_FROM_PARENT_REPLY.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString().endsWith("@")) {
                val intent = Intent()
                intent.setClass(this@TopicDetailActivity, AtChooseActivity::class.java)
                intent.putExtra(Constants.INTENT_AT_TAG, Constants.AT_FROM_PARENT_REPLY)
                intent.putExtra(Constants.INTENT_TOPIC_ID, topicId)
                startActivity(intent)
            }
        }

        // Keeps `publishReplyText` equal to the text, and the send colour gray when it is empty
        // and focus colour otherwise.
        override fun afterTextChanged(s: Editable) {
            if (StringUtils.isEmpty(s.toString())) {
                publishReplyText = ""
                sendText.setTextColor(resources.getColor(R.color.gray))
            } else {
                publishReplyText = s.toString()
                sendText.setTextColor(resources.getColor(R.color.focus))
            }
        }
    }

    /**
     * Only results for the picker's request code with data are handled. The picker is limited to
     * one photo, so only the first path is used, and only if that file exists.
     */
    private fun resultImage(requestCode: Int, data: Intent?) {
        // 选图返回的图片路径列表
        if (null != data && requestCode == PickPhotoView.PICK_PHOTO_DATA) {
            val imagePaths = data.getSerializableExtra(PickPhotoView.INTENT_IMG_LIST_SELECT) as List<String>
            val path = imagePaths[0]
            if (!StringUtils.isEmpty(path)) {
                val file = File(path)
                if (file.exists()) {
                    showImage(file)
                }
            }
        }
    }

    /**
     * 快速回复
     * @param reply 回复内容
     */
    private fun showQuickReply(reply: Replies) {
        // Hides the image button, because a quick reply sends text only, and shows the banner with
        // the target's username and body. For image replies the banner shows a fixed label instead
        // of the body.
        isQuickReply = true
        editText.requestFocus()
        shareLayout.visibility = View.GONE
        imageLayout.visibility = View.GONE
        sendLayout.visibility = View.VISIBLE
        floatLayout.visibility = View.VISIBLE
        floatImageLayout.visibility = View.GONE
        floatReplyLayout.visibility = View.VISIBLE
        floatReplyUser.text = reply.user?.username
        if (reply.attachment != null && reply.attachment?.type == "image") {
            floatReplyContent.setText(R.string.image_reply)
            replyId = reply.id
        } else {
            floatReplyContent.text = reply.body
            replyId = reply.id
        }

    }


    /**
     * 显示图片
     * @param oldFile
     */
    private fun showImage(oldFile: File) {
        // Decodes in two passes. The first reads only the bounds, then ImageUtil picks a sample
        // size from the product of the view's layout width and height (40000 for a 200 by 200
        // view), and the second pass decodes the scaled bitmap. The image panel replaces the reply
        // banner, and the file is kept for the send button.
        val params = floatSelectImage.layoutParams
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(oldFile.absolutePath, opts)
        opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, params.width * params.height)
        opts.inJustDecodeBounds = false
        val bmp = BitmapFactory.decodeFile(oldFile.absolutePath, opts)
        floatSelectImage.setImageBitmap(bmp)
        floatLayout.visibility = View.VISIBLE
        floatReplyLayout.visibility = View.GONE
        floatImageLayout.visibility = View.VISIBLE
        sendText.setTextColor(resources.getColor(R.color.focus))
        uploadImageFile = oldFile
        sendLayout.visibility = View.VISIBLE
        shareLayout.visibility = View.GONE
    }

    /**
     * Copies the image into the upload cache under a new name, from which `copyImageFile` returns
     * the metadata. It shows a local preview and starts UploadImageTask in the background with
     * this activity, the copy and the attachment. The new file name is what replaceReply later
     * matches.
     */
    private fun uploadImage(oldFile: File) {
        val newFile = File(SDCardUtil.getUploadTopicImageCache(), SDCardUtil.getUploadFileName())
        val metaData = SDCardUtil.copyImageFile(oldFile, newFile, 500, 500, 1024)
        val replyAttachment = ReplyAttachment()
        replyAttachment.type = "image"
        replyAttachment.meta = metaData
        replyAttachment.fileName = newFile.name
        previewReply(replyAttachment)
        ExecuteHelper.getLogicHelper().executeOnBackground(UploadImageTask(this, newFile, replyAttachment))
    }

    /**
     * Adds a reply row built on the device, carrying the current text, the attachment's file name,
     * type and size, the session user and the current time in seconds. 1700000000123 ms becomes
     * "1700000000". Like publishData, it does so only when all pages are loaded, and it removes a
     * trailing ReplyEmpty first.
     */
    private fun previewReply(replyAttachment: ReplyAttachment) {
        floatLayout.visibility = View.GONE
        if (!isLoadMore) {
            val replies = Replies()
            replies.body = publishReplyText
            replies.attachment = ReplyAttachment()
            replies.attachment!!.fileName = replyAttachment.fileName
            replies.attachment!!.type = replyAttachment.type
            replies.attachment!!.meta = MetaData()
            replies.attachment!!.meta!!.w = replyAttachment.meta!!.width
            replies.attachment!!.meta!!.h = replyAttachment.meta!!.height
            val user = GlobalController.userInfo
            if (user != null) {
                replies.user = user.cloneUser()
            }
            replies.ts = (SystemUtils.currentTime / 1000).toString()
            replies.type = "child"
            //判断如果是最后的对象等于ReplyEmpty类型，就移除
            if (adapter.getData(adapter.itemCount - 1) is ReplyEmpty) {
                //移除最后一个对象
                adapter.removeData(adapter.itemCount - 1)
            }
            adapter.loadData(replies)
        }
    }

    /**
     * Only image replies are handled. The first reply row whose attachment file name occurs in the
     * server url (for example "abc.jpg" in a url ending in abc.jpg) is replaced at the same index.
     * If none matches, the list is left unchanged.
     */
    private fun replaceReply(replies: Replies) {
        if (replies.attachment!!.type == "image") {
            for (item in adapter.list) {
                if (item is Replies) {
                    if (item.attachment != null && !StringUtils.isEmpty(item.attachment!!.fileName)) {
                        if (replies.attachment!!.url.contains(item.attachment!!.fileName)) {
                            //获取所在角标
                            val index = adapter.list.indexOf(item)
                            adapter.removeData(index)
                            adapter.loadData(index, replies)
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the list and resets paging, so the next loadReplies(null) starts from the first
     * page.
     */
    private fun clear() {
        adapter.removeAllData()
        afterId = null
        isLoadMore = true
    }

    //点击监听
    private val listener = Toolbar.OnMenuItemClickListener { item ->
        menuClick(item)
        // Returning true marks the item as handled.
        true
    }

    /**
     * Used for both the floating-bar menu and the toolbar menu, so both go through menuClick.
     */
    internal val menuItemClickListener: PopupMenu.OnMenuItemClickListener = PopupMenu.OnMenuItemClickListener { item ->
        menuClick(item)
        true
    }

    /**
     * Fills a topic menu from the topic's state and the user's roles for its board: star or
     * unstar, close or reopen, edit, delete, move, and report on others' topics.
     */
    internal fun setMenu(popupMenu: PopupMenu?, menuRes: Int, event: MenuSetEvent?, listener: PopupMenu.OnMenuItemClickListener) {
        // Returns early when the menu does not exist yet, for example `popupMenu` on a deleted
        // topic, or when no MenuSetEvent has arrived.
        if (popupMenu == null || event == null) {
            return
        }
        popupMenu.setOnMenuItemClickListener(listener)
        // inflate appends items to the menu, which is why the event handlers clear each menu
        // before rebuilding it.
        popupMenu.menuInflater.inflate(menuRes, popupMenu.menu)
        val menu = popupMenu.menu
        val roles = GlobalController.userRoles
        // Owner check. With no session user this is true only if `ownId` is also null.
        val own = GlobalController.userInfo?.id == event.ownId
        // True when the user holds the general permission on the board, or owns the topic and
        // holds the own-only one. An author with only update_own_topic sees Edit; others need
        // update_topic.
        fun can(any: List<String>?, ownOnly: List<String>? = null) =
                any != null && PermissionInfo.checkPermission(event.boardId, any) ||
                        own && ownOnly != null && PermissionInfo.checkPermission(event.boardId, ownOnly)
        menu.findItem(R.id.action_starred).isVisible = !event.favorited
        menu.findItem(R.id.action_unstarred).isVisible = event.favorited
        menu.findItem(R.id.action_close).isVisible = !event.closed && can(roles?.close_topic)
        menu.findItem(R.id.action_open).isVisible = event.closed && can(roles?.open_topic)
        menu.findItem(R.id.action_edit).isVisible = can(roles?.update_topic, roles?.update_own_topic)
        menu.findItem(R.id.action_delete).isVisible = can(roles?.destroy_topic, roles?.destroy_own_topic)
        menu.findItem(R.id.action_move).isVisible = can(roles?.move_topic)
        menu.findItem(R.id.action_report).isVisible = !own
    }

    /**
     * Property initializer, so it exists before onCreate passes it to PopupShareView.
     */
    internal var shareClickListener: PopupShareView.OnPopShareClickListener = TopicDetailShareListener(this)

    /**
     * 帖子菜单点击
     * @param item 选中对象
     */
    private fun menuClick(item: MenuItem) {
        // Delete and edit are refused with a toast while the topic is closed, and both need
        // `menuSetEvent`. Report and star ask for sign-up without a token. The other actions call
        // TopicOperation directly.
        when (item.itemId) {
            R.id.action_close -> TopicOperation.closeTopic(topicId!!)
            R.id.action_delete -> if (menuSetEvent!!.closed) {
                ToastUtil.show(R.string.topic_was_closed)
            } else {
                if (response != null) {
                    TopicOperation.deleteTopic(response!!.cloneTopic(), this)
                }
            }
            R.id.action_edit -> if (menuSetEvent!!.closed) {
                ToastUtil.show(R.string.topic_was_closed)
            } else {
                val intent = Intent()
                intent.putExtra(Constants.INTENT_TOPIC_EDIT, response)
                intent.setClass(this, PublishBoardContentActivity::class.java)
                startActivity(intent)
            }
            R.id.action_move -> {
                val intent = Intent()
                intent.setClass(this, TopicMoveActivity::class.java)
                //putExtra 进行传输
                intent.putExtra(Constants.INTENT_TOPIC_ID, topicId)
                // Started as a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            R.id.action_report -> {
                //用户判断是否进行登陆
                if (PreferencesStore.getToken() == null) {
                    ToastUtil.show(R.string.no_login)
                    UnLoginUtils.UserRegisterActivity(this)
                } else {
                    // 记录ID与类型
                    reportsDialog(Constants.TOPIC_REPORT, topicId as String, this)
                }
            }
            R.id.action_open -> TopicOperation.reOpenTopic(topicId!!)
            R.id.action_starred -> {
                //用户判断是否进行登陆
                if (PreferencesStore.getToken() == null) {
                    ToastUtil.show(R.string.no_login)
                    UnLoginUtils.UserRegisterActivity(this)
                } else {
                    TopicOperation.favoriteTopic(topicId!!)
                }
            }
            R.id.action_unstarred -> TopicOperation.unfavoriteTopic(topicId!!)
            else -> {
            }
        }
    }

    /**
     * 选择图片的结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than cancelled goes to resultImage, which then filters on the request
        // code.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_CANCELED) {
            resultImage(requestCode, data)
        }
    }

    /**
     * 添加Reply数据
     * @param reply
     */
    private fun insertReply(reply: Replies) {
        // Looks for the parent among top-level reply rows only. There it prepends the reply to the
        // parent's children, raises the count by one and redraws that row. If the parent is not in
        // the list, nothing changes.
        val parentId = reply.parent_id
        for (item in adapter.list) {
            if (item is Replies) {
                val replies = item
                if (replies.id == parentId) {
                    replies.replies.add(0, reply)
                    replies.replies_count = replies.replies_count + 1
                    val position = adapter.list.indexOf(item)
                    adapter.notifyItemChanged(position)
                    return
                }
            }
        }
    }

    /**
     * 关闭快速回复
     */
    private fun hideFloatReply() {
        // Leaves quick-reply mode, brings the image button back and lets sendShareSwitch choose
        // share or send.
        isQuickReply = false
        replyId = null
        floatLayout.visibility = View.GONE
        imageLayout.visibility = View.VISIBLE
        sendShareSwitch()
    }

    private fun sendShareSwitch() {
        // The share button returns only when the input is empty and no banner or image panel is
        // open; it also drops focus. Otherwise the send button stays.
        if (editText.text.isEmpty() && floatLayout.visibility == View.GONE) {
            shareLayout.visibility = View.VISIBLE
            sendLayout.visibility = View.GONE
            editText.clearFocus()
        } else {
            sendLayout.visibility = View.VISIBLE
            shareLayout.visibility = View.GONE
        }
    }


    //收藏状态变化
    private val topicFavoriteEventSubscription = object : Subscription<TopicFavoriteEvent>() {
        // Clears and rebuilds both menus from the updated flag, then toasts the outcome. Both
        // menus and `menuSetEvent` must exist here.
        override fun handleMessage(event: TopicFavoriteEvent) {
            popupToolbarMenu!!.menu.clear()
            popupMenu!!.menu.clear()
            menuSetEvent!!.favorited = event.isFavorite
            setMenu(popupToolbarMenu, R.menu.menu_admin, menuSetEvent, menuItemClickListener)
            setMenu(popupMenu, R.menu.menu_admin, menuSetEvent, menuItemClickListener)
            isFavorite = event.isFavorite
            if (event.isFavorite) {
                ToastUtil.show(R.string.star_success)
            } else {
                ToastUtil.show(R.string.unstar_success)
            }
        }

    }

    /**
     * Created with this activity and registered in onCreate like the others.
     */
    private val menuSetEventSubscription = TopicDetailMenuSetSubscription(this)

    private val topicCloseEventSubscription = object : Subscription<TopicCloseEvent>() {
        // Uses null-safe calls throughout and updates the closed flag before rebuilding both
        // menus. Closing disables the input and the image picker and shows the closed hint;
        // reopening restores both.
        override fun handleMessage(event: TopicCloseEvent) {
            popupToolbarMenu?.menu?.clear()
            popupMenu?.menu?.clear()
            menuSetEvent?.closed = event.isClose

            setMenu(popupToolbarMenu, R.menu.menu_admin, menuSetEvent, menuItemClickListener)
            setMenu(popupMenu, R.menu.menu_admin, menuSetEvent, menuItemClickListener)

            if (event.isClose) {
                ToastUtil.show(R.string.close_success)
                editText.isEnabled = false
                editText.setHint(R.string.topic_close)
                imageLayout.setOnClickListener(null)
            } else {
                ToastUtil.show(R.string.reOpen_success)
                editText.isEnabled = true
                editText.setHint(R.string.add_comment)
                imageLayout.setOnClickListener(imageClick)
            }
        }
    }

    private val webViewLoadEventSubscription = object : Subscription<WebViewLoadEvent>() {
        // `allowEnter` is fixed at true, so every event posts the task. It hides the placeholder
        // after a 1 ms delay on a Handler for the current thread's looper.
        override fun handleMessage(event: WebViewLoadEvent) {
            if (allowEnter) {
                val runnable = Runnable {
                    if (placeHolderView.visibility == View.VISIBLE) {
                        placeHolderView.visibility = View.GONE
                    }
                }
                Handler().postDelayed(runnable, 1)
            }
        }
    }

    private val topicUpdateEventSubscription = object : Subscription<TopicUpdateEvent>() {
        // Takes the edited topic and its id, empties the list and rebuilds the header, body and
        // footer rows. It then reloads replies from the first page.
        override fun handleMessage(event: TopicUpdateEvent) {
            response = event.response
            topicId = event.response.id
            if (response != null) {
                clear()
                adapter.loadData(event.response.clone("header"))
                adapter.loadData(event.response.clone("body"))
                adapter.loadData(event.response.clone("footer"))
                loadReplies(null)
            }
        }
    }

    private val atChooseEventSubscription = object : Subscription<AtChooseEvent>() {
        // Only picks made for reply input are applied. The id-to-name pair is stored for
        // publishReply, and "name " is appended after the typed "@". The trailing space lets the
        // delete key remove the whole mention.
        override fun handleMessage(event: AtChooseEvent) {
            if (event.tag == Constants.AT_FROM_PARENT_REPLY) {
                userMap[event.user.id] = event.user.username
                editText.append(event.user.username + " ")
            }
        }
    }

    private val replyDeleteEventSubscription = object : Subscription<ReplyDeleteEvent>() {
        // Removes the first top-level reply row with that id and stops at once, so the loop does
        // not go on over a changed list. Child replies inside a row are not searched.
        override fun handleMessage(event: ReplyDeleteEvent) {
            val replyId = event.replyId
            for (item in adapter.list) {
                if (item is Replies) {
                    if (item.id == replyId) {
                        val index = adapter.list.indexOf(item)
                        adapter.list.removeAt(index)
                        adapter.notifyItemRemoved(index)
                        break
                    }
                }
            }
        }
    }

    private val replyPublishEventSubscription = object : Subscription<ReplyPublishEvent>() {
        // Replies published elsewhere are added under their parent row through the same path as
        // quick replies.
        override fun handleMessage(event: ReplyPublishEvent) {
            insertReply(event.reply)
        }
    }


    /**
     * 对布局进行监听
     */
    private val appbarListener = object : AppBarStateChangeListener() {
        // The floating bar is hidden while the app bar is fully expanded and shown when it is
        // collapsed. Other states leave it as it is.
        override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
            if (state == State.EXPANDED) {
                floatView.visibility = View.GONE
            } else if (state === State.COLLAPSED) {
                //展示
                floatView.visibility = View.VISIBLE
            }
        }
    }

    //浮层与悬浮栏的点击，按控件id区分
    private val floatClick = View.OnClickListener { v ->
        when (v.id) {
            // Back from the floating bar goes through removeController, like the toolbar and
            // hardware back.
            R.id.back_layout -> removeController()
            R.id.reply_close -> hideFloatReply()
            // Discards the pending image and closes the panel, so the next send carries text only.
            R.id.reply_image_close -> {
                floatLayout.visibility = View.GONE
                uploadImageFile = null
                sendShareSwitch()
            }
            // Shows the floating-bar menu, which must already exist.
            R.id.more_layout -> popupMenu!!.show()
        }
    }

    /**
     * Toggles favorite based on `isFavorite`, which the favorite-event handler keeps current.
     */
    private val starClick = View.OnClickListener {
        if (isFavorite) {
            TopicOperation.unfavoriteTopic(topicId!!)
        } else {
            TopicOperation.favoriteTopic(topicId!!)
        }
    }


    /**
     * 帖子菜单
     */
    internal var popupMenu: PopupMenu? = null
    /**
     * Toolbar copy of the topic menu, anchored on the toolbar's right icon; onCreate creates it
     * for live and deleted topics alike.
     */
    internal var popupToolbarMenu: PopupMenu? = null

    /**
     * 回复弹窗的点击
     */
    private val popReplyClickListener = object : PopupReply.OnPopReplyClickListener {
        // Opens the reply's thread with the topic copy and the reply itself.
        override fun onReplyClick(reply: Replies) {
            val intent = Intent()
            intent.setClass(this@TopicDetailActivity, ReviewReplyActivity::class.java)
            intent.putExtra(Constants.INTENT_FROM_TOPIC, true)
            intent.putExtra(Constants.INTENT_REPLIES, reply)
            intent.putExtra(Constants.INTENT_TOPIC, response?.cloneTopic())
            startActivity(intent)
        }

        override fun onCopyClick(reply: Replies) {
            StringUtils.copy(reply.body, this@TopicDetailActivity)
            ToastUtil.show(R.string.copy_success)
        }

        // Reporting needs a token and uses the reply id with the reply report type.
        override fun onReportClick(reply: Replies) {
            if (PreferencesStore.getToken() == null) {
                ToastUtil.show(R.string.no_login)
                UnLoginUtils.UserRegisterActivity(this@TopicDetailActivity)
            } else {
                reportsDialog(Constants.REPLY_REPORT, reply.id, this@TopicDetailActivity)
            }
        }

        override fun onDeleteClick(reply: Replies) {
            // Only asks TopicOperation to delete the reply; the row is removed only when a
            // ReplyDeleteEvent reaches this screen.
            TopicOperation.deleteReply(reply.id)
        }
    }
    /**
     * Opens the photo picker for a single image with camera shown, 4 columns and gifs hidden. The
     * chosen path comes back through onActivityResult and resultImage.
     */
    internal val imageClick = View.OnClickListener {
        if (PreferencesStore.getToken() == null) {
            ToastUtil.show(R.string.no_login)
            UnLoginUtils.UserRegisterActivity(this)
        } else {
            PickPhotoView.Builder(this)
                    .setPickPhotoSize(1)
                    .setShowCamera(true)
                    .setSpanCount(4)
                    .setLightStatusBar(true)
                    .setStatusBarColor("#ffffff")
                    .setToolbarColor("#ffffff")
                    .setToolbarIconColor("#000000")
                    .setShowGif(false)
                    .start()
        }
    }

    /**
     * Checks run in order: token, closed flag, roles, create_reply on the topic's board, closed
     * flag again. Any failure shows a toast and stops.
     */
    private val sendClickListener = View.OnClickListener {
        if (PreferencesStore.getToken() == null) {
            ToastUtil.show(R.string.no_login)
            UnLoginUtils.UserRegisterActivity(this@TopicDetailActivity)
        } else {

            if (menuSetEvent?.closed == true) {
                ToastUtil.show(R.string.topic_close)
                return@OnClickListener
            }
            //权限
            val userRole = GlobalController.userRoles
            if (userRole == null) {
                ToastUtil.show(R.string.no_premission_to_reply)
                return@OnClickListener
            }
            val createReply = PermissionInfo.checkPermission(response?.board?.id,
                    userRole.create_reply)
            if (!createReply) {
                ToastUtil.show(R.string.no_premission_to_reply)
                return@OnClickListener
            }

            if (menuSetEvent != null && menuSetEvent!!.closed) {
                ToastUtil.show(R.string.topic_was_closed)
                return@OnClickListener
            }

            // A quick reply is sent only with text, as a child of `replyId`.
            if (isQuickReply && !StringUtils.isEmpty(replyId)) {
                if (!StringUtils.isEmpty(publishReplyText)) {
                    publishReply(topicId as String, replyId as String)
                }
            } else {
                // Otherwise a pending image takes priority and goes through uploadImage; text-only
                // replies go through publishReply(null). With neither, nothing is sent.
                if (!StringUtils.isEmpty(publishReplyText) || uploadImageFile != null) {
                    if (uploadImageFile != null) {
                        uploadImage(uploadImageFile as File)
                    } else if (!StringUtils.isEmpty(publishReplyText)) {
                        publishReply(null)
                    }
                }
            }
        }
    }
}
