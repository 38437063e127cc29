/*
 * Shows a BannerResponse in a RecyclerGallery card and opens a target screen when a banner is
 * tapped. initView stores the holder's context and gallery and sizes the item. bindData passes the
 * data and the click listener to the gallery. resume and pause only forward to the gallery, for
 * the host to call with its own lifecycle. The listener uses the context saved in initView, so
 * initView must run before any banner is clicked.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.model.Banner
import com.calmevel.morecore.model.Board
import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.response.BannerResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.RecyclerGallery
import com.calmevel.moreviewtype.view.customtab.WebViewCallback
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class BannerViewType : MoreViewType<BannerResponse>(R.layout.item_view_banner, BannerResponse::class) {

    private var bannerGallery: RecyclerGallery? = null
    private lateinit var context: Context
    /**
     * Routes by the banner's jumpable type. Topic and Board open activities by an action string
     * built from the application id plus a screen path; a null or unknown type does nothing.
     */
    private var listener = object : RecyclerGallery.OnBannerClickListener {

        override fun onBannerClick(banner: Banner) {

            when (banner.jumpable?.type) {
                "Topic" -> {
                    val intent = Intent()
                    intent.apply {
                        action = MoreCore.getApplicationId() + ".ui.home.TopicDetailActivity"
                        putExtra(Constants.INTENT_TOOLBAR_TITLE, banner.title)
                        putExtra(Constants.INTENT_TOPIC_ID, banner.jumpable?.id)
                        context.startActivity(this)
                    }
                }
                "Board" -> {
                    val intent = Intent()
                    intent.apply {
                        action = MoreCore.getApplicationId() + ".ui.board.BoardContentActivity"
                        putExtra(Constants.INTENT_TOOLBAR_TITLE, banner.title)
                        // The Board extra carries only the id taken from the banner; no other
                        // fields are set.
                        putExtra(Constants.INTENT_BOARD, Board().apply { id = banner.jumpable?.id })
                        context.startActivity(this)
                    }
                }
                "WebPage" -> {
                    // A URL that starts with the share-post prefix is read as a topic link.
                    // Removing the prefix leaves the topic id, e.g. prefix + "123" gives "123".
                    if (banner.jumpable?.url?.startsWith(NetworkController.getSharePostUrl()) == true) {
                        val id = banner.jumpable?.url!!.replace(
                                NetworkController.getSharePostUrl(), ""
                        )
                        val intent = Intent()
                        intent.apply {
                            action = MoreCore.getApplicationId() + ".ui.home.TopicDetailActivity"
                            putExtra(Constants.INTENT_TOPIC_ID, id)
                            // Only this path sets FLAG_ACTIVITY_NEW_TASK; the Topic and Board
                            // paths start their activities without it.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(this)
                        }
                    } else {
                        // The module object is written out in full because this class has the same
                        // simple name.
                        com.calmevel.moreviewtype.MoreViewType.customTab.launchUrl(
                                Uri.parse(banner.jumpable?.url),
                                WebViewCallback()
                        )
                    }
                }
            }

        }

    }

    override fun initView(holder: MoreViewHolder) {

        context = holder.itemView.context
        bannerGallery = holder.findViewOften(R.id.banner_item_banner)
        val params = holder.itemView.layoutParams
        params.width = DisplayMetricsTools.widthPixels
        // The card keeps a 16:9 shape from the screen width using integer maths, e.g. width 1080
        // gives 1080*9/16 = 607.
        params.height = params.width * 9/16
    }

    override fun bindData(data: BannerResponse, holder: MoreViewHolder) {
        bannerGallery?.setData(data)
        // The same listener object is attached again on each bind.
        bannerGallery?.setListener(listener)
    }

    fun resume() {
        bannerGallery?.resume()
    }

    fun pause() {
        bannerGallery?.pause()
    }

}
