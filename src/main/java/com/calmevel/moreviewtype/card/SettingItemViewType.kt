/*
 * Draws one row of a settings list and picks what it shows by matching the item's title against
 * localized strings. initView caches the row's views and context. bindData first resets the row to
 * a plain state, then turns on only what the matched title needs. Linked-account rows show a bound
 * or unbound label based on the stored login methods. The disturb row shows a switch that saves
 * its state, and the cache row shows the cache size.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.SettingItem
import com.calmevel.morecore.store.sdcard.SDCardUtil
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

/**
 * Describe: 个人信息
 */

class SettingItemViewType : MoreViewType<SettingItem>(R.layout.item_view_setting_item, SettingItem::class) {

    private lateinit var title: MyTextView
    private lateinit var info: MyTextView
    private lateinit var sw: Switch
    private lateinit var enter: ImageView
    private lateinit var itemView: View
    private lateinit var context: Context

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        context = holder.itemView.context
        title = holder.findViewOften(R.id.my_item_title)
        info = holder.findViewOften(R.id.my_item_status)
        sw = holder.findViewOften(R.id.sw)
        enter = holder.findViewOften(R.id.iv_enter)
    }

    override fun bindData(data: SettingItem, holder: MoreViewHolder) {
        // Each bind starts from this hidden, black, left-aligned state because the same views may
        // already have been set up for a different title.
        sw.visibility = View.GONE
        enter.visibility = View.GONE
        info.visibility = View.GONE
        title.setTextColor(context.resources.getColor(R.color.black))
        val params = title.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        title.text = data.title

        // Branches compare the displayed title text. A title that equals none of these strings, or
        // the short_cut one, keeps only the reset state.
        when (data.title) {
            context.getString(R.string.phone), context.getString(R.string.weibo), context.getString(R.string.wechat) -> {
                info.visibility = View.VISIBLE
                val infoParams = info.layoutParams as RelativeLayout.LayoutParams
                infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                // The result is also written into data.isBind, so the item records the state the
                // label shows.
                if (support(data.tag)) {
                    data.isBind = true
                    info.text = context.getString(R.string.bind)
                    info.setTextColor(context.resources.getColor(R.color.black))
                } else {
                    data.isBind = false
                    info.text = context.getString(R.string.unbind)
                    info.setTextColor(context.resources.getColor(R.color.focus))
                }
            }
            context.getString(R.string.about) -> {
                enter.visibility = View.VISIBLE
            }
            context.getString(R.string.disturb) -> {
                sw.visibility = View.VISIBLE
                // The previous bind's listener is removed and the checked state set before this
                // bind's listener is attached, so the assignment reaches no listener.
                sw.setOnCheckedChangeListener(null)
                sw.isChecked = data.isBind
                // Toggling stores the new state on the item, so a later bind shows it. It also
                // saves the state for GlobalController.currentSpace, which must be non-null at
                // that moment or the !! throws.
                sw.setOnCheckedChangeListener { _, isChecked ->
                    data.isBind = isChecked
                    PreferencesStore.saveDisturb(isChecked, GlobalController.currentSpace!!)
                    if (isChecked) {
                        ToastUtil.show(R.string.disturb_true)
                    } else {
                        ToastUtil.show(R.string.disturb_flase)
                    }
                }
            }
            context.getString(R.string.clean_cache) -> {
                info.visibility = View.VISIBLE
                // SDCardUtil.getCache() must not return null here, or the !! throws during
                // binding.
                info.text = SDCardUtil.getFormatSize(SDCardUtil.getCache()!!)
                info.setTextColor(context.resources.getColor(R.color.gray))
                val infoParams = info.layoutParams as RelativeLayout.LayoutParams
                infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            context.getString(R.string.exit_space), context.getString(R.string.exit) -> {
                title.setTextColor(context.resources.getColor(R.color.focus))
                val exitParams = title.layoutParams as RelativeLayout.LayoutParams
                exitParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            context.getString(R.string.short_cut) -> {
            }
        }

        itemView.tag = data
        holder.addOnClickListener(itemView)
    }

    /** Whether the stored user's login methods contain [tag]. */
    private fun support(tag: String): Boolean {
        val response = PreferencesStore.getUserInfo()
        val len: Int?
        if (response == null || response.login_methods == null) {
            len = null
        } else {
            len = response.login_methods.size - 1
        }

        // len is the last index of login_methods, or null when no user info or list is stored. In
        // the null case and for an empty list, the range is 0..-1 and the body never runs, so
        // response!! is reached only when response is non-null. With two stored methods, len is 1
        // and indices 0 and 1 are compared with tag.
        for (i in 0..(len ?: -1)) {
            if (response!!.login_methods[i] == tag) {
                return true
            }
        }
        return false
    }
}
