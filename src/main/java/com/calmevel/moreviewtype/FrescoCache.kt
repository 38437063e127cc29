/*
 * Looks up Fresco's main disk cache for an image URL and, when a cached copy exists, returns a
 * file in the photo cache folder holding a resized copy of it. It returns null when Fresco has no
 * disk entry for the URL. The copy step is skipped if the target file already exists, so repeat
 * calls with the same URL and size reuse it.
 */
package com.calmevel.moreviewtype

import android.net.Uri

import com.calmevel.morecore.store.sdcard.SDCardUtil
import com.calmevel.morecore.utils.SecurityMD5
import com.facebook.binaryresource.BinaryResource
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.io.File

object FrescoCache {

    fun getCache(url: String, w: Int, h: Int, maxImageSize: Int): File? {
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build()
        val cacheKey =
            DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, false)
        var newFile: File? = null
        //判断是否已将该文件缓存到磁盘上
        val bRes: BinaryResource? =
            ImagePipelineFactory.getInstance().mainFileCache.getResource(cacheKey)
        if (bRes != null) {
            // The cast expects the disk cache to return a file-backed resource; any other
            // BinaryResource type would throw ClassCastException here.
            val cacheFile = (bRes as FileBinaryResource).file
            // The name is the URL's MD5 followed by the size, e.g. w=100, h=200 gives
            // "<md5>size_w_100_h_200.jpg", so each requested size gets its own copy.
            newFile = File(
                SDCardUtil.getPhotoCache(),
                SecurityMD5.ToMD5(url) + "size_w_$w" + "_h_$h" + ".jpg"
            )
            if (!newFile.exists()) {
                SDCardUtil.copyImageFile(cacheFile, newFile, w, h, maxImageSize)
            }
        }
        return newFile
    }
}
