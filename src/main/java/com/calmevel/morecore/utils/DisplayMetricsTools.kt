/*
 * Converts between dp and px and reads screen size, density and view or text measurements, all
 * from MoreCore.context resources. Each call reads the current display metrics and configuration
 * again, so nothing is cached between calls.
 */
package com.calmevel.morecore.utils

import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import com.calmevel.morecore.MoreCore

object DisplayMetricsTools {

	/**
	 * dp  转成 px
	 */
	fun dp2px(dpValue: Float): Int {
		// Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		val scale = MoreCore.context.resources.displayMetrics.density
		return (dpValue * scale + 0.5f).toInt()
	}

	/**
	 * density
	 */
	fun getDensity(): Int {
		val density = MoreCore.context.resources.displayMetrics.density
		// Rounds the density factor to a whole number, e.g. 2.75 becomes 3.
		return (density + 0.5f).toInt()
	}

	/**
	 * px  转成 dp
	 */
	fun px2dp(pxValue: Float): Int {
		val scale = MoreCore.context.resources.displayMetrics.density
		return (pxValue / scale + 0.5f).toInt()
	}

	/**
	 * 是否是低密度手机
	 */
	val isLowDensity: Boolean
		get() = MoreCore.context.resources.displayMetrics.widthPixels < 1080

	/**
	 * 宽度
	 */
	val widthPixels: Int
		get() {
			val displayMetrics = MoreCore.context.resources.displayMetrics
			val cf = MoreCore.context.resources.configuration
			val ori = cf.orientation

			// Axes are swapped in landscape so the value follows portrait orientation, and an
			// undefined orientation yields 0; heightPixels mirrors this.
			return if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				displayMetrics.heightPixels
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				displayMetrics.widthPixels
			} else {
				0
			}
		}

	/**
	 * 高
	 */
	val heightPixels: Int
		get() {
			val displayMetrics = MoreCore.context.resources.displayMetrics
			val cf = MoreCore.context.resources.configuration
			val ori = cf.orientation
			return if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				displayMetrics.widthPixels
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				displayMetrics.heightPixels
			} else {
				0
			}
		}

	fun getDimen(resId: Int): Int {
		return MoreCore.context.resources.getDimensionPixelSize(resId)
	}

	fun getWidth(view: View): Int {
		// UNSPECIFIED specs let the view report the size it wants with no parent limit; measure
		// overwrites the view's measured size.
		val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		view.measure(w, h)
		return view.measuredWidth
	}

	fun getHeight(view: View): Int {
		val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		view.measure(w, h)
		return view.measuredHeight
	}

	fun getTextWidth(textView: TextView, str: String, max: Int): Int {
		val paint = textView.paint
		val one = paint.measureText("发")
		// Finds the first prefix length whose width plus one glyph width reaches max and returns
		// the length before it, e.g. glyph 20px, max 100, a 4-char prefix of 80px stops at 4 and
		// returns 3; returns 0 when no prefix reaches max.
		return (0 until str.length).firstOrNull {
			paint.measureText(str.substring(0, it)) + one >= max
		}?.let {
			if (it == 0) 0 else it - 1
		} ?: 0
	}

}
