/*
 * Binds an Invitation into a card that shows its code and an action button. initView stores the
 * views, and bindData, which reads them, must run after it. The button's text and background
 * depend on whether the invitation already has an invitee. The button carries the Invitation as
 * its tag and its clicks are registered through the holder.
 */
package com.calmevel.moreviewtype.card

import android.view.View
import android.widget.FrameLayout

import com.calmevel.morecore.model.Invitation
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class InvitationViewType : MoreViewType<Invitation>(R.layout.item_view_invitation, Invitation::class) {

    private lateinit var code: MyTextView
    private lateinit var sure: MyTextView
    private lateinit var sureLayout: FrameLayout
    private lateinit var itemView: View

    override fun initView(holder: MoreViewHolder) {
        code = holder.findViewOften(R.id.invitation_item_code)
        sure = holder.findViewOften(R.id.invitation_item_sure)
        sureLayout = holder.findViewOften(R.id.sure_layout)
        itemView = holder.getItemView()
    }

    override fun bindData(data: Invitation, holder: MoreViewHolder) {
        // A null invitee means the code is unused, so the button offers sharing with the normal
        // background; otherwise it shows the used label and the used-state background, and the
        // code is shown either way.
        if (data.invitee == null) {
            code.text = data.code
            sure.setText(R.string.share)
            val bgDrawable = itemView.context.resources.getDrawable(R.drawable.btn_invitation_bg)
            sure.setBackgroundDrawable(bgDrawable)
        } else {
            sure.setText(R.string.share_code_used)
            code.text = data.code
            val bgDrawable = itemView.context.resources.getDrawable(R.drawable.btn_invitation_use_bg)
            sure.setBackgroundDrawable(bgDrawable)
        }
        // The tag is reset on every bind so a reused button always refers to the current
        // Invitation.
        sure.tag = data
        holder.addOnClickListener(sure)
    }
}
