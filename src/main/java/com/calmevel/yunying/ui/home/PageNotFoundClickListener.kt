package com.calmevel.yunying.ui.home

import android.view.View

/**
 * Being an object, one stateless instance is shared by every view that uses it.
 */
object PageNotFoundClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // Clicks on the not-found page are ignored
    }
}
