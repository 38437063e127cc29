/*
 * Drives instant-messaging sync. openIM connects the shared WebSocketClient and then pulls
 * whatever the local database lacks: offline messages after the newest stored timestamp, or, when
 * nothing is stored, the conversation list page by page followed by recent history per channel.
 * Messages from those requests, and pushed ones passed in with fromFaye true, go through
 * downloadMedia, which stores each message, looks up its channel when needed, downloads
 * attachments and then posts bus events. The page field is shared between getOfflineMessage and
 * the paging callbacks, and it is reset to 1 only when a full sync starts.
 */
package com.calmevel.yunying.controller

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.IMFayeEvent
import com.calmevel.morecore.eventbus.bus.IMServerEvent
import com.calmevel.morecore.eventbus.bus.NotifyComeEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.ConversationMessage
import com.calmevel.morecore.network.im.WebSocketClient
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.ChannelShowRequest
import com.calmevel.morecore.network.request.ConversationsRequest
import com.calmevel.morecore.network.request.HistoryMessageRequest
import com.calmevel.morecore.network.request.NotificationRequest
import com.calmevel.morecore.network.request.OfflineMessageRequest
import com.calmevel.morecore.network.response.ChannelShowResponse
import com.calmevel.morecore.network.response.ConversationsResponse
import com.calmevel.morecore.network.response.NotificationResponse
import com.calmevel.morecore.network.response.OfflineMessageResponse
import com.calmevel.morecore.network.response.PrivateMessageResponse
import com.calmevel.morecore.store.db.ConversationDatabase
import com.calmevel.morecore.store.db.MessageDatabase
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Logger
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.yunying.utils.STSUtils

import java.math.BigDecimal

object IMController {

    /**
     * Next conversation page to request; set to 1 before a full sync and pre-incremented in
     * initConversation's callback while the server reports more.
     */
    private var page: Int = 1

    fun openIM() {
        Logger.i("IMController", "openIM!")
        WebSocketClient.getInstance().connect()
        getOfflineMessage()
    }

    fun closeIM() {
        Logger.i("IMController", "closeIM!")
        WebSocketClient.getInstance().disconnect()
    }

    /**
     * Reconnects by running closeIM then openIM, so the offline fetch also runs again.
     */
    fun switchIM() {
        Logger.i("IMController", "switchIM!")
        closeIM()
        openIM()
    }

    /**
     * Does nothing unless a token is stored, so no request is sent before login.
     */
    fun getOfflineMessage() {
        if (PreferencesStore.getToken() != null) {
            val lastDBTs = MessageDatabase.queryLastTSWithAll()
            // Adds one microsecond to the newest stored timestamp and rounds to six places, so the
            // request starts just past it; e.g. 1700000000.5 becomes 1700000000.500001, and
            // stripTrailingZeros plus toPlainString keep the string out of exponent form.
            val ts = BigDecimal(lastDBTs + 0.000001).setScale(6, BigDecimal.ROUND_HALF_UP)
            // A zero timestamp means no message is stored, so a full sync from conversation page 1
            // replaces the offline query.
            if (lastDBTs != 0.0) {
                requestOfflineMessage(ts.stripTrailingZeros().toPlainString())
            } else {
                page = 1
                initConversation(page)
            }
            ConversationDatabase.getAllConversation()
            judgeNotify()
        }
    }

    /**
     * Posts NotifyComeEvent(false) when the first notification returned has a later timestamp than
     * the one saved for the current space; it returns early with no current space or no saved
     * timestamp.
     */
    private fun judgeNotify() {
        val currentSpace = GlobalController.currentSpace
        if (currentSpace == null) {
            return
        }
        val lastTs = PreferencesStore.getNotifyTs(currentSpace)
        if (!StringUtils.isEmpty(lastTs)) {
            val request = NotificationRequest()
            request.addParams("before", lastTs)
            request.addParams("count", "30")
            RequestLogic.Builder().setRequest(request).setTaskId("notify_judge")
                .setListener(
                    object : KoalaTaskListener<NotificationResponse>() {
                        override fun onResponse(result: NotificationResponse) {
                            if (result.respCode == NetworkConstants.OK && result.notifications.isNotEmpty()){
                                val newTs = result.notifications[0].ts
                                // Timestamps arrive as strings and are compared as doubles; e.g. a
                                // saved "100.5" and a returned "101.0" trigger the event.
                                if (newTs.toDouble() > lastTs.toDouble()){
                                    EventBus.getDefault().post(NotifyComeEvent(false))
                                }
                            }
                        }
                    }).build().execute()
        }
    }

    /**
     * Fetches up to 50 messages after afterTS on a background listener and hands each one to
     * downloadMedia.
     */
    private fun requestOfflineMessage(afterTS: String) {
        Logger.i("IMController", "getOfflineMessage start!")
        val request = OfflineMessageRequest()
        request.addParams("after", afterTS)
        request.addParams("size", "50")
        RequestLogic.Builder().setRequest(request).setTaskId("offline_message")
            .setListener(
                object : KoalaTaskListener<OfflineMessageResponse>(KoalaTaskListener.MODE.BACKGROUND) {
                    override fun onResponse(result: OfflineMessageResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            if (result.messages?.isNotEmpty() as Boolean) {
                                val messages = result.messages
                                if (messages != null) {
                                    for (message in messages) {
                                        downloadMedia(message,false)
                                    }
                                }
                            }
                            // While meta.more is true getOfflineMessage runs again, recomputing
                            // the start from the database that downloadMedia has just filled with
                            // this batch; on the last batch IMServerEvent(null) marks the end of
                            // the sync.
                            if (result.meta?.more as Boolean) {
                                getOfflineMessage()
                            } else {
                                EventBus.getDefault().post(IMServerEvent(null))
                            }
                        }
                    }
                }
            )
            .build()
            .execute()
    }

    /**
     * Loads one page of 10 conversations: unknown channels are added, known ones are updated only
     * when the stored timestamp differs from the top message's, and each top message goes through
     * downloadMedia.
     */
    private fun initConversation(pageNum: Int) {
        Logger.i("IMController", "initConversation " + pageNum + " start!")
        val request = ConversationsRequest()
        request.addParams("page", pageNum.toString())
        request.addParams("per_page", "10")
        RequestLogic.Builder().setTaskId("conversations")
            .setRequest(request)
            .setListener(
                object : KoalaTaskListener<ConversationsResponse>(KoalaTaskListener.MODE.BACKGROUND) {
                    override fun onResponse(result: ConversationsResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            if (!result.getConversations().isEmpty()) {
                                val channels = ConversationDatabase.getAllChannel()
                                for (conversation in result.getConversations()) {
                                    if (channels.contains(conversation.channel)) {
                                        val ts = ConversationDatabase.getTsByChannel(conversation.channel)
                                        if (ts != conversation.top_message.ts) {
                                            ConversationDatabase.updateConversation(conversation)
                                        }
                                    } else {
                                        ConversationDatabase.addOneConversation(conversation)
                                    }
                                    downloadMedia(conversation.top_message,false)
                                }
                                // Runs after every non-empty page and requests history for every
                                // stored conversation, including those from earlier pages.
                                getHistoryMessage()
                            }
                            if (result.meta?.more as Boolean) {
                                // ++page advances the shared counter before passing it, so a
                                // response for page 1 leads to a request for page 2.
                                initConversation(++page)
                            } else {
                                EventBus.getDefault().post(IMServerEvent(null))
                            }
                        }
                    }
                }
            )
            .build()
            .execute()
    }

    /**
     * Sends one history request per stored conversation, anchored at its top message timestamp.
     */
    private fun getHistoryMessage() {
        val allConversation = ConversationDatabase.getAllConversation()
        for (conversation in allConversation) {
            val ts = conversation.top_message.ts
            val channel = conversation.channel
            getBeforeMessage(channel, ts)
        }
    }

    /**
     * Asks for 15 messages before ts in the channel; the task id includes the channel, so each
     * channel's request gets its own id.
     */
    private fun getBeforeMessage(channel: String, ts: String) {
        Logger.i("IMController", "getHistoryMessage before " + ts + " start!")
        val request = HistoryMessageRequest(channel)
        request.addParams("before", ts)
        request.addParams("size", "15")
        RequestLogic.Builder().setRequest(request).setTaskId("message_$channel")
            .setListener(
                object : KoalaTaskListener<PrivateMessageResponse>(KoalaTaskListener.MODE.BACKGROUND) {
                    override fun onResponse(result: PrivateMessageResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            if (result.messages?.isNotEmpty() as Boolean) {
                                val messages = result.messages
                                if (messages != null) {
                                    for (message in messages) {
                                        downloadMedia(message,false)
                                    }
                                }
                            }
                        }
                    }
                }
            )
            .build()
            .execute()
    }

    /**
     * Synchronized on IMController, so callers store and dispatch one message at a time; the
     * downloads themselves finish later in their listeners.
     */
    @Synchronized
    fun downloadMedia(message: ConversationMessage, fromFaye: Boolean) {
        if (fromFaye) {
            Logger.i("IMController", "downloadMedia from Faye start!")
        } else {
            Logger.i("IMController", "downloadMedia from Server start!")
        }
        // When addOneMessage returns false the channel is requested, so its conversation is stored
        // as well.
        val exist = MessageDatabase.addOneMessage(message)
        if (!exist) {
            getChannel(message)
        }
        // Media messages post events only after their download succeeds; a null type or any type
        // other than image, audio, text and video posts nothing.
        if (message.media_type != null) {
            when (message.media_type) {
                "image", "audio" ->
                    //下载图片或语音
                    if (message.attachment != null) {
                        val key = message.attachment.key
                        STSUtils.downLoad("message", key, object : STSUtils.STSListener() {
                            override fun success() {
                                if (fromFaye) {
                                    EventBus.getDefault().post(IMFayeEvent(message))
                                }
                                val userInfo = GlobalController.userInfo
                                // IMServerEvent is skipped for the current user's own messages and
                                // when no user info is loaded.
                                if (userInfo != null && message.sender.id != userInfo.id) {
                                    EventBus.getDefault().post(IMServerEvent(message))
                                }
                            }
                        })
                    }

                "text" -> {
                    if (fromFaye) {
                        EventBus.getDefault().post(IMFayeEvent(message))
                    }
                    val userInfo = GlobalController.userInfo
                    if (userInfo != null && message.sender.id != userInfo.id) {
                        EventBus.getDefault().post(IMServerEvent(message))
                    }
                    return
                }
                "video" ->
                    //下载视频和截图
                    if (message.attachment != null) {
                        // The snapshot key swaps .mp4 for .jpg, e.g. v/clip.mp4 becomes
                        // v/clip.jpg; the video is fetched only after the snapshot succeeds, and
                        // then the events follow the same rules as for images.
                        val key = message.attachment.key.replace(".mp4", ".jpg")
                        STSUtils.downLoad("message", key, object : STSUtils.STSListener() {
                            override fun success() {
                                STSUtils.downLoad("message", message.attachment.key, object : STSUtils.STSListener() {
                                        override fun success() {
                                            if (fromFaye) {
                                                EventBus.getDefault().post(IMFayeEvent(message))
                                            }
                                            val userInfo = GlobalController.userInfo
                                            if (userInfo != null && message.sender.id != userInfo.id) {
                                                EventBus.getDefault().post(IMServerEvent(message))
                                            }
                                        }
                                    })
                            }
                        })
                    }
            }
        }
    }

    /**
     * Requests the channel's details and stores the returned conversation; a response that is not
     * OK stores nothing.
     */
    private fun getChannel(message: ConversationMessage) {
        val channel = message.channel
        val request = ChannelShowRequest(channel)
        request.addParams("channel", message.channel)
        RequestLogic.Builder().setRequest(request).setTaskId("show_channel:" + message.channel)
            .setListener(
                object : KoalaTaskListener<ChannelShowResponse>() {
                    override fun onResponse(result: ChannelShowResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            ConversationDatabase.addOneConversation(result.conversation)
                        }
                    }
                })
            .build()
            .execute()
    }
}
