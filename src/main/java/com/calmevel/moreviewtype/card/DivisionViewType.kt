/*
 * Draws a divider whose height, side margins and background all come from each Division item.
 */
package com.calmevel.moreviewtype.card

import android.view.View
import android.widget.LinearLayout
import com.calmevel.morecore.model.Division
import com.calmevel.moreviewtype.R
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class DivisionViewType: MoreViewType<Division>(R.layout.item_view_division, Division::class){
    private lateinit var divisionView: View
    override fun initView(holder: MoreViewHolder) {
        divisionView = holder.findViewOften(R.id.division_item_division)
    }

    override fun bindData(data: Division, holder: MoreViewHolder) {
        // The cast requires the divider's parent to be a LinearLayout.
        val params = divisionView.layoutParams as LinearLayout.LayoutParams
        params.height = data.height
        // Margins are set in both branches so a recycled view never keeps an earlier item's
        // margins; a margin of 0 clears them.
        if (data.margin != 0) {
            params.setMargins(data.margin, 0, data.margin, 0)
        } else {
            params.setMargins(0, 0, 0, 0)
        }
        // background is used as a drawable or color resource id.
        divisionView.setBackgroundResource(data.background)
    }
}
