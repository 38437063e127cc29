/*
 * Holds a banner list and its Meta, both initialised to non-null empty defaults.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Banner
import com.calmevel.morecore.model.Meta

class BannerResponse : BaseResponse() {
    var banners: ArrayList<Banner> = ArrayList()
    var meta: Meta= Meta()

}
