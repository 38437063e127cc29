/*
 * Footer rows show only the item_view_footer layout; initView and bindData do nothing, so no
 * Footer data reaches the view.
 */
package com.calmevel.moreviewtype.card

import com.calmevel.morecore.model.Footer
import com.calmevel.moreviewtype.R
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class FooterViewType : MoreViewType<Footer>(R.layout.item_view_footer, Footer::class) {

    override fun initView(holder: MoreViewHolder) {
    }

    override fun bindData(data: Footer, holder: MoreViewHolder) {

    }
}
