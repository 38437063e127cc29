/*
 * Turns error code strings into localized messages and shows them as toasts, falling back to a
 * generic network message for any code it does not know. The singleton fills a lookup table once,
 * when it is first accessed, and both public methods read that table. showError also checks
 * connectivity before looking up the code. It posts a logout event for two specific codes, and for
 * permission errors it sends a roles request whose successful result replaces the global user
 * roles.
 */
package com.calmevel.morefun.info

import android.content.Context
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.LogoutEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.GetUserRolesRequest
import com.calmevel.morecore.network.response.UserRolesResponse
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.MoreFun
import com.calmevel.morefun.R

/**
 * Maps server error codes to localized messages and shows them as toasts.
 */
object ErrorInfo {
    /**
     * Kotlin initializes properties in declaration order before the init block runs, so this must
     * stay above init, which reads context for every getString call.
     */
    var context: Context = MoreFun.context
    /**
     * Keys are exact, case-sensitive codes, and several codes may share one message. Uppercase
     * keys such as NETWORK_ERROR and NO_NETWORK_ERROR are read directly by the methods below as
     * fallbacks.
     */
    var errorMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Runs once, on first access to ErrorInfo. The strings are resolved for the locale current at
     * that moment and kept, so a later locale change does not update the cached messages.
     */
    init {

        errorMap["PARSER_ERROR"] = context.getString(R.string.morefun_parser_error)
        errorMap["NO_RESPONSE"] = context.getString(R.string.morefun_no_response)
        errorMap["NETWORK_ERROR"] = context.getString(R.string.morefun_error_internal)
        errorMap["NO_NETWORK_ERROR"] = context.getString(R.string.morefun_no_error_internal)
        errorMap["not_yet_verified_phone_number"] =
            context.getString(R.string.morefun_not_yet_verified_phone_number)
        errorMap["not_yet_verified_code"] = context.getString(R.string.morefun_not_yet_verified_code)
        errorMap["already_registered"] = context.getString(R.string.morefun_already_registered)
        errorMap["username_already_used"] =
            context.getString(R.string.morefun_username_already_used)
        // Reuses the username message, so name_already_used and username_already_used produce the
        // same toast text.
        errorMap["name_already_used"] = context.getString(R.string.morefun_username_already_used)
        errorMap["already_used"] = context.getString(R.string.morefun_already_used)
        errorMap["username_too_short"] = context.getString(R.string.morefun_username_too_short)
        errorMap["username_blank"] = context.getString(R.string.morefun_username_blank)
        errorMap["username_too_long"] = context.getString(R.string.morefun_username_too_long)
        errorMap["username_invalid"] = context.getString(R.string.morefun_username_invalid)
        errorMap["invalid_phone_number"] = context.getString(R.string.morefun_invalid_phone_number)
        errorMap["unbound_account"] = context.getString(R.string.morefun_unbound_account)
        errorMap["wrong_phone_number"] = context.getString(R.string.morefun_wrong_phone_number)
        errorMap["wrong_password"] = context.getString(R.string.morefun_wrong_password)
        errorMap["wrong_current_password"] =
            context.getString(R.string.morefun_wrong_current_password)
        errorMap["not_support_password"] = context.getString(R.string.morefun_not_support_password)
        errorMap["not_support_phone_number"] =
            context.getString(R.string.morefun_not_support_phone_number)
        errorMap["already_bound"] = context.getString(R.string.morefun_already_bound)
        errorMap["unbound"] = context.getString(R.string.morefun_unbound)
        errorMap["no_other_login_methods"] =
            context.getString(R.string.morefun_no_other_login_methods)
        errorMap["invalid_username"] = context.getString(R.string.morefun_invalid_username)
        errorMap["invalid_bio"] = context.getString(R.string.morefun_invalid_bio)
        errorMap["invalid_end_time"] = context.getString(R.string.morefun_invalid_end_time)
        errorMap["permission_denied"] = context.getString(R.string.morefun_permission_denied)
        errorMap["not_found"] = context.getString(R.string.morefun_not_found)
        errorMap["not_found_board"] = context.getString(R.string.morefun_not_found_board)
        errorMap["not_found_new_board"] = context.getString(R.string.morefun_not_found_new_board)
        errorMap["not_found_user"] = context.getString(R.string.morefun_not_found_user)
        errorMap["topic_author_permission_denied"] =
            context.getString(R.string.morefun_topic_author_permission_denied)
        errorMap["not_found_topic"] = context.getString(R.string.morefun_not_found_topic)
        errorMap["user_was_banned"] = context.getString(R.string.morefun_user_was_banned)
        errorMap["channel_not_found"] = context.getString(R.string.morefun_channel_not_found)
        errorMap["no_text"] = context.getString(R.string.morefun_no_text)
        errorMap["text_too_long"] = context.getString(R.string.morefun_text_too_long)
        errorMap["not_found_reply"] = context.getString(R.string.morefun_not_found_reply)
        errorMap["no_text_reason"] = context.getString(R.string.morefun_no_text_reason)
        errorMap["text_reason_too_long"] = context.getString(R.string.morefun_text_reason_too_long)
        errorMap["not_found_reportable"] = context.getString(R.string.morefun_not_found_reportable)
        errorMap["not_found_special_topic"] =
            context.getString(R.string.morefun_not_found_special_topic)
        errorMap["already_favorited"] = context.getString(R.string.morefun_already_favorited)
        errorMap["not_yet_favorited"] = context.getString(R.string.morefun_not_yet_favorited)
        errorMap["already_exists"] = context.getString(R.string.morefun_already_exists)
        errorMap["no_attachment_url"] = context.getString(R.string.morefun_no_attachment_url)
        errorMap["invalid_attachment"] = context.getString(R.string.morefun_invalid_attachment)
        errorMap["invalid_location"] = context.getString(R.string.morefun_invalid_location)

        errorMap["topic_was_closed"] = context.getString(R.string.morefun_topic_was_closed)


        errorMap["unauthorized"] = context.getString(R.string.morefun_no_login)
        errorMap["rate_limit_exceeded"] = context.getString(R.string.morefun_server_request_null)
        errorMap["invalid_param"] = context.getString(R.string.morefun_invalid_param)
        errorMap["invalid"] = context.getString(R.string.morefun_invalid)
        errorMap["not_enabled"] = context.getString(R.string.morefun_not_enabled)

        errorMap["invalid_invitation_code"] =
            context.getString(R.string.morefun_invalid_invitation_code)
        errorMap["invitation_code_used"] = context.getString(R.string.morefun_invitation_code_used)

        errorMap["cannot_banned"] = context.getString(R.string.morefun_cannot_banned)
        errorMap["user_was_blocked"] = context.getString(R.string.morefun_user_was_blocked)
        errorMap["not_found"] = context.getString(R.string.morefun_not_found)

        errorMap["spaces_count_exceeded"] = context.getString(R.string.morefun_spaces_count_exceeded)
        errorMap["create_failed"] = context.getString(R.string.morefun_create_failed)
        errorMap["not_joined"] = context.getString(R.string.morefun_not_joined_space)
        errorMap["not_found_space"] = context.getString(R.string.morefun_not_found_space)
        errorMap["moderators_count_exceeded"] =
            context.getString(R.string.morefun_moderators_count_exceeded)
        errorMap["board_was_deleted"] = context.getString(R.string.morefun_board_was_deleted)

    }

    /**
     * The order of checks decides what the user sees. For example, showError("unauthorized") with
     * no network shows only the no-network toast and posts no LogoutEvent. With a network it posts
     * the LogoutEvent and then shows the unauthorized message.
     */
    fun showError(code: String) {
        // A permission error may mean the cached roles are stale, so refresh them
        if (code == "permission_denied") {
            getUserRole()
        }
        // Offline state overrides every code, so the specific message for the code is never shown
        // without a connection.
        if (!SystemUtils.isNetworkAvailable(context)) {
            ToastUtil.show(errorMap["NO_NETWORK_ERROR"]!!)
        } else {
            if (errorMap.containsKey(code)) {
                // Only these two codes post a LogoutEvent on the default EventBus, and they do so
                // before the toast is shown. Any subscriber to that event decides what the logout
                // actually does.
                if ("unauthorized" == code || "not_found_space" == code) {
                    EventBus.getDefault().post(LogoutEvent())
                }
                // The value is present because containsKey was checked just above and every value
                // stored in init is a non-null string.
                ToastUtil.show(errorMap[code]!!)
            } else {
                // Any code missing from the map, for example "foo", falls back to the generic
                // NETWORK_ERROR message.
                ToastUtil.show(errorMap["NETWORK_ERROR"]!!)
            }
        }
    }

    /**
     * Performs the same lookup and fallback as showError but only returns the text. It has no
     * toast, no connectivity check, no logout event and no roles refresh, so the caller decides
     * how to display the message.
     */
    fun getErrorByCode(code: String): String {
        return if (errorMap.containsKey(code)) {
            errorMap[code]!!
        } else {
            errorMap["NETWORK_ERROR"]!!
        }
    }

    /**
     * Builds a GetUserRolesRequest tagged with the task id "user_roles". The listener overrides
     * only onResponse, so nothing here reacts to failures beyond what KoalaTaskListener does by
     * default.
     */
    private fun getUserRole() {
        val request = GetUserRolesRequest()
        RequestLogic.Builder().setTaskId("user_roles")
                .setRequest(request).setListener(object :
                        KoalaTaskListener<UserRolesResponse>() {
                    override fun onResponse(result: UserRolesResponse) {
                        // GlobalController.userRoles is replaced only when the response code
                        // equals NetworkConstants.OK. Any other response leaves the previously
                        // stored roles unchanged.
                        if (result.respCode == NetworkConstants.OK) {
                            GlobalController.userRoles = result
                        }
                    }
                }).build().execute()
    }
}
