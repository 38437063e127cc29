/*
 * Shows a one-to-one chat for the user passed in the activity intent, in a reversed RecyclerView
 * where index 0 is the newest message and sits at the bottom. Pages come from MessageDatabase
 * keyed by channel; pull-to-refresh asks for older ones through the beforeTs cursor, and only when
 * the database has none does it fetch 30 from the server, store them and read the database again.
 * Event bus subscriptions, registered in onViewCreated and removed in onDestroyView, add incoming
 * messages, settle outgoing placeholders by unique_id and refresh downloaded attachments. Audio
 * items share one AudioPlayer, the play icon of the last clicked item and the isPlaying flag.
 */
package com.calmevel.yunying.function.im

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.CloseKeyboardEvent
import com.calmevel.morecore.eventbus.bus.IMFayeEvent
import com.calmevel.morecore.eventbus.bus.LoadAttachmentEvent
import com.calmevel.morecore.eventbus.bus.MessageOutEvent
import com.calmevel.morecore.eventbus.bus.ReSendMessageEvent
import com.calmevel.morecore.eventbus.bus.SmoothListEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.ConversationMessage
import com.calmevel.morecore.model.MessageAttachment
import com.calmevel.morecore.model.User
import com.calmevel.morecore.network.koalahttp.ExecuteHelper
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.HistoryMessageRequest
import com.calmevel.morecore.network.response.PrivateMessageResponse
import com.calmevel.morecore.store.db.MessageDatabase
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.moreviewtype.OnLoadMoreListener
import com.calmevel.moreviewtype.card.MessageInViewType
import com.calmevel.moreviewtype.card.MessageOutViewType
import com.calmevel.moreviewtype.method.media.AudioPlayer
import com.calmevel.moreviewtype.view.KoalaSwipeRefreshLayout
import com.calmevel.yunying.R
import com.calmevel.yunying.controller.BaseFragment
import com.calmevel.yunying.utils.STSUtils
import com.mellarix.library.MoreAdapter
import com.mellarix.library.MoreViewType
import com.mellarix.library.link.MultiLink

import java.math.BigDecimal

class PrivateLetterFragment : BaseFragment() {
    /**
     * Set to "D" plus the user id in onCreateView, so a user with id 42 gives "D42"; it is the
     * database key, the stamp on outgoing messages and the history request target.
     */
    private var channel: String? = null
    private lateinit var refreshLayout: KoalaSwipeRefreshLayout
    private lateinit var rv: RecyclerView

    /**
     * Paging cursor: a ts string just below the oldest loaded message, or null until loadData has
     * seen at least one message.
     */
    private var beforeTs: String? = null

    private var isPlaying = false
    /**
     * The icon of the audio item clicked last; lateinit is only read after isPlaying is true or
     * after audioClick has just assigned it, so it is set before any read.
     */
    private lateinit var play: ImageView
    private var audioPlayer: AudioPlayer? = null
    private var audioPath: String? = null
    /**
     * Taken from the clicked view's tag, then overwritten by the duration the player reports on
     * PLAY_START.
     */
    internal var duration: Int = 0

    internal val adapter: MoreAdapter = MoreAdapter()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_private_letter, container, false)

        val user = activity!!.intent.getSerializableExtra(Constants.INTENT_USER) as User
        channel = "D" + user.id

        refreshLayout = view.findViewById(R.id.listView)
        refreshLayout.setColorSchemeColors(context!!.resources.getColor(R.color.focus))
        rv = view.findViewById(R.id.fragment_private_letter_rv)
        val layoutManager = LinearLayoutManager(context)
        // With reverseLayout, position 0 is drawn at the bottom, so inserting at 0 shows a message
        // as the newest and older pages go at the end of the list.
        layoutManager.reverseLayout = true
        adapter.multiRegister(ConversationMessage::class.java, object : MultiLink<ConversationMessage> {
            override fun link(conversationMessage: ConversationMessage): MoreViewType<ConversationMessage> {
                // Any type other than "in_message" gets the outgoing card, the only one given the
                // resend listener; both cards share audioClick.
                return if (conversationMessage.type == "in_message") MessageInViewType(audioClick) else MessageOutViewType(reSendClick, audioClick)
            }
        }).attachTo(rv)
        rv.layoutManager = layoutManager
        rv.addOnScrollListener(loadMoreListener)
        // Returning the refreshing state consumes touches on the list while a refresh is running,
        // so the list cannot be scrolled mid-load.
        rv.setOnTouchListener { _, _ -> refreshLayout.isRefreshing }

        refreshLayout.setOnRefreshListener {
            // beforeTs is set only once some message has been loaded; with an empty list a
            // pull-to-refresh loads nothing and the spinner stops.
            if (!StringUtils.isEmpty(beforeTs))
                beforeTs?.let { loadMessageFromDB(it) }
            else
                refreshLayout.isRefreshing = false
        }

        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Subscriptions are registered before the first page loads, so events arriving during the
        // load reach the adapter.
        EventBus.getDefault().register(imFayeEventSubscription)
        EventBus.getDefault().register(messageOutEventSubscription)
        EventBus.getDefault().register(loadAttachmentEventSubscription)
        EventBus.getDefault().register(smoothListEventSubscription)
        // A null cursor asks the database for the first page rather than for messages before some
        // timestamp.
        val data = MessageDatabase.getAllMessage(channel, null)
        loadData(data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(imFayeEventSubscription)
        EventBus.getDefault().unregister(messageOutEventSubscription)
        EventBus.getDefault().unregister(loadAttachmentEventSubscription)
        EventBus.getDefault().unregister(smoothListEventSubscription)
    }

    /**
     * Every load path ends here: it fills the adapter, moves the cursor to the oldest item and
     * always stops the refresh spinner.
     */
    private fun loadData(data: Any) {
        adapter.loadData(data)
        // Only when more than 15 items are listed does it scroll the list by 60dp in the negative
        // direction.
        if (adapter.itemCount > 15)
            rv.smoothScrollBy(0, DisplayMetricsTools.dp2px(-60f))
        if (adapter.list.isNotEmpty()) {
            val message = adapter.list[adapter.list.size - 1] as ConversationMessage
            // The last list item is the oldest, and stepping 0.000005 below its ts at 6 places
            // keeps the cursor beneath it: ts "100.5" gives "100.499995", and ts "100.000015"
            // gives 100.000010, stripped to "100.00001".
            val bigDecimal = BigDecimal(message.ts.toDouble() - 0.000005).setScale(6, BigDecimal.ROUND_HALF_UP)
            beforeTs = bigDecimal.stripTrailingZeros().toPlainString()
        }
        refreshLayout.isRefreshing = false
    }

    /**
     * Puts a local placeholder at the bottom with loading set, and does not write it to the
     * database; a later MessageOutEvent carrying the same uniqueId replaces it or marks it failed.
     */
    fun buildOutTextMessage(text: String, uniqueId: String) {
        val msg = ConversationMessage()
        msg.setMessageType("out_message")
        GlobalController.userInfo?.let { msg.sender = it.cloneUser() }
        msg.media_type = "text"
        msg.text = text
        msg.channel = channel
        // ts is the current time in seconds as a decimal string, matching the seconds-based ts
        // that the cursor arithmetic in loadData expects.
        msg.ts = (SystemUtils.currentTime.toDouble() / 1000).toString()
        msg.unique_id = uniqueId
        msg.loading = true
        adapter.loadData(0, msg)
        rv.smoothScrollToPosition(0)
    }

    /**
     * Same placeholder flow as buildOutTextMessage, except media_type comes from the attachment
     * and no text is set.
     */
    fun buildOutAttachmentMessage(attachment: MessageAttachment, uniqueId: String) {
        val msg = ConversationMessage()
        msg.setMessageType("out_message")
        GlobalController.userInfo?.let { msg.sender = it.cloneUser() }
        msg.media_type = attachment.type
        msg.attachment = attachment
        msg.channel = channel
        msg.ts = (SystemUtils.currentTime.toDouble() / 1000).toString()
        msg.unique_id = uniqueId
        msg.loading = true
        adapter.loadData(0, msg)
        rv.smoothScrollToPosition(0)
    }

    private fun buildInMessage(message: ConversationMessage) {
        // Setting the type here makes the MultiLink pick MessageInViewType; the message is shown
        // first and then saved, so later database pages include it.
        message.setMessageType("in_message")
        adapter.loadData(0, message)
        rv.smoothScrollToPosition(0)
        MessageDatabase.addOneMessage(message)
    }

    /**
     * isHasMore returns false and onLoadMore is empty, so older history comes only through
     * pull-to-refresh; the listener's one job is closing the keyboard.
     */
    internal var loadMoreListener: OnLoadMoreListener = object : OnLoadMoreListener() {

        override fun isHasMore(): Boolean {
            return false
        }

        override fun doOnScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only scrolls with negative dy post CloseKeyboardEvent; scrolls with positive dy
            // leave the keyboard alone.
            if (dy < 0) {
                EventBus.getDefault().post(CloseKeyboardEvent())
            }
        }

        override fun onLoadMore(v: View) {

        }
    }

    /**
     * A database hit is shown after a 250 ms delay; an empty result falls through to the server
     * with the same cursor.
     */
    private fun loadMessageFromDB(beforeTs: String) {
        val data = MessageDatabase.getAllMessage(channel, beforeTs)
        if (data.isNotEmpty()) {
            Handler().postDelayed({
                loadData(data)
            }, 250)
        } else
            loadMessageFromServer(beforeTs)
    }

    private fun loadMessageFromServer(before: String) {
        // Requests at most 30 messages older than before; the task id includes the channel, so
        // each conversation gets its own id.
        val request = HistoryMessageRequest(channel!!)
        request.addParams("before", before)
        request.addParams("size", "30")

        RequestLogic.Builder()
                .setTaskId("history_message:" + channel)
                .setRequest(request)
                .setListener(object : KoalaTaskListener<PrivateMessageResponse>() {
                    override fun onResponse(result: PrivateMessageResponse) {
                        // On success the messages are stored and then read back through
                        // loadMessageFromDB, so what is displayed always comes from the database;
                        // an empty reply only shows a toast.
                        if (result.respCode == NetworkConstants.OK) {
                            if (result.messages!!.isEmpty())
                                ToastUtil.show(R.string.load_null)
                            else {
                                MessageDatabase.addMessage(result.messages)
                                loadMessageFromDB(before)
                            }
                        } else
                            ErrorInfo.showError(result.respError.code)
                        // Runs on every response, so the spinner stops even when there is an error
                        // or no data.
                        refreshLayout.isRefreshing = false
                    }
                }).build().execute()
    }

    private val reSendClick = View.OnClickListener {
        // The failed message comes from the clicked view's tag; confirming removes it from the
        // list before posting ReSendMessageEvent, and the back button changes nothing.
        val msg = it.getTag(R.id.icc_tag_message) as ConversationMessage

        AlertDialog.Builder(context!!)
                .setMessage(R.string.re_send)
                .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        adapter.removeData(msg)
                        EventBus.getDefault().post(ReSendMessageEvent(msg))
                    }
                })
                .setNegativeButton(R.string.back, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                    }
                })
                .show()
    }

    private val imFayeEventSubscription: Subscription<IMFayeEvent> = object : Subscription<IMFayeEvent>() {
        override fun handleMessage(event: IMFayeEvent) {
            val userInfo = GlobalController.userInfo
            // Messages whose sender id matches the logged-in user are skipped, since this screen
            // shows its own sends through the out placeholders; with no user info every message is
            // added.
            if (userInfo == null || event.message.sender.id != userInfo.id)
                buildInMessage(event.message)
        }
    }

    private val smoothListEventSubscription = object : Subscription<SmoothListEvent>() {
        override fun handleMessage(event: SmoothListEvent) {
            rv.smoothScrollToPosition(0)
        }
    }

    private val messageOutEventSubscription = object : Subscription<MessageOutEvent>() {
        // The two parts are independent: a non-null message swaps the matching placeholder for the
        // sent copy with loading cleared, while a non-empty uniqueId marks every matching item
        // failed, so one event may do both.
        override fun handleMessage(event: MessageOutEvent) {
            val message = event.message
            if (message != null) {
                // When no item matches the unique_id (a message sent in another conversation, or
                // one no longer listed), nothing is replaced.
                val findMessage = adapter.list.firstOrNull {
                    // Items without a unique_id never match, so messages loaded from the database
                    // are never replaced.
                    it is ConversationMessage && !StringUtils.isEmpty(it.unique_id) && it.unique_id == message.unique_id
                }
                if (findMessage != null) {
                    val index = adapter.list.indexOf(findMessage)

                    message.loading = false
                    // Example: a placeholder with unique_id "u1" at index 0 is replaced in place
                    // at index 0 by the sent message.
                    adapter.replaceData(index, message)
                }
            }

            if (!StringUtils.isEmpty(event.uniqueId)) {
                for (item in adapter.list) {
                    if (item is ConversationMessage && !StringUtils.isEmpty(item.unique_id) && item.unique_id == event.uniqueId) {
                        val index = adapter.list.indexOf(item)
                        // Setting loading false and failed true tells the outgoing card to show
                        // the failed state and make the resend listener reachable.
                        item.loading = false
                        item.failed = true
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }

    }

    private val loadAttachmentEventSubscription = object : Subscription<LoadAttachmentEvent>() {
        override fun handleMessage(event: LoadAttachmentEvent) {
            // Downloads the attachment key in the "message" space on a background task, then
            // redraws only that row once it succeeds.
            if (adapter.list[event.position] != null) {
                ExecuteHelper.getLogicHelper().executeOnBackground {
                    STSUtils.downLoad("message", event.key, object : STSUtils.STSListener() {
                        override fun success() {
                            adapter.notifyItemChanged(event.position)
                        }
                    })
                }
            }
        }
    }

    private val audioClick = View.OnClickListener {
        val filePath = it.getTag(R.id.icc_tag_audio_path) as String
        // Clicking a different clip while one plays stops the old one and resets the old icon to
        // black before play is moved to the new item.
        if (isPlaying && audioPath != filePath) {
            play.clearColorFilter()
            play.setColorFilter(context!!.resources.getColor(R.color.black))
            audioPlayer!!.pause()
            audioPlayer!!.stop()
            isPlaying = false
        }

        audioPath = filePath
        duration = it.getTag(R.id.icc_tag_audio_duration) as Int
        play = (it as RelativeLayout).findViewById(R.id.iv_audio_play)
        // An empty path updates audioPath, duration and play but starts nothing. Otherwise a click
        // toggles: gray icon and a new player when idle, black icon and stop when playing.
        if (!StringUtils.isEmpty(filePath)) {
            if (!isPlaying) {
                //开始、播放
                play.clearColorFilter()
                play.setColorFilter(context!!.resources.getColor(R.color.gray))
                initAudio()
                audioPlayer!!.playUrl(filePath)
                isPlaying = true
            } else {
                //暂停播放
                play.clearColorFilter()
                play.setColorFilter(context!!.resources.getColor(R.color.black))
                audioPlayer!!.pause()
                audioPlayer!!.stop()
                isPlaying = false
            }
        }
    }

    /**
     * Used on PLAY_ERROR: clears the flag and pauses the player but leaves the icon color as it
     * was.
     */
    private fun resolveResetPlay() {
        if (isPlaying) {
            isPlaying = false
            audioPlayer!!.pause()
        }
    }

    /**
     * A new AudioPlayer is created for every start; its Handler keeps isPlaying and the icon in
     * step with playback reported by the player.
     */
    private fun initAudio() {
        if (isPlaying) {
            audioPlayer!!.pause()
            audioPlayer!!.stop()
        }

        audioPlayer = AudioPlayer(activity, object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    // Progress updates are ignored.
                    AudioPlayer.PLAY_POSITION -> {
                    }
                    AudioPlayer.PLAY_START -> {//播放
                        // PLAY_START carries the clip duration; PLAY_FINISH means playback
                        // finished and the icon is reset.
                        duration = msg.obj as Int
                    }
                    AudioPlayer.PLAY_FINISH -> {//播放完成
                        isPlaying = false
                        play.clearColorFilter()
                        play.setColorFilter(context!!.resources.getColor(R.color.black))
                    }
                    AudioPlayer.PLAY_ERROR -> {
                        resolveResetPlay()
                    }
                }
            }
        })
    }

    /**
     * Playback stops when the fragment pauses; isPlaying and the icon are left unchanged.
     */
    override fun onPause() {
        super.onPause()
        if (isPlaying) {
            audioPlayer!!.pause()
            audioPlayer!!.stop()
        }
    }
}
