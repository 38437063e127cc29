/*
 * Shows a paged list of deleted topics on a trash screen, where the user can open, restore or
 * permanently delete each topic. onCreate sets up the list and pull-to-refresh, then firstRequest
 * clears the adapter and resets the cursor. getTrashTopic fetches ten topics at a time, and
 * loadData appends them and moves the ts cursor forward. The scroll listener asks for the next
 * page while isLoadMore holds, so ts and isLoadMore are shared between it and the response
 * handler. A long press opens a small menu, each choice is confirmed in an alert, and on success
 * remove() drops the topic from the list.
 */
package com.calmevel.yunying.function.manage

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.calmevel.morecore.model.Footer
import com.calmevel.morecore.model.Topic
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.DeleteDBTopicRequest
import com.calmevel.morecore.network.request.MySpaceTrashTopicRequest
import com.calmevel.morecore.network.request.RecoverTopicRequest
import com.calmevel.morecore.network.response.GeneralResponse
import com.calmevel.morecore.network.response.TopicsResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.moreviewtype.OnLoadMoreListener
import com.calmevel.moreviewtype.card.TopicViewType
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R
import com.calmevel.yunying.ui.home.TopicDetailActivity
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener
import kotlinx.android.synthetic.main.activity_my_space_trash.*

class MySpaceTrashActivity : BaseImplActivity() {

    private val adapter = MoreAdapter()

    // Paging cursor: the deleted_ts of the last topic loaded, kept as a string. It is reset to "0"
    // on a fresh load, but it is only sent once the list already has items.
    var ts: String = "0"
    // Mirrors meta.more from the latest successful response, and the scroll listener reads it to
    // decide whether to page.
    var isLoadMore = true

    private val loadMoreListener = object : OnLoadMoreListener() {
        override fun isHasMore(): Boolean {
            return isLoadMore
        }

        override fun onLoadMore(view: View) {
            // Waits 300 ms before fetching, and reads ts when the delay ends, not when the scroll
            // happened.
            view.postDelayed({ getTrashTopic(ts) }, 300)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_space_trash)
        toolbar.setConfig("title")
        toolbar.setTitle(R.string.space_trash)
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, View.OnClickListener {
            finish()
        })
        sr.setColorSchemeColors(resources.getColor(R.color.focus))
        rv.layoutManager = LinearLayoutManager(this)
        rv.addOnScrollListener(loadMoreListener)
        adapter.userSoleRegister().register(buildTopicViewType()).attachTo(rv)
        // Returning the refresh state consumes touches while a refresh runs, so the list cannot be
        // scrolled or tapped mid-reload.
        rv.setOnTouchListener { _, _ ->
            sr.isRefreshing
        }
        // Turns the spinner on by hand for the first load, because setting it in code does not
        // call the refresh listener.
        sr.isRefreshing = true
        sr.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { firstRequest() })
        firstRequest()
    }


    private fun firstRequest() {
        // Emptying the adapter first makes getTrashTopic leave out max_deleted_ts, so the reload
        // starts again from the first page.
        adapter.removeAllData()
        ts = "0"
        isLoadMore = true
        getTrashTopic(ts)
    }

    /**
     * 加载数据
     */
    private fun loadData(result: TopicsResponse) {
        isLoadMore = result.meta.more
        // Drops a trailing Footer item, if there is one, before new topics are appended after it.
        removeFooter()
        if (!result.topics.isEmpty()) {
            // The last topic of the page becomes the cursor. If the page ends with a topic whose
            // deleted_ts is 470, ts becomes "470" and the next request sends max_deleted_ts=470.
            ts = result.topics[result.topics.size - 1].deleted_ts.toString()
            adapter.loadData(result.topics)
            sr.isRefreshing = false
        } else if (adapter.list.isEmpty()) {
            // An empty page with no topic listed swaps the list for the empty-trash layout.
            sr.visibility = View.GONE
            trash_null_layout.visibility = View.VISIBLE
        }
    }

    /**
     * 获取回收站内容
     */
    fun getTrashTopic(ts: String?) {
        val request = MySpaceTrashTopicRequest()
        request.
                addParams("per_page", "10")
        // On an empty list the ts argument is ignored and only per_page goes out.
        if (!adapter.list.isEmpty()) {
            request.addParams("max_deleted_ts", ts)
        }
        RequestLogic.Builder()
                .setRequest(request).setTaskId("trash_topic")
                .setListener(object : KoalaTaskListener<TopicsResponse>() {
                    override fun onResponse(result: TopicsResponse) {
                        // On a non-OK code the error is shown and the spinner stops, while ts and
                        // isLoadMore keep their old values.
                        if (result.respCode == NetworkConstants.OK) {
                            loadData(result)
                        } else {
                            ErrorInfo.showError(result.respError.code)
                            sr.isRefreshing = false
                        }
                    }
                })
                .build()
                .execute()
    }

    /**
     * 恢复
     */
    private fun recoverTopic(topic: Topic) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.space_recover)
        builder.setMessage(R.string.space_recover_message)
        // Only the positive button sends the restore request, and the negative one just closes the
        // dialog.
        builder.setPositiveButton(R.string.sure, DialogInterface.OnClickListener
        { _, _ ->
            recoverTopicRequest(topic)
        }).setNegativeButton(R.string.back, { dialog, _ ->
            dialog.dismiss()
        })
        builder.show()
    }

    /**
     * 删除
     */
    private fun deleteTopic(topic: Topic) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.delete)
        builder.setMessage(R.string.space_trash_message)
        // Permanent deletion also needs confirmation, and only the positive button calls
        // deleteTopicRequest.
        builder.setPositiveButton(R.string.sure, DialogInterface.OnClickListener
        { _, _ ->
            deleteTopicRequest(topic)
        }).setNegativeButton(R.string.back, { dialog, _ ->
            dialog.dismiss()
        })
        builder.show()
    }


    /**
     * 删除后请求
     */
    private fun deleteTopicRequest(topic: Topic) {
        val request = DeleteDBTopicRequest(topic.id)
        // The topic id goes both into the request constructor and into the id parameter.
        request.addParams("id", topic.id)
        RequestLogic.Builder()
                .setRequest(request).setTaskId("delete_topic_db")
                .setListener(object : KoalaTaskListener<GeneralResponse?>() {
                    override fun onResponse(result: GeneralResponse?) {
                        if (result?.respCode == NetworkConstants.OK) {
                            ToastUtil.show(R.string.success)
                            // On success the topic is removed from the list locally instead of the
                            // page being reloaded.
                            remove(topic)
                        } else {
                            result?.respError?.let { ErrorInfo.showError(it.code) }
                        }
                    }
                })
                .build()
                .execute()


    }

    /**
     * 恢复后请求
     */
    private fun recoverTopicRequest(topic: Topic) {
        val request = RecoverTopicRequest(topic.id)
        request.addParams("id", topic.id)
        RequestLogic.Builder()
                .setRequest(request).setTaskId("recover_topic")
                .setListener(object : KoalaTaskListener<GeneralResponse?>() {
                    override fun onResponse(result: GeneralResponse?) {
                        if (result?.respCode == NetworkConstants.OK) {
                            ToastUtil.show(R.string.success)
                            // A restored topic leaves the trash list in the same way as a deleted
                            // one.
                            remove(topic)
                        } else {
                            result?.respError?.let { ErrorInfo.showError(it.code) }

                        }
                    }
                })
                .build()
                .execute()
    }

    private fun buildTopicViewType(): TopicViewType {
        val topicViewType = TopicViewType()
        topicViewType.setMoreClickListener(object : MoreClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Relies on the item view's tag holding its Topic. Any other tag makes this cast
                // throw ClassCastException.
                val topic = view.tag as Topic
                val intent = Intent()
                intent.setClass(this@MySpaceTrashActivity, TopicDetailActivity::class.java)
                intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, topic.board.name)
                intent.putExtra(Constants.INTENT_TOPIC_ID, topic.id)
                // Tells the detail screen that this topic was opened from the trash.
                intent.putExtra(Constants.INTENT_TOPIC_DELETE, true)
                // The thumbnail extra is added only when attachment_url is non-empty, yet the
                // value it carries is share_thumb.
                if (!StringUtils.isEmpty(topic.attachment_url)) {
                    intent.putExtra(Constants.INTENT_TOPIC_THUMB, topic.share_thumb)
                }
                startActivity(intent)
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                topicLongClick(view.tag as Topic)
                // Returning true consumes the long press, so it does not also count as a click.
                return true
            }
        })

        return topicViewType
    }

    private fun topicLongClick(topic: Topic) {
        val alertDialog = AlertDialog.Builder(this, R.style.DialogStyle).create()
        // The custom layout is put on the window after show(), and the recover and delete views
        // are then found through that window.
        alertDialog.show()
        val window = alertDialog.window
        window!!.setContentView(R.layout.widget_view_space_trash)
        val lp = window.attributes
        // Makes the dialog the screen width minus 80 dp, which is 40 dp on each side. For example,
        // with a width of 1080 px and dp2px(80f) at 240, the width is 840 px.
        lp.width = DisplayMetricsTools.widthPixels - DisplayMetricsTools.dp2px(80f)
        lp.dimAmount = 0.5f // 背景灰度
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        val recover = window.findViewById<FrameLayout>(R.id.recover)
        val delete = window.findViewById<FrameLayout>(R.id.delete)
        // Closes the menu at once and leaves the confirmation alert as the only dialog on screen.
        recover.setOnClickListener {
            recoverTopic(topic)
            alertDialog.dismiss()
        }
        delete.setOnClickListener {
            deleteTopic(topic)
            alertDialog.dismiss()
        }
    }


    private fun removeFooter() {
        // The guard stops getData from being called with index -1 when the adapter is empty.
        if (adapter.itemCount > 0) {
            val o = adapter.getData(adapter.itemCount - 1)
            if (o is Footer) {
                adapter.removeData(o)
            }
        }
    }

    private fun remove(topic: Topic) {
        // Removes the first item equal to the topic, if there is one, so a topic that is no longer
        // listed changes nothing.
        if (adapter.list.contains(topic)) {
            adapter.removeData(adapter.list.indexOf(topic))
        }
        // Once the last topic is gone, the list is hidden and the empty-trash layout takes its
        // place, as loadData does.
        if (adapter.list.isEmpty()) {
            sr.visibility = View.GONE
            trash_null_layout.visibility = View.VISIBLE
        }
    }
}
