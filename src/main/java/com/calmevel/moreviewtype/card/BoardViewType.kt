/*
 * Renders one board row in a list of mixed view types and gives admins an edit or delete dialog.
 * initView stores the row's child views in fields once. bindData needs those fields and fills them
 * from a Board each time the row is bound. A long press opens editClick's dialog, which either
 * starts the board edit screen or passes the board to SpaceOperation for deletion.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Board
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.calmevel.morefun.space.SpaceOperation
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class BoardViewType() : MoreViewType<Board>(R.layout.item_view_board, Board::class) {

    private lateinit var itemView: View
    private lateinit var context: Context
    private lateinit var image: SimpleDraweeView
    private lateinit var boardName: MyTextView
    private lateinit var todayCount: MyTextView
    private lateinit var topicCount: MyTextView
    private lateinit var boardDesc: MyTextView

    /**
     * Must run before bindData, since every lateinit field is set here and read there. The context
     * kept here is used later to build the dialog and to start the edit activity.
     */
    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        context = holder.itemView.context
        image = holder.findViewOften(R.id.board_item_image)
        boardName = holder.findViewOften(R.id.board_item_name)
        todayCount = holder.findViewOften(R.id.board_item_topic_today_count)
        topicCount = holder.findViewOften(R.id.board_item_topic_count)
        boardDesc = holder.findViewOften(R.id.board_item_desc)
    }

    override fun bindData(data: Board, holder: MoreViewHolder) {
        // Appends whatever StringUtils.buildImageResize derives from the target view to the
        // board's image URL.
        val imageUrl = data.image.url + StringUtils.buildImageResize(image)
        image.setImageURI(imageUrl)
        boardName.text = data.name
        topicCount.text = data.topics_count.toString()
        // The today badge is hidden only when the count is exactly zero; any other value, for
        // example 3, is shown as its text.
        if (data.today_unread != 0) {
            todayCount.visibility = View.VISIBLE
            todayCount.text = data.today_unread.toString()
        } else {
            todayCount.visibility = View.GONE
        }

        // An empty description falls back to a string resource instead of leaving the text
        // unchanged from an earlier bind.
        if (!StringUtils.isEmpty(data.description)) {
            boardDesc.text = data.description
        } else {
            boardDesc.setText(R.string.board_desc_null)
        }

        // The Board is stored as the view tag, so it travels with the view that is registered for
        // clicks next.
        itemView.tag = data
        holder.addOnClickListener(itemView)

        // Admins can edit or delete a board with a long press
        val userRoles = GlobalController.userRoles
        // The listener is installed only when roles are known and grant admin access; returning
        // true consumes the long press.
        if (userRoles != null && userRoles.access_admin) {
            itemView.setOnLongClickListener {
                editClick(data)
                true
            }
        }
    }

    fun editClick(board: Board) {
        // The dialog is shown first, and the content view and layout params are then applied to
        // its already showing window.
        val dialog = AlertDialog.Builder(context, R.style.DialogStyle).create()
        dialog.show()
        val window = dialog.getWindow()
        window.setContentView(R.layout.widget_view_edit_dialog)
        val lp = window.attributes
        // The width is the screen width minus 80dp, for example a 1080px screen at density 3 gives
        // 1080 - 240 = 840px.
        lp.width = DisplayMetricsTools.widthPixels - DisplayMetricsTools.dp2px(80f)
        lp.dimAmount = 0.5f
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        val editTitle = window.findViewById(R.id.edit_title) as FrameLayout
        val deleteTitle = window.findViewById(R.id.delete_title) as FrameLayout
        editTitle.setOnClickListener {
            val intent = Intent()
            // The edit screen is reached by an implicit action built from the application id plus
            // a fixed activity suffix. The intent carries the board and an edit title, and the
            // dialog is dismissed after launching.
            intent.action = MoreCore.getApplicationId() + ".function.manage.CreateBoardActivity"
            intent.putExtra(Constants.INTENT_BOARD, board)
            intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, context.getString(R.string.edit_board))
            context.startActivity(intent)
            dialog.dismiss()
        }
        deleteTitle.setOnClickListener {
            // Deletion is handed to SpaceOperation; this class does not remove the row itself.
            SpaceOperation.deleteBoard(board)
            dialog.dismiss()
        }
    }
}
