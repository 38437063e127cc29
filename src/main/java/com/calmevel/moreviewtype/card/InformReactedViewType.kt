/*
 * Shows a notification that someone reacted, as a list row with the reactor's avatar, name,
 * relative time and one emoji. initView caches the row's views in fields, and bindData then fills
 * them from a Notification, so initView must run first or the lateinit fields throw. bindData
 * writes to the views cached by the most recent initView call rather than looking them up in the
 * holder it is given, so both calls must concern the same holder.
 */
package com.calmevel.moreviewtype.card

import android.view.View
import com.calmevel.morecore.model.Notification
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.method.AvatarClickUtils
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class InformReactedViewType : MoreViewType<Notification>(
    R.layout.item_view_inform_reacted,
    Notification::class
) {
    /**
     * These views are looked up once per initView and shared by every later bindData on this
     * instance.
     */
    private lateinit var icon: SimpleDraweeView
    private lateinit var name: MyTextView
    private lateinit var time: MyTextView
    /**
     * Kept so bindData can find the emoji views and a Context for the avatar click.
     */
    private lateinit var itemView:View

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        icon = holder.findViewOften(R.id.inform_reacted_avatar)
        name = holder.findViewOften(R.id.inform_reacted_author)
        time = holder.findViewOften(R.id.inform_reacted_publish_time)
    }

    override fun bindData(data: Notification, holder: MoreViewHolder) {
        // The resize suffix is built from the icon view itself and appended to the avatar URL
        // before loading.
        icon.setImageURI(data.notifier.avatar.url + StringUtils.buildImageResize(icon))
        // A full-width colon follows the name, so the row reads as the name and then the reaction.
        name.text = data.notifier.username + "："
        // The timestamp is widened to Double, turned into a time by getTime and formatted by
        // compTime.
        time.text = StringUtils.compTime(SystemUtils.getTime(data.ts.toDouble()))
        // Show only the emoji that matches the reaction
        when( data.content.reaction) {
            "joy" ->{
                // Each branch sets all five views, so a reused row that showed another emoji hides
                // it.
                itemView.findViewById<View>(R.id.inform_reacted_emoji_joy).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_scream).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thinking).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsdown).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsup).visibility = View.GONE
            }
            "scream" -> {
                itemView.findViewById<View>(R.id.inform_reacted_emoji_scream).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thinking).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_joy).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsdown).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsup).visibility = View.GONE
            }
            "thinking_face" -> {
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thinking).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_scream).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_joy).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsdown).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsup).visibility = View.GONE
            }
            "thumbsdown" -> {
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsdown).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_joy).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_scream).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thinking).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsup).visibility = View.GONE
            }
            "thumbsup" ->{
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsup).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thumbsdown).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_joy).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_scream).visibility = View.GONE
                itemView.findViewById<View>(R.id.inform_reacted_emoji_thinking).visibility = View.GONE
            }
        }
        // The listener is set again on every bind, so a reused row opens the profile of the
        // current notifier.
        icon.setOnClickListener { AvatarClickUtils.clickToMyProfile(itemView.context,data.notifier) }
    }
}
