/*
 * Renders one merged notification card in a list row. bindData picks a branch from the kind of the
 * first Notification in the merged group and fills an icon, a title, a relative time, a content
 * line, an optional thumbnail, and a custom area holding reply text lines or reaction counters.
 * initView must run for a holder before bindData, because it caches the context and child views in
 * lateinit fields that every other method reads. Clicks are wired the same way in two places: an
 * Intent is stored in a view's tag and the view is registered with the holder, or the view's
 * listener is cleared instead.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.calmevel.morecore.model.Notification
import com.calmevel.morecore.network.response.NotificationResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.LabelClickText
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType
import java.io.Serializable

/**
 * Binds item_view_inform rows to MergeNotification items. The instance keeps view references as
 * fields, so they always point at the holder most recently passed to initView.
 */
class InformViewType : MoreViewType<NotificationResponse.MergeNotification>(
    R.layout.item_view_inform,
    NotificationResponse.MergeNotification::class
) {

    /**
     * These lateinit fields are assigned only in initView. Reading any of them before initView has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var itemView: View
    private lateinit var typeImage: SimpleDraweeView
    private lateinit var thumbImage: SimpleDraweeView
    private lateinit var informTitle: MyTextView
    private lateinit var informTime: MyTextView
    private lateinit var informThumbName: MyTextView
    private lateinit var informContentName: MyTextView
    /**
     * Holds either the topic image or, when there is no image URL, the first character of the
     * topic title.
     */
    private lateinit var thumbLayout: FrameLayout
    /**
     * Receives the per-row children that addText or addEmoji build. bindData empties it on every
     * call.
     */
    private lateinit var customLayout: LinearLayout
    /**
     * Wraps the content line and acts as the click target that contentClick wires or clears.
     */
    private lateinit var contentLayout: RelativeLayout
    /**
     * Every branch reads mergeList[0], so the list must be non-empty or an
     * IndexOutOfBoundsException is thrown. Branch order does not matter because each branch tests
     * a distinct kind constant. A kind that matches no branch leaves all views as they were,
     * except that customLayout is emptied.
     */
    override fun bindData(data: NotificationResponse.MergeNotification, holder: MoreViewHolder) {
        // Emptying here ensures that kinds which never call addText or addEmoji don't show
        // children left over from a recycled row.
        customLayout.removeAllViews()
        val mergeList = data.mergeList
        // Reply to a topic: the title is formatted with the group size, so three merged replies
        // format topic_reply with 3. Then up to two reply lines are shown, along with a thumbnail,
        // a content click and an item click tagged intent_comment.
        if (mergeList[0].kind == Constants.NOTIFICATION_TOPIC_REPLY) {

            typeImage.setImageResource(R.mipmap.icon_notify_comment)

            informTitle.text = String.format(context.getString(R.string.topic_reply), mergeList.size)

            // The time always comes from the first notification's ts. It is converted to Double,
            // then passed through SystemUtils.getTime and StringUtils.compTime.
            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))

            // The !! operators throw NullPointerException when content or topic is null.
            informContentName.text = data.mergeList[0].content!!.topic!!.title

            contentLayout.visibility = View.VISIBLE

            addText(mergeList, true)

            addThumbLayout(true, mergeList[0])

            contentClick(true, mergeList[0], holder)

            itemClick(true, context.getString(R.string.intent_comment), mergeList, holder)

        } else if (mergeList[0].kind == Constants.NOTIFICATION_REPLY_REPLY) {

            typeImage.setImageResource(R.mipmap.icon_notify_reply)

            informTitle.text = String.format(context.getString(R.string.reply_reply), mergeList.size)

            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))

            // When the parent reply has an "image" attachment, the image_reply string is prefixed
            // to its body. When it has no attachment, the body is run through textFormat instead.
            if (data.mergeList[0].content!!.parent_reply.attachment != null) {
                if (data.mergeList[0].content!!.parent_reply.attachment?.type == "image") {
                    informContentName.text =
                        context.getString(R.string.image_reply) + data.mergeList[0].content!!.parent_reply.body
                }
            } else {
                informContentName.text = StringUtils.textFormat(data.mergeList[0].content!!.parent_reply.body)
            }

            contentLayout.visibility = View.VISIBLE

            // false makes addText read each notification's child_reply rather than its reply.
            addText(mergeList, false)

            addThumbLayout(false, mergeList[0])

            // Passing false clears the content listener, so tapping the content does nothing for
            // this kind.
            contentClick(false, null, holder)

            // The item click carries intent_reply and the whole merged list for the detail screen.
            itemClick(true, context.getString(R.string.intent_reply), mergeList, holder)

        } else if (mergeList[0].kind == Constants.NOTIFICATION_MENTION_IN_TOPIC) {

            typeImage.setImageResource(R.mipmap.icon_notify_mention)

            informTitle.text = String.format(context.getString(R.string.mention_in_topic), mergeList.size)

            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))

            informContentName.text = mergeList[0].content!!.topic!!.title

            contentLayout.visibility = View.VISIBLE

            // addThumbLayout(true, …) on the next line sets thumbLayout back to VISIBLE.
            thumbLayout.visibility = View.GONE

            addThumbLayout(true, mergeList[0])

            contentClick(true, mergeList[0], holder)

            // A topic mention adds no custom lines and no item click, so customLayout stays empty
            // after the clearing at the top of bindData.
            itemClick(false, null, null, holder)

        } else if (mergeList[0].kind == Constants.NOTIFICATION_MENTION_IN_PARENT_REPLY) {

            typeImage.setImageResource(R.mipmap.icon_notify_mention)

            // A single mention uses mention_in_reply with only the first notifier's name. A group
            // uses mention_in_reply_many with the name and the count, so 4 merged mentions format
            // as that name plus 4.
            if (mergeList.size == 1) {
                val name = mergeList[0].notifier!!.username
                informTitle.text = String.format(context.getString(R.string.mention_in_reply), name)
            } else {
                val name = mergeList[0].notifier!!.username
                informTitle.text = String.format(context.getString(R.string.mention_in_reply_many), name, mergeList.size)
            }

            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))

            val title = data.mergeList[0].content!!.topic!!.title
            informContentName.text = StringUtils.textFormat(title)

            thumbLayout.visibility = View.GONE

            contentLayout.visibility = View.VISIBLE

            // Even though this is a reply mention, the lines here are read from each
            // notification's reply field, because isTopic is true.
            addText(mergeList, true)

            addThumbLayout(true, mergeList[0])

            contentClick(true, mergeList[0], holder)

            //跳转详情列表
            itemClick(true, context.getString(R.string.intent_mention), mergeList, holder)

        } else if (mergeList[0].kind == Constants.NOTIFICATION_MENTION_IN_CHILD_REPLY) {

            typeImage.setImageResource(R.mipmap.icon_notify_mention)

            // This follows the same one-versus-many title rule as the parent-reply mention above.
            if (mergeList.size == 1) {
                val name = mergeList[0].notifier!!.username
                informTitle.text = String.format(context.getString(R.string.mention_in_reply), name)
            } else {
                val name = mergeList[0].notifier!!.username
                informTitle.text = String.format(context.getString(R.string.mention_in_reply_many), name, mergeList.size)
            }

            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))

            if (data.mergeList[0].content!!.parent_reply.attachment != null) {
                if (data.mergeList[0].content!!.parent_reply.attachment?.type == "image") {
                    informContentName.text =
                        context.getString(R.string.image_reply) + data.mergeList[0].content!!.parent_reply.body
                }
            } else {
                val body = data.mergeList[0].content!!.parent_reply.body
                informContentName.text = StringUtils.textFormat(body)
            }

            thumbLayout.visibility = View.GONE

            contentLayout.visibility = View.VISIBLE

            // With false, the lines come from child_reply, and the content area gets no click.
            addText(mergeList, false)

            addThumbLayout(false, mergeList[0])

            contentClick(false, null, holder)

            itemClick(true, context.getString(R.string.intent_mention), mergeList, holder)
        } else if (mergeList[0].kind == Constants.NOTIFICATION_TOPIC_REACTION) {

            // Reactions fill customLayout with emoji counters instead of text lines.
            typeImage.setImageResource(R.mipmap.icon_notify_emoji)

            informTitle.text = String.format(context.getString(R.string.topic_reaction), mergeList.size)

            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))

            informContentName.text = mergeList[0].content!!.topic!!.title

            contentLayout.visibility = View.VISIBLE

            // addEmoji switches customLayout to horizontal orientation, whereas addText sets it
            // back to vertical.
            addEmoji(mergeList)

            addThumbLayout(true, mergeList[0])

            contentClick(true, mergeList[0], holder)

            itemClick(true, context.getString(R.string.intent_reacted), mergeList, holder)
        } else if (mergeList[0].kind == Constants.NOTIFICATION_TOPIC_FAVORITED) {

            typeImage.setImageResource(R.mipmap.icon_notify_favortie)

            informTitle.text = String.format(context.getString(R.string.topic_favorited), mergeList.size)

            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))

            informContentName.text = mergeList[0].content!!.topic!!.title

            contentLayout.visibility = View.VISIBLE

            addThumbLayout(true, mergeList[0])

            contentClick(true, mergeList[0], holder)

            // Because isClick is false, the type string and list are ignored and the row's
            // listener is cleared.
            itemClick(false, context.getString(R.string.intent_favorite), mergeList, holder)

        } else if (mergeList[0].kind == Constants.NOTIFICATION_TOPIC_MOVED) {

            typeImage.setImageResource(R.mipmap.icon_notify_wraning)

            // The title names the board from content.board rather than a count; a null board
            // throws through the !! operator.
            informTitle.text = String.format(context.getString(R.string.topic_move), mergeList[0].content!!.board!!.name)

            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))

            informContentName.text = mergeList[0].content!!.topic!!.title

            contentLayout.visibility = View.VISIBLE

            addThumbLayout(true, mergeList[0])

            contentClick(true, mergeList[0], holder)

            itemClick(false, null, null, holder)
        } else if (mergeList[0].kind == Constants.NOTIFICATION_USER_BANNED) {
            // Ban: no thumbnail, no clicks, and no custom lines.
            typeImage.setImageResource(R.mipmap.icon_notify_wraning)
            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))
            informTitle.text = context.getString(R.string.user_banned)
            val time = SystemUtils.getTime(mergeList[0].content!!.end_ts.toDouble())
            // The content line comes from the two-argument compTime, given the converted end_ts
            // and the notification's own ts.
            informContentName.text = StringUtils.compTime(time, SystemUtils.getTime(mergeList[0].ts.toDouble()))
            contentLayout.visibility = View.VISIBLE
            addThumbLayout(false, null)
            contentClick(false, null, holder)
            itemClick(false, null, null, holder)
        } else if (mergeList[0].kind == Constants.NOTIFICATION_USER_UNBAN) {
            typeImage.setImageResource(R.mipmap.icon_notify_info)
            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))
            informTitle.text = context.getString(R.string.user_unbanned)
            // Hiding the content area means any informContentName text from an earlier binding is
            // not visible.
            contentLayout.visibility = View.GONE
            addThumbLayout(false, null)
            contentClick(false, null, holder)
            itemClick(false, null, null, holder)
        } else if (mergeList[0].kind == Constants.NOTIFICATION_TOPIC_DELETED) {

            typeImage.setImageResource(R.mipmap.icon_notify_wraning)

            informTitle.text = context.getString(R.string.topic_delete)
            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))
            informContentName.text = mergeList[0].content!!.topic!!.title

            contentLayout.visibility = View.VISIBLE

            // A deleted topic still shows its thumbnail, but contentClick(false) makes the content
            // untappable.
            addThumbLayout(true, mergeList[0])

            contentClick(false, null, holder)

            itemClick(false, null, null, holder)

        } else if (mergeList[0].kind == Constants.NOTIFICATION_TOPIC_RESTORED) {

            typeImage.setImageResource(R.mipmap.icon_notify_wraning)

            informTitle.text = context.getString(R.string.topic_restored)
            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))
            informContentName.text = mergeList[0].content!!.topic!!.title

            contentLayout.visibility = View.VISIBLE

            addThumbLayout(true, mergeList[0])

            // Unlike a deletion, a restored topic keeps a content click that leads to the topic.
            contentClick(true, mergeList[0], holder)

            itemClick(false, null, null, holder)

        } else if (mergeList[0].kind == Constants.NOTIFICATION_REPLY_RESTORED) {

            typeImage.setImageResource(R.mipmap.icon_notify_wraning)

            informTitle.text = context.getString(R.string.reply_restored)
            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))
            // Restored and deleted replies read content.reply, not parent_reply, but apply the
            // same image-prefix rule.
            if (data.mergeList[0].content!!.reply.attachment != null) {
                if (data.mergeList[0].content!!.reply.attachment?.type == "image") {
                    informContentName.text = context.getString(R.string.image_reply) + mergeList[0].content!!.reply.body
                }
            } else {
                informContentName.text = StringUtils.textFormat(data.mergeList[0].content!!.reply.body)
            }
            contentLayout.visibility = View.VISIBLE

            addThumbLayout(false, null)

            contentClick(false, null, holder)

            itemClick(false, null, null, holder)
        } else if (mergeList[0].kind == Constants.NOTIFICATION_REPLY_DELETE) {

            typeImage.setImageResource(R.mipmap.icon_notify_wraning)

            informTitle.text = context.getString(R.string.reply_delete)

            informTime.text = StringUtils.compTime(SystemUtils.getTime(mergeList[0].ts.toDouble()))

            if (data.mergeList[0].content!!.reply.attachment != null) {
                if (data.mergeList[0].content!!.reply.attachment?.type == "image") {
                    informContentName.text = context.getString(R.string.image_reply) + mergeList[0].content!!.reply.body
                }
            } else {
                informContentName.text = StringUtils.textFormat(data.mergeList[0].content!!.reply.body)
            }
            contentLayout.visibility = View.VISIBLE

            addThumbLayout(false, null)

            contentClick(false, null, holder)

            itemClick(false, null, null, holder)
        }
    }

    /**
     * Captures the context and every child view once per holder, through findViewOften.
     */
    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        itemView = holder.itemView
        typeImage = holder.findViewOften(R.id.inform_item_image)
        thumbImage = holder.findViewOften(R.id.inform_item_thumb_image)
        informTitle = holder.findViewOften(R.id.inform_item_inform_title)
        informTime = holder.findViewOften(R.id.inform_item_time)
        informThumbName = holder.findViewOften(R.id.inform_item_topic_thumb_name)
        informContentName = holder.findViewOften(R.id.inform_item_content_name)
        thumbLayout = holder.findViewOften(R.id.inform_item_inform_thumb_layout)
        customLayout = holder.findViewOften(R.id.inform_item_inform_custom_layout)
        contentLayout = holder.findViewOften(R.id.inform_item_inform_content_layout)
    }

    /**
     * With hasThumb false, the thumbnail area is simply hidden. With true, it shows the topic
     * image when attachment_url is non-empty, and otherwise the first character of the topic
     * title.
     */
    fun addThumbLayout(hasThumb: Boolean, notification: Notification?) {
        if (hasThumb) {
            val imageUrl = notification?.content?.topic?.attachment_url
            thumbLayout.visibility = View.VISIBLE
            if (!StringUtils.isEmpty(imageUrl)) {
                informThumbName.visibility = View.GONE
                thumbImage.visibility = View.VISIBLE
                // A URL that already contains "?x-oss-process=image" is used unchanged. Any other
                // URL gets the suffix from buildImageResize(thumbImage) appended before loading.
                if (imageUrl?.contains("?x-oss-process=image") as Boolean) {
                    thumbImage.setImageURI(imageUrl)
                } else {
                    thumbImage.setImageURI(
                        imageUrl + StringUtils.buildImageResize(
                            thumbImage
                        )
                    )
                }
            } else {
                thumbImage.visibility = View.GONE
                informThumbName.visibility = View.VISIBLE
                val thumbTitle = notification?.content?.topic?.title
                // subSequence(0, 1) keeps one character, so a title "Hello" shows "H". A null
                // title gives null text, and an empty title throws
                // StringIndexOutOfBoundsException.
                val title: CharSequence? = thumbTitle?.subSequence(0, 1)
                informThumbName.text = title
            }
        } else {
            thumbLayout.visibility = View.GONE
        }


    }

    /**
     * Builds a vertical list with one LabelClickText per notification for the first two
     * notifications. The third iteration writes the look_more line and stops the loop. For
     * example, five notifications yield two reply lines and one "look more" line.
     */
    fun addText(mergeList: List<Notification>, isTopic: Boolean) {
        customLayout.removeAllViews()
        customLayout.orientation = LinearLayout.VERTICAL

        for (notification in mergeList) {
            val text = LabelClickText(context)
            customLayout.addView(text)
            // The cast holds because the view was just added to a LinearLayout, which supplies
            // LinearLayout.LayoutParams. The 8dp bottom margin separates the lines.
            val param = text.layoutParams as LinearLayout.LayoutParams
            param.setMargins(0, 0, 0, DisplayMetricsTools.dp2px(8f))
            // indexOf returns the position of the first equal element, and the check is made
            // before the row gets any text.
            if (mergeList.indexOf(notification) >= 2) {
                text.append(StringUtils.textFormatNoti(context.getString(R.string.look_more)))
                break
            }

            if (isTopic) {
                // Each line starts with "username : ", and a null notifier throws.
                text.append("${notification.notifier!!.username} : ")
                // If the reply is deleted, the line keeps only the name prefix. A null content or
                // deleted value makes the !! throw NullPointerException.
                if (!notification.content?.reply?.deleted!!) {
                    if (notification.content?.reply?.attachment != null) {
                        // An attachment that isn't an image adds nothing after the name. Without
                        // an attachment, the body is formatted with textFormatNoti.
                        if (notification.content?.reply?.attachment?.type == "image") {
                            text.append(StringUtils.textFormatNoti(context.getString(R.string.image_reply)))
                        }
                    } else {
                        text.append(StringUtils.textFormatNoti(notification.content!!.reply.body))
                    }
                }
            } else {
                text.append("${notification.notifier!!.username} : ")
                // In the non-topic case, child_reply supplies both the deleted flag and the body.
                if (!notification.content?.child_reply?.deleted!!) {
                    text.append(StringUtils.textFormatNoti(notification.content!!.child_reply.body))
                }
            }
            // This movement method lets the spans inside the line react to touches.
            text.movementMethod = LabelClickText.LocalLinkMovementMethod.getInstance()
        }
    }

    /**
     * 动态添加emoji
     */
    fun addEmoji(mergeList: List<Notification>) {
        // Tallies reactions by name. Names outside the five known ones are ignored.
        customLayout.removeAllViews()
        customLayout.orientation = LinearLayout.HORIZONTAL
        var thinkingFace = 0
        var scream = 0
        var joy = 0
        var thumbsdown = 0
        var thumbsup = 0
        for (notification in mergeList) {
            when (notification.content?.reaction) {
                "thinking_face" -> thinkingFace++
                "scream" -> scream++
                "joy" -> joy++
                "thumbsdown" -> thumbsdown++
                "thumbsup" -> thumbsup++
            }
        }

        // Counters are added in a fixed order: thinking_face, scream, joy, thumbsdown, then
        // thumbsup. Only counts of at least 1 get a view. For example, reactions joy, joy and
        // thumbsup give a "2" joy chip followed by a "1" thumbsup chip.
        if (thinkingFace >= 1) {
            // The view is inflated without a parent, so its layoutParams stay null until addView.
            // That is why the margins are set only after the view has been added.
            val linear =
                LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false) as LinearLayout
            // Each chip inflates the shared emoji layout and makes just one emoji icon visible.
            linear.findViewById<View>(R.id.publish_detail_show_emoji_thinking).visibility = View.VISIBLE

            val num = linear.findViewById<MyTextView>(R.id.publish_detail_show_emoji_num)
            num.text = "$thinkingFace"
            customLayout.addView(linear)
            val params = linear.layoutParams as LinearLayout.LayoutParams
            // A right and bottom margin of 8dp spaces the chips in the horizontal row.
            params.setMargins(0, 0, DisplayMetricsTools.dp2px(8f), DisplayMetricsTools.dp2px(8f))

        }
        if (scream >= 1) {
            val linear =
                LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false) as LinearLayout
            linear.findViewById<View>(R.id.publish_detail_show_emoji_scream).visibility = View.VISIBLE

            val num = linear.findViewById<MyTextView>(R.id.publish_detail_show_emoji_num)
            num.text = "$scream"
            customLayout.addView(linear)
            val params = linear.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, 0, DisplayMetricsTools.dp2px(8f), DisplayMetricsTools.dp2px(8f))
        }
        if (joy >= 1) {
            val linear =
                LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false) as LinearLayout
            linear.findViewById<View>(R.id.publish_detail_show_emoji_joy).visibility = View.VISIBLE

            val num = linear.findViewById<MyTextView>(R.id.publish_detail_show_emoji_num)
            num.text = "$joy"
            customLayout.addView(linear)
            val params = linear.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, 0, DisplayMetricsTools.dp2px(8f), DisplayMetricsTools.dp2px(8f))
        }

        if (thumbsdown >= 1) {
            val linear =
                LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false) as LinearLayout
            linear.findViewById<View>(R.id.publish_detail_show_emoji_thumbsdown).visibility = View.VISIBLE

            val num = linear.findViewById<MyTextView>(R.id.publish_detail_show_emoji_num)
            num.text = "$thumbsdown"
            customLayout.addView(linear)
            val params = linear.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, 0, DisplayMetricsTools.dp2px(8f), DisplayMetricsTools.dp2px(8f))
        }

        if (thumbsup >= 1) {
            val linear =
                LayoutInflater.from(context).inflate(R.layout.item_view_inform_emoji, null, false) as LinearLayout
            linear.findViewById<View>(R.id.publish_detail_show_emoji_thumbsup).visibility = View.VISIBLE

            val num = linear.findViewById<MyTextView>(R.id.publish_detail_show_emoji_num)
            num.text = "$thumbsup"
            customLayout.addView(linear)
            val params = linear.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, 0, DisplayMetricsTools.dp2px(8f), DisplayMetricsTools.dp2px(8f))
        }
    }

    //内容的点击事件
    fun contentClick(click: Boolean, notification: Notification?, holder: MoreViewHolder) {
        // When click is true, the Intent carries the notification id, the topic id and the kind. A
        // null notification puts null extras. The Intent is stored in contentLayout's tag, and the
        // holder is asked to handle that view's clicks.
        if (click) {
            val intent = Intent()
            intent.putExtra(Constants.INTENT_NOTIFICATION_ID, notification?.id)
            intent.putExtra(Constants.INTENT_TOPIC_ID, notification?.content?.topic?.id)
            intent.putExtra(Constants.INTENT_NOTI_REASON, notification?.kind)
            contentLayout.tag = intent
            holder.addOnClickListener(contentLayout)
        } else {
            // Clearing the listener stops a recycled row from keeping a click set up by an earlier
            // binding. The old tag remains.
            contentLayout.setOnClickListener(null)
        }
    }

    /**
     * Works like contentClick, but for the whole row: the Intent carries the detail type string
     * and the merged list.
     */
    fun itemClick(isClick: Boolean, type: String?, list: List<Notification>?, holder: MoreViewHolder) {
        if (isClick) {
            val intent = Intent()
            intent.putExtra(Constants.INTENT_INFORM_DETAIL, type)
            // The cast throws ClassCastException unless the runtime List is Serializable. A null
            // list passes as a null extra.
            intent.putExtra(Constants.INTENT_INFORM_DETAIL_LIST, (list as Serializable?))
            itemView.tag = intent

            holder.addOnClickListener(itemView)
        } else {
            // Removes any row click left over from a previous binding of this view.
            itemView.setOnClickListener(null)
        }
    }

}
