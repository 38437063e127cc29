/*
 * Binds a saved topic draft to a list row and shows its date as text formatted by
 * StringUtils.compTime. An empty title falls back to a placeholder string, and an empty
 * description falls back to empty text. The row carries the draft as its tag and forwards both
 * click and long click through the holder, so either handler can read the draft from the tag.
 */
package com.calmevel.moreviewtype.card

import android.view.View
import com.calmevel.morecore.store.db.TopicDraft
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class DraftViewType: MoreViewType<TopicDraft>(R.layout.item_view_draft, TopicDraft::class){
    private lateinit var title: MyTextView
    private lateinit var time: MyTextView
    private lateinit var desc: MyTextView
    private lateinit var itemView: View

    override fun initView(holder: MoreViewHolder) {
        title = holder.findViewOften(R.id.topic_item_title)
        time = holder.findViewOften(R.id.topic_time)
        desc = holder.findViewOften(R.id.topic_item_desc)
        itemView = holder.itemView
    }

    override fun bindData(data: TopicDraft, holder: MoreViewHolder) {
        if (StringUtils.isEmpty(data.title)) {
            title.setText(R.string.topic_no_title)
        } else {
            title.text = data.title
        }
        if (StringUtils.isEmpty(data.desc)) {
            // Set explicitly so that a recycled row never keeps another draft's description.
            desc.text = ""
        } else {
            desc.text = data.desc
        }
        // The stored date is converted to a Double before SystemUtils.getTime turns it into the
        // value that compTime formats.
        val d:Double = java.lang.Double.valueOf(data.date)
        time.text = StringUtils.compTime(SystemUtils.getTime(d))
        itemView.tag = data
        holder.addOnClickListener(itemView)
        holder.addOnLongClickListener(itemView)
    }
}
