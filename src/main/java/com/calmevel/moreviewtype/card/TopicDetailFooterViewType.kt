/*
 * Renders the footer of a topic detail: reply and view counts, a strip summarising which reactions
 * the topic has, and a row of reaction buttons. bindData formats the counts first, then addEmoji
 * rebuilds the summary strip from scratch, then buildEmoji sizes each button, tags it with the
 * response, registers it for clicks and highlights the reactions the user has given. A button's
 * position in the layout selects its reaction key from emojiStr, so the layout's button order must
 * match that list.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.calmevel.morecore.model.Reactions
import com.calmevel.morecore.network.response.TopicDetailResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class TopicDetailFooterViewType() : MoreViewType<TopicDetailResponse>(R.layout.item_view_topic_detail_footer, TopicDetailResponse::class) {

    private lateinit var context: Context
    private lateinit var emjContainer: LinearLayout
    private lateinit var replyCount: MyTextView
    private lateinit var readCount: MyTextView
    private lateinit var emjSelectLayout: LinearLayout
    private var emjLayout: View? = null

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        emjContainer = holder.findViewOften(R.id.emoji_layout)
        replyCount = holder.findViewOften(R.id.reply_count)
        readCount = holder.findViewOften(R.id.read_count)
        emjSelectLayout = holder.findViewOften(R.id.emoji_select_layout)
        emjLayout = holder.findViewOften(R.id.emoji_select_layout_v)
    }

    override fun bindData(data: TopicDetailResponse, holder: MoreViewHolder) {
        // Both counts go through collapseNum before being put into the format strings.
        replyCount.setText(String.format(context.getString(R.string.comment), StringUtils.collapseNum(data.replies_count)))
        readCount.setText(String.format(context.getString(R.string.reviews), StringUtils.collapseNum(data.views_count)))
        // The as cast throws if reactions_count is null or is not a Reactions.
        var reactions = data.reactions_count as Reactions
        addEmoji(reactions)
        //建表情
        buildEmoji(data, holder)
    }

    private fun buildEmoji(response: TopicDetailResponse, holder: MoreViewHolder) {
        val emjMargin = DisplayMetricsTools.dp2px(12f)
        // Five buttons, each with a margin on both sides, share the screen width. For example,
        // with a width of 1080 px and a margin of 36 px, each button is (1080 - 360) / 5 = 144 px
        // square.
        val emjSize = (DisplayMetricsTools.widthPixels - emjMargin * 10) / 5
        // The child position indexes the five keys from emojiStr, so the layout must have at most
        // five children.
        for (position in 0..emjSelectLayout.childCount - 1) {
            val emojiIcon = emjSelectLayout.getChildAt(position) as FrameLayout
            var lp = emojiIcon.layoutParams as LinearLayout.LayoutParams
            lp.width = emjSize
            lp.height = emjSize
            lp.setMargins(emjMargin, emjMargin, emjMargin, emjMargin)
            // The tag carries the response, so the click handler can tell which topic was reacted
            // to.
            emojiIcon.setTag(response)
            holder.addOnClickListener(emojiIcon)
            // A button is highlighted when my_reactions contains its key. The else branch clears
            // any highlight left on the reused view by an earlier bind.
            if (StringUtils.inStringArray(response.my_reactions, emojiStr().get(position))) {
                emojiIcon.setBackgroundDrawable(context.resources.getDrawable(R.drawable.widget_view_emoji_select_bg))
            } else {
                emojiIcon.setBackgroundDrawable(null)
            }
        }
    }

    private fun addEmoji(react: Reactions) {
        // addEmoji runs on every bind, so old icons and text are removed first. Without this they
        // would pile up.
        emjContainer.removeAllViews()
        emjContainer.gravity = Gravity.CENTER_VERTICAL
        val drawSize = DisplayMetricsTools.dp2px(16f)
        // One 16dp-square params object with a 5dp right gap is shared by every icon.
        val lp = LinearLayout.LayoutParams(drawSize, DisplayMetricsTools.dp2px(16f))
        lp.setMargins(0, 0, DisplayMetricsTools.dp2px(5f), 0)
        // Icons are added in a fixed order, and only for reactions with a count above zero.
        if (react.thumbsup > 0) {
            var em = ImageView(context)
            em.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.em_thumbsup))
            emjContainer.addView(em, lp)
        }
        if (react.joy > 0) {
            var em = ImageView(context)
            em.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.em_joy))
            emjContainer.addView(em, lp)
        }
        if (react.scream > 0) {
            var em = ImageView(context)
            em.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.em_scream))
            emjContainer.addView(em, lp)
        }
        if (react.thinking_face > 0) {
            var em = ImageView(context)
            em.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.em_think))
            emjContainer.addView(em, lp)
        }
        if (react.thumbsdown > 0) {
            var em = ImageView(context)
            em.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.em_thumbsdown))
            emjContainer.addView(em, lp)
        }
        // The total counts all five reactions. For example, thumbsup 3 and joy 2 show 5 in
        // react_count, while a total of 0 shows the how_this_topic prompt instead.
        var count = react.joy + react.scream + react.thumbsup + react.thinking_face + react.thumbsdown
        var tv = MyTextView(context)
        tv.textSize = 14f
        tv.setTextColor(context.resources.getColor(R.color.main_tab_top))
        if (count > 0) {
            tv.text = String.format(context.getString(R.string.react_count), count)
            emjContainer.addView(tv)
        } else {
            tv.text = context.getString(R.string.how_this_topic)
            emjContainer.addView(tv)
        }
    }

    /**
     * A new list is built on every call, and buildEmoji calls this once per button.
     */
    private fun emojiStr(): List<String> {
        var emojiStrs = ArrayList<String>()
        emojiStrs.add(Constants.EM_THUMBSUP)
        emojiStrs.add(Constants.EM_JOY)
        emojiStrs.add(Constants.EM_SCREAM)
        emojiStrs.add(Constants.EM_THINKING_FACE)
        emojiStrs.add(Constants.EM_THUMBSDOWN)

        return emojiStrs
    }
}
