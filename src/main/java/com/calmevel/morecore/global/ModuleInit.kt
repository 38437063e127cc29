/*
 * Contract for components that run their setup given a Context.
 */
package com.calmevel.morecore.global

import android.content.Context

/**
 * 组件的初始化接口
 */
interface ModuleInit {
    fun init(context: Context)
}
