package com.calmevel.yunying.ui.me

/**
 * 封号、已屏蔽的用户目录
 */
class UserMenu {

    /**
     * 封号目录
     */
    var banned = false

    /**
     * 屏蔽用户
     */
    var blocked = false
}
