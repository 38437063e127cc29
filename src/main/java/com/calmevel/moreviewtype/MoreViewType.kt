/*
 * Sets up this module from a context: it keeps the context, starts Fresco with downsampling
 * enabled, creates the custom tab helper and registers the footer and division view types with
 * MoreType. Both fields are lateinit, so reading them before init runs throws.
 */
package com.calmevel.moreviewtype

import android.annotation.SuppressLint
import android.content.Context

import com.calmevel.morecore.global.ModuleInit
import com.calmevel.moreviewtype.card.DivisionViewType
import com.calmevel.moreviewtype.card.FooterViewType
import com.calmevel.moreviewtype.view.customtab.CustomTabMan
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.mellarix.library.MoreType

@SuppressLint("StaticFieldLeak")
object MoreViewType : ModuleInit {

    lateinit var context: Context
    /**
     * BannerViewType reads this to open web banners that are not share-post links.
     */
    lateinit var customTab: CustomTabMan

    override fun init(context: Context) {
        this.context = context
        val config = ImagePipelineConfig.newBuilder(this.context)
            .setDownsampleEnabled(true)
            .build()
        Fresco.initialize(this.context, config)
        customTab = CustomTabMan.getInstance(this.context)
        MoreType
            .soleRegister(
                FooterViewType(),
                DivisionViewType()
            )
    }
}
