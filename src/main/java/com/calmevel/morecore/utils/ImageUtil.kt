package com.calmevel.morecore.utils

import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.store.sdcard.SDCardUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object ImageUtil {

    /**
     * JPEG bytes of the bitmap, the quality lowered step by step until they fit in maxKb
     * kilobytes (or the quality reaches 10).
     */
    @JvmStatic
    fun compressImage(bitmap: Bitmap, maxKb: Int): ByteArray {
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        return out.toByteArray()
    }

    /**
     * The image at path decoded at the largest power-of-two reduction that still covers
     * width x height, or null when it cannot be decoded.
     */
    @JvmStatic
    fun loadBitmap(path: String, width: Int, height: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * The inSampleSize for decoding the bounds in options: the smallest that keeps the pixel count
     * at most maxNumOfPixels or, with no pixel cap (-1), the largest that keeps the shorter side at
     * least minSideLength. A power of two up to 8, a multiple of 8 above.
     */
    @JvmStatic
    fun computeSampleSize(options: BitmapFactory.Options, minSideLength: Int, maxNumOfPixels: Int): Int {
        val w = options.outWidth.toDouble()
        val h = options.outHeight.toDouble()
        val initial = when {
            maxNumOfPixels > 0 -> Math.ceil(Math.sqrt(w * h / maxNumOfPixels)).toInt()
            minSideLength > 0 -> Math.min(w / minSideLength, h / minSideLength).toInt()
            else -> 1
        }
        if (initial <= 8) {
            var size = 1
            while (size < initial) size = size shl 1
            return size
        }
        return (initial + 7) / 8 * 8
    }

    /**
     * The file path behind a content or file uri, or null when it has none.
     */
    @JvmStatic
    fun getImageAbsolutePath(uri: Uri): String? {
        val context = MoreCore.context
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val split = docId.split(":")
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), docId.toLong())
                    return getDataColumn(contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val split = docId.split(":")
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    return getDataColumn(contentUri, MediaStore.MediaColumns._ID + "=?", arrayOf(split[1]))
                }
            }
            return null
        }
        if ("content".equals(uri.scheme, ignoreCase = true)) {
            return getDataColumn(uri, null, null)
        }
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    private fun getDataColumn(uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val cursor = MoreCore.context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)
                ?: return null
        cursor.use {
            if (it.moveToFirst()) {
                return it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            }
        }
        return null
    }

    /**
     * The image at path reduced to at most 150 x 150 pixels, small enough for a share thumbnail.
     */
    @JvmStatic
    fun reSizeBitmap(path: String): Bitmap {
        val bitmap = loadBitmap(path, 150, 150) ?: throw IllegalArgumentException("not an image: $path")
        val scale = Math.min(1f, 150f / Math.max(bitmap.width, bitmap.height))
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (bitmap.width * scale).toInt()), Math.max(1, (bitmap.height * scale).toInt()), true)
    }

    /**
     * Saves the bitmap as a JPEG in the app's image folder and lets the gallery know of it.
     */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap) {
        val dir = SDCardUtil.getSaveImageDir() ?: return
        val file = File(dir, System.currentTimeMillis().toString() + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        MoreCore.context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }
}
