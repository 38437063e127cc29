/*
 * Shows text toasts and a custom top-anchored toast, posting every display call to the main looper
 * through one handler. TN keeps two reusable Toast objects; init posts TN creation first, so later
 * posts, run in order, find tn set.
 */
package com.calmevel.morecore.utils

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.AppCompatTextView
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.R

object ToastUtil {

	class TN {

		var toast: Toast = Toast.makeText(MoreCore.context, "", Toast.LENGTH_SHORT)
		var scrollToast: Toast = Toast.makeText(MoreCore.context, "", Toast.LENGTH_SHORT)

		fun setText(src: String?, kind: Int): Toast {
			return when (kind) {
				// Kind 0 reuses the plain toast with new text; any other kind returns scrollToast
				// unchanged and ignores src.
				0 // toast
				-> {
					toast.setText(src)
					toast
				}
				else // scrollToast
				-> scrollToast
			}
		}

	}

	private val handler: Handler
	private lateinit var tn: TN

	init {
		this.handler = Handler(Looper.getMainLooper())
		// toasts are created on the main thread
		handler.post { tn = TN() }
	}

	fun show(src: String) {
		if (!StringUtils.isEmpty(src)) {
			// Toast.LENGTH_SHORT equals 0 and is passed as the kind, selecting the plain toast.
			handler.post { tn.setText(src, Toast.LENGTH_SHORT).show() }
			Logger.d("Toast", src)
		}
	}

	fun show(resId: Int) {
		val src = MoreCore.context.resources.getString(resId)
		if (!StringUtils.isEmpty(src)) {
			handler.post { tn.setText(src, Toast.LENGTH_SHORT).show() }
		}
	}

	fun showScrollToast(src: String) {
		// Inflated on the caller's thread; the main thread then places the toast at the top, full
		// width, 50dp down, with long duration.
		val toastRoot = LayoutInflater.from(MoreCore.context).inflate(R.layout.morecore_widget_view_toast, null)
		val textView = toastRoot.findViewById(R.id.scroll_toast) as AppCompatTextView
		textView.text = src
		handler.post {
			tn.setText(null, 1).setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, DisplayMetricsTools.dp2px(50f))
			tn.setText(null, 1).duration = Toast.LENGTH_LONG
			tn.setText(null, 1).view = toastRoot
			tn.setText(null, 1).show()
		}
	}


}
