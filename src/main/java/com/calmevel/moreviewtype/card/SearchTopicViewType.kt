/*
 * Renders one topic search result into a list row and makes the row clickable. initView looks up
 * the row's text views once and stores them in fields, and bindData relies on those fields being
 * set first. bindData fills the views from a SearchTopic and leaves an Intent in the row's tag, so
 * the click handler can read the board name and topic id from its extras.
 */
package com.calmevel.moreviewtype.card

import android.content.Intent
import android.view.View
import com.calmevel.morecore.model.SearchTopic
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

/**
 * Describe: 搜索topic类型
 */

class SearchTopicViewType : MoreViewType<SearchTopic>(R.layout.item_view_search_topic, SearchTopic::class) {

    private lateinit var author: MyTextView
    private lateinit var boardName: MyTextView
    private lateinit var title: MyTextView
    private lateinit var ts: MyTextView
    private lateinit var desc: MyTextView
    private lateinit var commentAmount: MyTextView
    private lateinit var viewAmount: MyTextView
    private lateinit var itemView: View

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        author = holder.findViewOften(R.id.topic_user_name)
        boardName = holder.findViewOften(R.id.topic_board)
        title = holder.findViewOften(R.id.topic_item_title)
        ts = holder.findViewOften(R.id.topic_time)
        desc = holder.findViewOften(R.id.topic_item_desc)
        commentAmount = holder.findViewOften(R.id.topic_comment)
        viewAmount = holder.findViewOften(R.id.topic_views)
    }

    override fun bindData(data: SearchTopic, holder: MoreViewHolder) {
        // Both counts are cut to Int before StringUtils.collapseNum formats them for display.
        commentAmount.text = StringUtils.collapseNum(data.replies_count.toInt())
        viewAmount.text = StringUtils.collapseNum(data.views_count.toInt())
        title.text = StringUtils.getSearchText(itemView.context, data.title)

        // A topic with no body hides the description so it takes no space. Otherwise the body gets
        // the same search formatting as the title.
        if (StringUtils.isEmpty(data.body)) {
            desc.visibility = View.GONE
        } else {
            desc.visibility = View.VISIBLE
            desc.text = StringUtils.getSearchText(itemView.context, data.body)
        }

        // An empty username leaves the author text as it was rather than clearing it.
        if (!StringUtils.isEmpty(data.user.username)) {
            author.text = data.user.username
        }

        boardName.text = data.board.name

        ts.text = StringUtils.compTime(SystemUtils.getTime(data.ts.toDouble()))

        // This Intent names no target. It only carries extras for whatever handles the click
        // registered below.
        val intent = Intent()
        intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, data.board.name)
        intent.putExtra(Constants.INTENT_TOPIC_ID, data.id)
        itemView.tag = intent

        holder.addOnClickListener(itemView)
    }
}
