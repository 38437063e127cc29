/*
 * Shows one topic search hit. The title and body go through StringUtils.getSearchText, the
 * timestamp string is parsed to a number and formatted, and the space name is shown when present.
 * Tapping the row starts an activity through an implicit action built from the application id,
 * with the topic id and space as extras. initView must fill the lateinit fields before bindData
 * runs.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.content.Intent
import android.view.View
import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.model.SearchTopic
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType
import java.io.Serializable

class SearchHubTopicViewType : MoreViewType<SearchTopic>(R.layout.item_view_hub_search_topic, SearchTopic::class) {

    private lateinit var context: Context
    private lateinit var itemView: View
    private lateinit var title: MyTextView
    private lateinit var content: MyTextView
    private lateinit var publishTime: MyTextView
    private lateinit var space: MyTextView

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        itemView = holder.itemView
        title = holder.findViewOften(R.id.search_topic_item_title)
        content = holder.findViewOften(R.id.search_topic_item_content)
        publishTime = holder.findViewOften(R.id.topic_item_publish_time)
        space = holder.findViewOften(R.id.topic_item_space)
    }

    override fun bindData(data: SearchTopic, holder: MoreViewHolder) {

        // 标题
        title.text = StringUtils.getSearchText(itemView.context, data.title)

        // 内容
        if (StringUtils.isEmpty(data.body)) {
            // Content is shown again in the other branch, so a recycled row that was hidden comes
            // back when its new topic has a body.
            content.visibility = View.GONE
        } else {
            content.visibility = View.VISIBLE
            content.text = StringUtils.getSearchText(itemView.context, data.body)
        }

        if (!StringUtils.isEmpty(data.ts)) {
            // ts is a string that must parse as a number. For example, "1500000000.5" becomes a
            // Double before SystemUtils.getTime. A non-numeric value throws NumberFormatException.
            publishTime.text = StringUtils.compTime(SystemUtils.getTime(data.ts!!.toDouble()))
        }
        if (data.space != null) {
            space.text = data.space!!.name
        }

        // The listener is replaced on each bind and captures this data, so a tap opens the topic
        // now bound and not an earlier one.
        itemView.setOnClickListener{
            val intent = Intent()
            // The intent is implicit, so it resolves only if a manifest declares this exact
            // action. If none does, startActivity throws ActivityNotFoundException.
            intent.action = MoreCore.getApplicationId() + ".landing.PreviewTopicActivity"
            intent.putExtra(Constants.INTENT_TOPIC_ID, data.id)
            // The cast selects the Serializable overload of putExtra. A null space is passed as a
            // null extra.
            intent.putExtra(Constants.INTENT_SPACE, data.space as Serializable?)
            itemView.context.startActivity(intent)
        }


    }
}
