/*
 * Builds QR code bitmaps with ZXing. createQRImage encodes text into a bit matrix and paints each
 * module as a black or white pixel. mergeBitmap can then draw a logo over a copy of that image.
 */
package com.calmevel.morecore.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeUtils {

    /**
     * A black-on-white QR code of the content, width x height pixels.
     */
    @JvmStatic
    fun createQRImage(content: String, width: Int, height: Int): Bitmap {
        // UTF-8 lets non-ASCII content be encoded, and a margin of 1 module keeps the white border
        // around the code thin.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "utf-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Pixels are stored row by row: pixel (x, y) sits at y * width + x, which is the
                // layout setPixels reads with a stride of width.
                pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * The QR code with the logo drawn over its centre at a fifth of its width.
     */
    @JvmStatic
    fun mergeBitmap(qrBitmap: Bitmap, logoBitmap: Bitmap): Bitmap {
        // Drawing goes on a mutable copy, so the bitmap passed in is left unchanged.
        val result = qrBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val size = qrBitmap.width / 5
        // The logo keeps its aspect ratio: a 200 x 100 logo on a 500-wide code becomes 100 x 50.
        // Math.max avoids dividing by a zero width.
        val logo = Bitmap.createScaledBitmap(logoBitmap, size, size * logoBitmap.height / Math.max(1, logoBitmap.width), true)
        val canvas = Canvas(result)
        canvas.drawBitmap(logo, ((result.width - logo.width) / 2).toFloat(), ((result.height - logo.height) / 2).toFloat(), null)
        return result
    }
}
