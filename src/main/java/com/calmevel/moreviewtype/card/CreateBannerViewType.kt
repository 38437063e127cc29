/*
 * Renders a banner card with image, title, subtitle and an optional ad label, sized to the full
 * screen width at a 16:9 ratio. A long press opens a centered dialog with edit, delete and move
 * options. Edit starts an activity by implicit action and passes the banner along. Delete asks for
 * confirmation before calling SpaceOperation.deleteBanner. Move is not handled here: the banner
 * and holder are attached as tags and the click is forwarded through the holder. initView must run
 * before bindData, and dismiss works only after a dialog has been shown.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.model.Banner
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morefun.space.SpaceOperation
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType
import java.io.Serializable

class CreateBannerViewType: MoreViewType<Banner>(R.layout.item_view_create_banner, Banner::class){
    private lateinit var context: Context
    /**
     * Each initView call overwrites these view fields, so they always refer to the views of the
     * most recently initialized holder.
     */
    private lateinit var itemView: View
    private lateinit var bannerImage: SimpleDraweeView
    private lateinit var title: MyTextView
    private lateinit var subtitle: MyTextView
    private lateinit var ad: MyTextView
    private lateinit var alertDialog: AlertDialog
    /**
     * Reassigned on every bindData call to the item bound last; editClick uses its own banner
     * parameter instead.
     */
    var banner: Banner? = null

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        context = holder.itemView.context
        bannerImage = holder.findViewOften(R.id.banner_image_item_image)
        ad = holder.findViewOften(R.id.banner_ad)
        title = holder.findViewOften(R.id.banner_image_item_title)
        subtitle = holder.findViewOften(R.id.banner_image_item_subtitle)


        // Integer division truncates before the multiply, so a 1080 px width gives 1080/16 = 67,
        // times 9 = 603 px rather than 607.5.
        val params = holder.itemView.layoutParams
        params.width = DisplayMetricsTools.widthPixels
        params.height = DisplayMetricsTools.widthPixels/16*9
    }

    override fun bindData(data: Banner, holder: MoreViewHolder) {
        banner = data
        bannerImage.setImageURI(data.image.url)
        // GONE also removes the label's space from the layout, which INVISIBLE would keep.
        if(data.ad){
            ad.visibility = View.VISIBLE
        } else{
            ad.visibility = View.GONE
        }
        title.text = data.title
        subtitle.text = data.subtitle

        // Setting the listener on each bind replaces the one from an earlier bind, so a recycled
        // row acts on its current banner; returning true consumes the long press so no click
        // follows it.
        itemView.setOnLongClickListener {
            editClick(data, holder)
            true
        }
    }

    private fun editClick(banner: Banner, holder: MoreViewHolder){
        // A new dialog is built on every long press and kept in alertDialog so that dismiss() can
        // close it.
        alertDialog = AlertDialog.Builder(context,R.style.DialogStyle).create()
        alertDialog.show()
        // The content view and attributes are applied after show(), so they replace the dialog's
        // default layout.
        val window = alertDialog.window!!
        window.setContentView(R.layout.widget_view_edit_dialog)
        val lp = window.attributes
        // The width leaves 80 dp in total, which is 40 dp on each side once the dialog is
        // centered.
        lp.width = DisplayMetricsTools.widthPixels- DisplayMetricsTools.dp2px(80f)
        lp.dimAmount=0.5f
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        window.attributes = lp
        val edit = window.findViewById(R.id.edit_title) as FrameLayout
        val delete = window.findViewById(R.id.delete_title) as FrameLayout
        val move = window.findViewById(R.id.move_banner) as FrameLayout
        move.visibility = View.VISIBLE
        window.findViewById<View>(R.id.move_view).visibility = View.VISIBLE
        edit.setOnClickListener {
            val intent = Intent()
            // The action string is built from the application id, so the target activity needs a
            // matching intent filter; the cast requires Banner to be Serializable.
            intent.action = MoreCore.getApplicationId() + ".function.manage.MySpaceAddBannerActivity"
            intent.putExtra(Constants.INTENT_BANNER, banner as Serializable)
            intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, context.getString(R.string.edit_space_banner))
            context.startActivity(intent)
            alertDialog.dismiss()
        }
        delete.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.delete)
            builder.setMessage(R.string.banner_delete)
            builder.setPositiveButton(R.string.sure) { _, _ ->
                SpaceOperation.deleteBanner(banner)
            }.setNegativeButton(R.string.back) { dialog, _ ->
                dialog.dismiss()
            }
            builder.show()
            // The edit dialog closes at once while the confirmation stays open, and deletion
            // happens only on the positive button.
            alertDialog.dismiss()
        }
        // No listener is set on move itself; whatever handler the holder forwards the click to can
        // read the banner and holder back by these tag ids.
        move.setTag(R.id.icc_banner, banner)
        move.setTag(R.id.icc_holder, holder)
        holder.addOnClickListener(move)
    }

    /**
     * Throws if called before any long press, because alertDialog is lateinit and is only assigned
     * in editClick.
     */
    fun dismiss(){
        alertDialog.dismiss()
    }

}
