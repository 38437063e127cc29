/*
 * Shows a full-width loading dialog with a progress bar, an optional text line and a dimmed
 * background. Every constructor runs initView, which inflates the layout, sizes it, caches the
 * child views and sets up the window. showDialog and dismissDialog post to a main-looper Handler
 * that all instances share, so they can be called from any thread and run later in the order they
 * were posted.
 */
package com.calmevel.moreviewtype.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.moreviewtype.R

class LoadingDialog : Dialog {

    private lateinit var loadView: ProgressBar
    private var loadInfo: TextView? = null
    private lateinit var container: LinearLayout


    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
    }

    private constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(
        context,
        cancelable,
        cancelListener
    ) {
        initView()
    }

    private fun initView() {
        container = LayoutInflater.from(context).inflate(R.layout.widget_view_loading, null, false) as LinearLayout
        this.setContentView(container)
        // Read after setContentView, because a view inflated with a null parent has no layout
        // params until it is added.
        val layoutParams = container.layoutParams
        layoutParams.width = DisplayMetricsTools.widthPixels
        // A fixed 90 dp height, converted to pixels for the screen's density.
        layoutParams.height = DisplayMetricsTools.dp2px(90F)

        loadView = container.findViewById(R.id.iv_loading)
        loadInfo = container.findViewById(R.id.load_info)

        this.setCancelable(false)//默认不能被取消
        val lp = window!!.attributes
        // Half-darkens what lies behind the dialog; this only takes effect because FLAG_DIM_BEHIND
        // is added below.
        lp.dimAmount = 0.5f
        window!!.attributes = lp
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }


    /**
     * 设置是否能被退出
     */
    fun canDismiss(c: Boolean) {
        this.setCancelable(c)
    }

    /**
     * 设置加载内容
     */
    fun setLoadInfo(text: String) {
        // loadInfo is nullable, so if the layout has no load_info view this call does nothing.
        loadInfo?.text = text
    }

    fun showDialog() {
        r.post { show() }
    }

    fun dismissDialog() {
        r.post { dismiss() }
    }

    companion object {
        /**
         * A single main-thread Handler held in the companion, so every dialog posts to the same
         * queue.
         */
        private val r = Handler(Looper.getMainLooper())
    }

}
