/*
 * Renders one statistics entry. initView caches the root view and context. bindData writes the
 * count and time, then picks a unit label by matching the title against localized statistic names.
 * The child views are looked up with findViewById on every bind rather than held in fields.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View

import com.calmevel.morecore.model.StatisticsItem
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class StatisticsItemViewType : MoreViewType<StatisticsItem>(
    R.layout.item_view_statistics_item,
    StatisticsItem::class
) {

    private lateinit var context: Context
    private lateinit var itemView: View

    override fun initView(holder: MoreViewHolder) {
        context = holder.getItemView().context
        itemView = holder.getItemView()
    }

    override fun bindData(data: StatisticsItem, holder: MoreViewHolder) {
        // String interpolation turns the numeric count into text.
        itemView.findViewById<MyTextView>(R.id.num).text = "${data.num}"
        itemView.findViewById<MyTextView>(R.id.time).text = data.time
        // The title is compared with resource strings in the current locale, so it must arrive in
        // that same language. DAU and user totals share the people unit. A title matching no
        // branch leaves num_num unchanged, and on a reused view that holds the previous item's
        // unit.
        when (data.title) {
            context.getString(R.string.statistics_dau) -> {
                itemView.findViewById<MyTextView>(R.id.num_num).text =
                    context.getString(R.string.item_people)
            }
            context.getString(R.string.statistics_users) -> {
                itemView.findViewById<MyTextView>(R.id.num_num).text =
                    context.getString(R.string.item_people)
            }
            context.getString(R.string.statistics_topics) -> {
                itemView.findViewById<MyTextView>(R.id.num_num).text =
                    context.getString(R.string.item_topic)
            }
            context.getString(R.string.statistics_replies) -> {
                itemView.findViewById<MyTextView>(R.id.num_num).text =
                    context.getString(R.string.item_reply)
            }
        }
    }
}
