/*
 * A callback pair that account operations use to report success or failure.
 */
package com.calmevel.morefun.account

//用于回调有结果的请求
interface OperationListener {
    fun succeed()
    fun failed()
}
