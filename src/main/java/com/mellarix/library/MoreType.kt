/*
 * Forwards any number of view types to SoleLinkManager.globalRegister in one call.
 */
package com.mellarix.library

import com.mellarix.library.link.SoleLinkManager

/**
 * 全局注册 ViewType 的管理类
 */
object MoreType {

    fun soleRegister(vararg viewTypes: MoreViewType<*>) {
        SoleLinkManager.globalRegister(*viewTypes)
    }
}
