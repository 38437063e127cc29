/*
 * Holds banner fields and copies them into a Banner model through cloneBanner; every field except
 * ad is nullable.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Banner
import com.calmevel.morecore.model.Jumpable

class HubAddBannerResponse : BaseResponse(){

    var id:String? = null
    var banner_type:String? = null
    var title:String? = null
    var subtitle:String? = null
    var image:AvatarResponse? = null
    var jumpable:Jumpable? = null
    var ad = false

    /**
     * Fills a new Banner with each field of this response; image and jumpable are shared
     * references rather than copies.
     */
    fun cloneBanner():Banner{
        val banner = Banner()
        banner.id = id
        banner.banner_type = banner_type
        banner.title = title
        banner.subtitle = subtitle
        banner.image = image
        banner.jumpable = jumpable
        banner.ad = ad
        return banner
    }
}
