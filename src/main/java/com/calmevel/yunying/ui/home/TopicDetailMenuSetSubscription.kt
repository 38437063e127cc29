/*
 * Reacts to a MenuSetEvent in several steps: it wires the toolbar's more icon to show
 * popupToolbarMenu, saves the event on the activity, and fills both popup menus from menu_admin.
 * It then enables or disables the reply input according to the event's closed flag.
 */
package com.calmevel.yunying.ui.home

import android.view.View

import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.MenuSetEvent
import com.calmevel.yunying.R

class TopicDetailMenuSetSubscription(private val activity: TopicDetailActivity) : Subscription<MenuSetEvent>() {
    override fun handleMessage(event: MenuSetEvent) {
        activity.toolbar.setRightIcon(R.mipmap.icon_more_black, R.color.black, View.OnClickListener {
            activity.popupToolbarMenu!!.show()
        })

        activity.menuSetEvent = event
        activity.setMenu(activity.popupToolbarMenu, R.menu.menu_admin, event, activity.menuItemClickListener)
        activity.setMenu(activity.popupMenu, R.menu.menu_admin, event, activity.menuItemClickListener)

        // menuSetEvent was assigned from the event just above, so the !! cannot fail here; a
        // closed topic also loses the image-layout click.
        if (activity.menuSetEvent!!.closed) {
            activity.editText.isEnabled = false
            activity.editText.setHint(R.string.topic_close)
            activity.imageLayout.setOnClickListener(null)
        } else {
            activity.editText.isEnabled = true
            activity.editText.setHint(R.string.add_comment)
            activity.imageLayout.setOnClickListener(activity.imageClick)
        }
    }
}
