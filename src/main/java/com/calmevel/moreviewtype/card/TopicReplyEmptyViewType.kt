/*
 * Shows the fixed empty-reply layout for a ReplyEmpty item. initView and bindData do nothing,
 * because nothing in the layout depends on data.
 */
package com.calmevel.moreviewtype.card

import com.calmevel.morecore.model.ReplyEmpty
import com.calmevel.moreviewtype.R
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

/**
 * @describer：回帖空页面
 */

class TopicReplyEmptyViewType : MoreViewType<ReplyEmpty>(R.layout.item_view_reply_empty, ReplyEmpty::class) {
    override fun initView(holder: MoreViewHolder) {

    }

    override fun bindData(data: ReplyEmpty, holder: MoreViewHolder) {

    }
}
