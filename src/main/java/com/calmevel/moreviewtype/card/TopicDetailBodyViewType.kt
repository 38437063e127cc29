/*
 * Shows a topic's title in a text view and its body in a web view. The body text is worked out in
 * bindData and then passed to the web view together with the item view's context.
 */
package com.calmevel.moreviewtype.card

import android.view.View
import com.calmevel.morecore.network.response.TopicDetailResponse
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MoreWebView
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class TopicDetailBodyViewType : MoreViewType<TopicDetailResponse>(R.layout.item_view_topic_detail_body, TopicDetailResponse::class) {

    private lateinit var webView: MoreWebView
    private lateinit var itemView: View
    private lateinit var title: MyTextView
    /**
     * Holds the body from the most recent bind. Each call to bindData overwrites it.
     */
    private var body: String = ""

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.getItemView()
        title = holder.findViewOften(R.id.topic_detail_body_title)
        webView = holder.findViewOften(R.id.topic_detail_body_body)
    }

    override fun bindData(data: TopicDetailResponse, holder: MoreViewHolder) {
        title.setText(data.title)

        // Only bodies containing "@" go through AtParse. Any other body reaches the web view
        // unchanged, and a missing body as empty text.
        if (data.body?.contains("@") == true) {
            // The cast only runs once the null-safe check above has returned true, so body is not
            // null at this point.
            body = StringUtils.AtParse(data.body as String)
        } else {
            body = data.body ?: ""
        }

        // Every bind passes the full body again, so the web view shows only the current topic.
        webView.setData(body, itemView.context)
    }
}
