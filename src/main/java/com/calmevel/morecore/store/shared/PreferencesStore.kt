/*
 * Fetches the SharedPreferences from MoreCore.context on every access, so that context must be set
 * before any call. Objects pass through read and write as Gson JSON, while timestamps, flags and
 * ids are stored as plain strings and booleans. Every write uses apply(), which updates memory at
 * once and saves to disk later. setSession and clearSession post a SessionEvent on EventBus after
 * writing, so subscribers already see the new values.
 */
package com.calmevel.morecore.store.shared

import android.content.Context
import android.content.SharedPreferences
import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.SessionEvent
import com.calmevel.morecore.model.BoardRead
import com.calmevel.morecore.model.Space
import com.calmevel.morecore.model.Token
import com.calmevel.morecore.network.koalahttp.KoalaGson
import com.calmevel.morecore.network.response.STSResponse
import com.calmevel.morecore.network.response.SessionResponse
import com.calmevel.morecore.network.response.UserRolesResponse

/**
 * Values kept across launches, in SharedPreferences. Objects are stored as Gson JSON; per-space
 * values are keyed by the space id.
 */
object PreferencesStore {
    private const val NAME = "preferences_store"
    private const val TOKEN = "token"
    private const val USER_INFO = "user_info"
    private const val USER_PERMISSION = "user_permission"
    private const val LAST_SPACE = "last_space"
    private const val TOPIC_STS = "topic_sts"
    private const val MESSAGE_STS = "message_sts"
    /**
     * Used as a prefix with the space id appended, for example "notify_ts_" plus "s1" gives
     * "notify_ts_s1". The same holds for the next two prefixes.
     */
    private const val NOTIFY_TS = "notify_ts_"
    private const val TOPIC_TS = "topic_ts_"
    private const val DISTURB = "disturb_"
    private const val INVITATION = "invitation"
    private const val APP_URL = "app_url"
    private const val DEVICE_ID = "device_id"
    private const val BOARD_READ = "board_read"

    private val preferences: SharedPreferences
        get() = MoreCore.context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * Reads the JSON string stored under the key and parses it into cls.
     */
    private fun <T> read(key: String, cls: Class<T>): T? = KoalaGson.fromJson(cls, preferences.getString(key, null))

    private fun write(key: String, value: Any?) {
        // A null value removes the key, so the matching getter then falls back to its default.
        if (value == null) {
            preferences.edit().remove(key).apply()
        } else {
            preferences.edit().putString(key, KoalaGson.toJson(value)).apply()
        }
    }

    fun getToken(): Token? = read(TOKEN, Token::class.java)

    /**
     * Stores the token and the user of a new login, then tells the app a session began.
     */
    fun setSession(session: SessionResponse) {
        // The token is stored under its own key so that getToken can read it without parsing the
        // whole user record.
        write(TOKEN, session.access_token)
        write(USER_INFO, session)
        // The event carries the session's last space and true.
        EventBus.getDefault().post(SessionEvent(session.last_space, true))
    }

    fun clearSession() {
        write(TOKEN, null)
        write(USER_INFO, null)
        // Posted with no space and false after both keys are removed.
        EventBus.getDefault().post(SessionEvent(null, false))
    }

    fun getUserInfo(): SessionResponse? = read(USER_INFO, SessionResponse::class.java)

    fun setUserInfo(userInfo: SessionResponse?) = write(USER_INFO, userInfo)

    fun getUserPermission(): UserRolesResponse? = read(USER_PERMISSION, UserRolesResponse::class.java)

    fun setUserPermission(roles: UserRolesResponse?) = write(USER_PERMISSION, roles)

    fun setLastSpace(space: Space?) = write(LAST_SPACE, space)

    fun clearLastSpace() = write(LAST_SPACE, null)

    fun getTopicSTSResponse(): STSResponse? = read(TOPIC_STS, STSResponse::class.java)

    fun setTopicSTSResponse(response: STSResponse?) = write(TOPIC_STS, response)

    fun getMessageSTSResponse(): STSResponse? = read(MESSAGE_STS, STSResponse::class.java)

    fun setMessageSTSResponse(response: STSResponse?) = write(MESSAGE_STS, response)

    /**
     * The ts of the newest notification seen in the space, or "" when none was saved.
     */
    fun getNotifyTs(space: Space): String = preferences.getString(NOTIFY_TS + space.id, "") ?: ""

    /**
     * A null space is ignored. A null ts passed to putString removes the key, so getNotifyTs then
     * gives "".
     */
    fun saveNotifyTs(ts: String?, space: Space?) {
        if (space != null) preferences.edit().putString(NOTIFY_TS + space.id, ts).apply()
    }

    /**
     * Null when nothing was saved for the space.
     */
    fun getTopicTs(space: Space): String? = preferences.getString(TOPIC_TS + space.id, null)

    /**
     * Unlike saveNotifyTs, this needs a space.
     */
    fun saveTopicTs(ts: String?, space: Space) = preferences.edit().putString(TOPIC_TS + space.id, ts).apply()

    /**
     * Whether do-not-disturb is on for the space; off when no space is given.
     */
    fun getDisturb(space: Space?): Boolean = space != null && preferences.getBoolean(DISTURB + space.id, false)

    /**
     * Stored per space; getDisturb reads it back with false as the default.
     */
    fun saveDisturb(disturb: Boolean, space: Space) = preferences.edit().putBoolean(DISTURB + space.id, disturb).apply()

    fun getInvitation(): Boolean = preferences.getBoolean(INVITATION, false)

    fun setInvitation(invitation: Boolean) = preferences.edit().putBoolean(INVITATION, invitation).apply()

    /**
     * Stored as a raw string, not JSON.
     */
    fun setAppUrl(url: String?) = preferences.edit().putString(APP_URL, url).apply()

    fun getDeviceId(): String? = preferences.getString(DEVICE_ID, null)

    fun setDeviceId(deviceId: String?) = preferences.edit().putString(DEVICE_ID, deviceId).apply()

    /**
     * Parsed from JSON like the other object values.
     */
    fun getBoardRead(): BoardRead? = read(BOARD_READ, BoardRead::class.java)

    fun setBoardRead(boardRead: BoardRead?) = write(BOARD_READ, boardRead)
}
