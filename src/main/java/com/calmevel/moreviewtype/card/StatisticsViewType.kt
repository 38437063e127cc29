/*
 * Renders a TodayStatistics summary card. initView caches the root and context. bindData fills in
 * the name and total, then chooses a unit label and a "new" line by matching the title against
 * localized names. Finally it tags the root with the title and registers it for clicks. initView
 * must come before bindData because the fields are lateinit.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View

import com.calmevel.morecore.model.TodayStatistics
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class StatisticsViewType : MoreViewType<TodayStatistics>(
    R.layout.item_view_statistics,
    TodayStatistics::class
) {

    private lateinit var context: Context
    private lateinit var itemView: View

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.getItemView()
        context = holder.getItemView().context
    }

    override fun bindData(data: TodayStatistics, holder: MoreViewHolder) {
        itemView.findViewById<MyTextView>(R.id.type_name).text = data.title
        itemView.findViewById<MyTextView>(R.id.type_num).text = "${data.num}"
        // Each matched branch sets both num_num and new_num, while an unmatched title changes
        // neither.
        when (data.title) {
            context.getString(R.string.statistics_dau) -> {
                itemView.findViewById<MyTextView>(R.id.num_num).text =
                    context.getString(R.string.item_people)
                // Daily actives have no "new" figure, so the line is cleared explicitly to keep a
                // reused view from showing an older value.
                itemView.findViewById<MyTextView>(R.id.new_num).text = ""
            }
            context.getString(R.string.statistics_users) -> {
                itemView.findViewById<MyTextView>(R.id.num_num).text =
                    context.getString(R.string.item_people)
                // String.format substitutes num_new into the resource's placeholder, using the
                // default locale.
                itemView.findViewById<MyTextView>(R.id.new_num).text = String.format(
                    context.getString(R.string.item_people_new),
                    data.num_new
                )
            }
            context.getString(R.string.statistics_topics) -> {
                itemView.findViewById<MyTextView>(R.id.num_num).text =
                    context.getString(R.string.item_topic)
                itemView.findViewById<MyTextView>(R.id.new_num).text = String.format(
                    context.getString(R.string.item_topic_new),
                    data.num_new
                )
            }
            context.getString(R.string.statistics_replies) -> {
                itemView.findViewById<MyTextView>(R.id.num_num).text =
                    context.getString(R.string.item_reply)
                itemView.findViewById<MyTextView>(R.id.new_num).text = String.format(
                    context.getString(R.string.item_reply_new),
                    data.num_new
                )
            }
        }
        // Tagging with the title, rather than the whole model, lets a listener registered through
        // the holder tell which statistic was tapped.
        itemView.tag = data.title
        holder.addOnClickListener(itemView)
    }
}
