/*
 * Shows a String as a drawer section header: initView keeps the header text view and bindData sets
 * the string as its text.
 */
package com.calmevel.moreviewtype.card

import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class DrawerHeaderViewType : MoreViewType<String>(R.layout.item_view_drawer_header, String::class) {

    private lateinit var headerType: MyTextView

    override fun initView(holder: MoreViewHolder) {
        headerType = holder.findViewOften(R.id.drawer_header_type)
    }

    override fun bindData(data: String, holder: MoreViewHolder) {
        headerType.text = data
    }
}
