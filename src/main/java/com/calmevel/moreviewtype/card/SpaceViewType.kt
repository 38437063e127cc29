/*
 * Renders a Space as a grid tile that opens a preview screen when tapped. initView caches the
 * views, casts the root to RelativeLayout (so the layout's root must be one) and sizes the icon
 * once. bindData loads the icon with a resize suffix, sets the name and attaches a click listener
 * that starts an activity by implicit action.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout

import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.model.Space
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class SpaceViewType : MoreViewType<Space>(
    R.layout.item_view_space,
    Space::class
) {
    private lateinit var context: Context
    private lateinit var contentLayout: RelativeLayout
    private lateinit var spaceIcon: SimpleDraweeView
    private lateinit var spaceName: MyTextView

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        contentLayout = holder.itemView as RelativeLayout
        spaceIcon = holder.findViewOften(R.id.space_icon)
        spaceName = holder.findViewOften(R.id.space_name)
        // Sizing runs once per holder, not on every bind, and both sides get the same value, so
        // the icon is square.
        spaceIcon.layoutParams.apply {
            width = buildScaleSize()
            height = buildScaleSize()
        }
    }

    override fun bindData(data: Space, holder: MoreViewHolder) {
        val url = data.icon.url
        // The resize suffix is built from the icon view, which by now already carries its scaled
        // layout params.
        spaceIcon.setImageURI("${url}${StringUtils.buildImageResize(spaceIcon)}")
        spaceName.text = data.name

        contentLayout.setOnClickListener {
            val intent = Intent()
            // The action is prefixed with the application id, so the target activity must declare
            // a matching intent filter.
            intent.action = "${MoreCore.getApplicationId()}.landing.PreviewCommunityActivity"
            intent.putExtra(Constants.INTENT_PREVIEW_SPACE, data)
            context.startActivity(intent)
        }
    }

    private var spaceSize = 0

    /**
     * Splits the screen width into three columns after removing six 25dp gaps, and also stores the
     * gap in spaceSize. For example, on a 1080px screen where dp2px gives 75, the result is (1080
     * - 450) / 3 = 210px.
     */
    fun buildScaleSize(): Int {
        val width = DisplayMetricsTools.widthPixels
        spaceSize = DisplayMetricsTools.dp2px(25f)
        return (width - spaceSize * 6) / 3
    }
}
