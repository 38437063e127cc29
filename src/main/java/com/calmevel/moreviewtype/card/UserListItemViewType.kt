/*
 * Fills one settings-style list row from a UserListItem: initView looks up the row's child views
 * once per holder, and bindData sets them from the item on every bind. The view fields are
 * lateinit, so bindData depends on initView having run first. The right-hand info text comes from
 * the item, or, for the cache-cleaning row, from the current cache size, or is hidden. The row
 * stores the item in its tag and registers itself for clicks, so a click handler can read back
 * which item was tapped.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.calmevel.morecore.model.UserListItem
import com.calmevel.morecore.store.sdcard.SDCardUtil
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType
import java.io.File

class UserListItemViewType : MoreViewType<UserListItem> {

    private lateinit var leftIcon: ImageView
    private lateinit var title: MyTextView
    private lateinit var rightInfo: MyTextView
    private lateinit var rightArrows: ImageView
    private lateinit var titleLayout: LinearLayout

    /**
     * Kept so bindData can set the tag and click registration on the whole row, not just a child
     * view.
     */
    private lateinit var itemView: View

    private lateinit var context: Context

    /**
     * Passes the row layout and the model class to MoreViewType, pairing this binder with
     * UserListItem data.
     */
    constructor() : super(R.layout.item_view_user_list, UserListItem::class)

    override fun initView(holder: MoreViewHolder) {

        itemView = holder.itemView
        context = holder.itemView.context

        leftIcon = holder.findViewOften(R.id.user_list_left_icon)
        title = holder.findViewOften(R.id.user_list_title)
        rightInfo = holder.findViewOften(R.id.user_list_right_info)
        rightArrows = holder.findViewOften(R.id.user_list_right_arrows)
        titleLayout = holder.findViewOften(R.id.user_list_title_layout)
    }

    public override fun bindData(data: UserListItem, holder: MoreViewHolder) {

        // Writes the current adapter position into the item, so code that reads the item from the
        // tag also knows which row it came from.
        data.position = holder.layoutPosition

        titleLayout.gravity = data.gravity
        title.text = data.title

        if (data.isShowRightArrows) {
            rightArrows.visibility = View.VISIBLE
        } else {
            // With the arrow gone, the info text is pinned to the parent's right edge to take the
            // arrow's place.
            rightArrows.visibility = View.GONE
            (rightInfo.layoutParams as RelativeLayout.LayoutParams).addRule(
                RelativeLayout.ALIGN_PARENT_RIGHT
            )
        }

        // An empty rightInfo shows text only for the cache-cleaning row; any other row with empty
        // info hides the field.
        if (StringUtils.isEmpty(data.rightInfo)) {
            // The "clean cache" entry shows the current cache size
            if (data.title == context.getString(R.string.clean_cache)) {
                val cache = SDCardUtil.getCache() as File
                rightInfo.text = SDCardUtil.getFormatSize(cache)
                rightInfo.setTextColor(context.resources.getColor(R.color.gray))
                rightInfo.visibility = View.VISIBLE
            } else {
                rightInfo.visibility = View.GONE
            }
        } else {
            rightInfo.text = data.rightInfo
            rightInfo.visibility = View.VISIBLE
            // Compares the text now shown with the bind string: a match is drawn black and
            // anything else gray.
            if (rightInfo.text == context.getString(R.string.bind)) {
                rightInfo.setTextColor(context.resources.getColor(R.color.black))
            } else {
                rightInfo.setTextColor(context.resources.getColor(R.color.gray))
            }
        }

        if (data.isShowLeftIcon) {
            leftIcon.visibility = View.VISIBLE
        } else {
            leftIcon.visibility = View.GONE
        }

        // A leftIcon of 0 means no resource was given, so the default drawer icon is used instead.
        if (data.leftIcon != 0) {
            leftIcon.setBackgroundDrawable(context.resources.getDrawable(data.leftIcon))
        } else {
            leftIcon.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.icon_drawer))
        }

        itemView.tag = data

        holder.addOnClickListener(itemView)
    }
}
