/*
 * Sends topic and reply actions to the server: reporting, starring, deleting, closing and
 * reopening. Each method fills a request with ids or parameters, builds a RequestLogic with a task
 * id and a KoalaTaskListener, and calls execute without waiting. The response is checked in
 * onResponse. On NetworkConstants.OK the methods post an EventBus event, show a toast, finish an
 * activity or call a listener, depending on the action. Any other code is passed to
 * ErrorInfo.showError, and none of the success steps run.
 */
package com.calmevel.morefun.space

import android.app.Activity
import com.calmevel.morecore.R
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.ReplyDeleteEvent
import com.calmevel.morecore.eventbus.bus.TopicCloseEvent
import com.calmevel.morecore.eventbus.bus.TopicDeleteEvent
import com.calmevel.morecore.eventbus.bus.TopicFavoriteEvent
import com.calmevel.morecore.model.Topic
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.CloseTopicRequest
import com.calmevel.morecore.network.request.DeleteAllReplyRequest
import com.calmevel.morecore.network.request.DeleteAllTopicRequest
import com.calmevel.morecore.network.request.DeleteRepliesRequest
import com.calmevel.morecore.network.request.DeleteTopicRequest
import com.calmevel.morecore.network.request.ReopenTopicRequest
import com.calmevel.morecore.network.request.ReportsRequest
import com.calmevel.morecore.network.request.StarredTopicRequest
import com.calmevel.morecore.network.request.UnStarredTopicRequest
import com.calmevel.morecore.network.response.GeneralResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.R as MorefunR
import com.calmevel.morefun.account.OperationListener
import com.calmevel.morefun.info.ErrorInfo

/**
 * 文件描述：文章及回复的操作接口
 */
object TopicOperation {
    /**
     * 举报文章或者回复
     */
    fun reports(type: Int, id: String, reason: String) {
        // The type must equal Constants.TOPIC_REPORT or Constants.REPLY_REPORT to set
        // reportable_type. Any other value adds no reportable_type parameter, yet the id and
        // reason are still sent.
        val req: ReportsRequest = ReportsRequest()
        if (type == Constants.TOPIC_REPORT) {
            req.addParams("reportable_type", "Topic")
        } else if (type == Constants.REPLY_REPORT) {
            req.addParams("reportable_type", "Reply")
        }
        req.addParams("reportable_id", id)
        req.addParams("reason", reason)
        // The task id is built from the reported id, so for id "42" it is "reports42".
        RequestLogic.Builder()
            .setTaskId("reports" + id)
            .setRequest(req)
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        ToastUtil.show(MorefunR.string.morefun_repost_success)
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }

    /**
     * 删除回复
     */
    fun deleteReply(id: String) {
        val request: DeleteRepliesRequest = DeleteRepliesRequest(id)
        RequestLogic.Builder()
            .setTaskId("delete_replies" + id)
            .setRequest(request)
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // The deletion event is posted before the toast, and it carries only the
                        // reply id string.
                        EventBus.getDefault().post(ReplyDeleteEvent(id))
                        ToastUtil.show(MorefunR.string.morefun_delete_success)
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }

    /**
     * 收藏主题
     */
    fun favoriteTopic(topicId: String) {
        // topic_id is sent as a parameter here rather than through the constructor, unlike
        // deleteTopic.
        val req: StarredTopicRequest = StarredTopicRequest()
        req.addParams("topic_id", topicId)
        RequestLogic.Builder()
            .setTaskId("starred topics $topicId reactions_count")
            .setRequest(req)
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // TopicFavoriteEvent holds only true, not the topic id. A subscriber must
                        // know from its own context which topic became starred.
                        EventBus.getDefault().post(TopicFavoriteEvent(true))
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }

    /**
     * 取消收藏
     */
    fun unfavoriteTopic(topicId: String) {
        val req: UnStarredTopicRequest = UnStarredTopicRequest()
        req.addParams("topic_id", topicId)
        RequestLogic.Builder()
            .setTaskId("un starred topics $topicId reactions_count")
            .setRequest(req)
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // The same event class as favoriteTopic is used with false, so one
                        // subscriber can handle both starring and unstarring by the flag.
                        EventBus.getDefault().post(TopicFavoriteEvent(false))
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }

    /**
     * 删除文章
     */
    fun deleteTopic(topic: Topic, activity: Activity) {
        // The activity is captured by the listener and used only if the delete succeeds.
        val request: DeleteTopicRequest = DeleteTopicRequest(topic.id)
        RequestLogic.Builder()
            .setTaskId("deleteTopic" + topic.id)
            .setRequest(request)
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // The event goes out first, then the toast, and only then is the activity
                        // finished. Screens still subscribed can remove the topic, and the current
                        // screen closes last. On failure the activity stays open.
                        EventBus.getDefault().post(TopicDeleteEvent(topic))
                        ToastUtil.show(MorefunR.string.morefun_delete_success)
                        activity.finish()
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }

    /**
     * 关闭文章
     */
    fun closeTopic(topicId: String) {
        val req: CloseTopicRequest = CloseTopicRequest()
        req.addParams("topic_id", topicId)
        RequestLogic.Builder()
            .setRequest(req)
            .setTaskId("close_topic_$topicId")
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // Closing and reopening share TopicCloseEvent. True here means the topic
                        // is now closed, and reOpenTopic posts false.
                        EventBus.getDefault().post(TopicCloseEvent(true))
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }

    /**
     * 打开已关闭文章
     */
    fun reOpenTopic(topicId: String) {
        val req: ReopenTopicRequest = ReopenTopicRequest()
        req.addParams("topic_id", topicId)
        RequestLogic.Builder()
            .setRequest(req)
            .setTaskId("reOpen_topic_$topicId")
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // The flag is false, so subscribers treat the topic as open again.
                        EventBus.getDefault().post(TopicCloseEvent(false))
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }

    /**
     * 清空所有文章
     */
    fun deleteAllTopic(userId: String, listener: OperationListener) {
        // userId goes both into the request constructor and as the "user_id" parameter.
        val request: DeleteAllTopicRequest = DeleteAllTopicRequest(userId)
        request.addParams("user_id", userId)
        RequestLogic.Builder()
            .setRequest(request)
            .setTaskId("delete_all_topic")
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // This string comes from the core module's R, not MorefunR as in the
                        // methods above.
                        ToastUtil.show(R.string.morecore_success)
                        // The listener is called only on success. On an error code the caller is
                        // never notified and sees only the error shown by ErrorInfo.
                        listener.succeed()
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }

    /**
     * 清空所有回复
     */
    fun deleteAllReply(userId: String) {
        // Like deleteAllTopic, but there is no listener, so the caller gets no completion signal.
        val request: DeleteAllReplyRequest = DeleteAllReplyRequest(userId)
        request.addParams("user_id", userId)
        RequestLogic.Builder()
            .setRequest(request)
            .setTaskId("delete_all_reply")
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // Success shows only a toast. No event is posted, so other screens are not
                        // told that replies were removed.
                        ToastUtil.show(R.string.morecore_success)
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }
}
