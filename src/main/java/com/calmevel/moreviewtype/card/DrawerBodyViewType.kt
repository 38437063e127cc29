/*
 * Binds a Space into a drawer row: icon, name and description, a check mark or spinner for
 * selection, an unread badge, a marker for spaces not yet entered and a privacy icon by join mode.
 * initView finds the child views and keeps them in lateinit fields, which bindData then fills, so
 * initView must run on the holder before bindData or the first field read throws. Each bound row
 * gets the click listener passed to the constructor.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Space
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType
import java.util.UUID

class DrawerBodyViewType(val spaceClick: View.OnClickListener) : MoreViewType<Space>(R.layout.item_view_drawer_body, Space::class) {
    private lateinit var spaceIcon: SimpleDraweeView
    private lateinit var spaceTitle: MyTextView
    private lateinit var spaceDesc: MyTextView
    private lateinit var unRead: MyTextView
    private lateinit var selectIcon: ImageView
    private lateinit var selectProgress: ProgressBar
    private lateinit var enterInfo: ImageView
    private lateinit var spaceType: ImageView
    private lateinit var itemView: View
    private lateinit var context: Context

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        itemView = holder.itemView
        spaceIcon = holder.findViewOften(R.id.drawer_space_icon)
        spaceTitle = holder.findViewOften(R.id.drawer_space_name)
        spaceDesc = holder.findViewOften(R.id.drawer_space_des)
        unRead = holder.findViewOften(R.id.drawer_space_unread_count)
        selectIcon = holder.findViewOften(R.id.drawer_space_select_icon)
        selectProgress = holder.findViewOften(R.id.drawer_space_select_progress)
        enterInfo = holder.findViewOften(R.id.new_space_info)
        spaceType = holder.findViewOften(R.id.space_type)
    }

    override fun bindData(data: Space, holder: MoreViewHolder) {
        // The icon URL must be non-null, since !! throws NullPointerException otherwise; the
        // string built by StringUtils.buildImageResize for this view is appended to it.
        spaceIcon.setImageURI(data.icon.url!! + StringUtils.buildImageResize(spaceIcon))
        spaceTitle.text = data.name
        spaceDesc.text = data.description
        // Without a current space, a random identifier ensures no item is shown as selected
        val currentSpace = GlobalController.currentSpace
        val currentSpaceIdentifier = if (currentSpace == null)
            UUID.randomUUID().toString()
        else
            currentSpace.identifier
        // Selection wins over loading: a space that is current and also loading shows the check
        // icon, not the spinner. Each branch sets both views, so neither keeps a state from an
        // earlier bind.
        if (data.identifier == currentSpaceIdentifier) {
            selectProgress.visibility = View.GONE
            selectIcon.visibility = View.VISIBLE
        } else if (data.isLoading) {
            selectIcon.visibility = View.GONE
            selectProgress.visibility = View.VISIBLE
        } else {
            selectProgress.visibility = View.GONE
            selectIcon.visibility = View.GONE
        }
        // A count of zero or less hides the badge.
        if (data.unRead > 0) {
            unRead.visibility = View.VISIBLE
            unRead.text = StringUtils.readNum(data.unRead)
        } else {
            unRead.visibility = View.GONE
        }

        if (data.entered) {
            // INVISIBLE keeps the marker's room in the layout, so the row does not shift between
            // entered and not-entered spaces.
            enterInfo.visibility = View.INVISIBLE
        } else {
            enterInfo.visibility = View.VISIBLE
        }
        // A reused row may still show the privacy icon of the space it showed before.
        spaceType.visibility = View.GONE
        // Only "question" shows the privacy icon; "pay", "public", any other value and an empty
        // join mode all leave it hidden by the reset above.
        if (!StringUtils.isEmpty(data.join_mode)) {
            when (data.join_mode) {
                "pay" -> {
                }
                "question" -> {
                    spaceType.visibility = View.VISIBLE
                    spaceType.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.icon_privacy_space))
                }
                "public" -> spaceType.visibility = View.GONE
                else -> spaceType.visibility = View.GONE
            }
        }

        // Storing the bound Space as the row's tag lets the one shared listener read which space
        // was clicked from the view it receives.
        itemView.tag = data
        itemView.setOnClickListener(spaceClick)
    }
}
