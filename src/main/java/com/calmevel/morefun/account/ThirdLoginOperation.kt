/*
 * Signs a user in with a third-party account. thirdLogin saves the caller's context and listener,
 * then a background thread downloads the event's avatar, writes it to a cache file, decodes it and
 * compresses it into avatarByte. A finally block then posts userLogin to the main thread, which
 * builds a sessions request from the tokens, the avatar if one loaded and any invitation code, and
 * runs it. Context, listener and avatarByte are shared object state, so a second call made before
 * the first finishes replaces them for both calls.
 */
package com.calmevel.morefun.account

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Base64

import com.calmevel.morecore.eventbus.bus.ThirdPartyLoginEvent
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.SessionsRequest
import com.calmevel.morecore.network.response.SessionResponse
import com.calmevel.morecore.store.sdcard.SDCardUtil
import com.calmevel.morecore.utils.ImageUtil
import com.calmevel.morefun.info.ErrorInfo

import java.io.File
import java.io.IOException
import java.net.URL
import java.util.UUID

object ThirdLoginOperation {

    private var avatarByte: ByteArray? = null
    private var listener: OperationListener? = null
    private var context: Context? = null

    fun thirdLogin(
        event: ThirdPartyLoginEvent,
        context: Context,
        listener: OperationListener
    ) {
        this.context = context
        this.listener = listener
        // Clear the previous login's avatar so a failed download here does not send a stale image.
        avatarByte = null
        loadAvatar(event)
    }

    private fun loadAvatar(event: ThirdPartyLoginEvent) {
        Thread(Runnable {
            try {
                val url = URL(event.headerUrl)
                // A random UUID file name keeps separate downloads from writing to the same cache
                // file.
                val avatarFile = File(SDCardUtil.getMessageCache(), UUID.randomUUID().toString())
                avatarFile.writeBytes(url.readBytes())
                val cacheBitmap = BitmapFactory.decodeFile(avatarFile.path)
                // This is written on the worker thread and read only after the post below has
                // handed control to the main thread.
                avatarByte = ImageUtil.compressImage(cacheBitmap, 100)
            } catch (e: IOException) {
                // On IOException, avatarByte stays null and login goes ahead without an avatar.
                e.printStackTrace()
            } finally {
                // The finally block makes the login request run on the main thread whether or not
                // the avatar loaded.
                Handler(Looper.getMainLooper()).post {
                    userLogin(event)
                }
            }

        }).start()
    }

    internal fun userLogin(event: ThirdPartyLoginEvent) {
        val sessionsRequest = SessionsRequest(event.method)
        sessionsRequest.addParams("username", event.nickname)
        // Only WECHAT and WEIBO add token fields; any other method sends the username without
        // tokens.
        if (event.method == SessionsRequest.WECHAT) {
            sessionsRequest.addParams("wechat[access_token]", event.access_token)
            sessionsRequest.addParams("wechat[refresh_token]", event.refresh_token)
            sessionsRequest.addParams("wechat[uid]", event.unionid)
        } else if (event.method == SessionsRequest.WEIBO) {
            sessionsRequest.addParams("weibo[access_token]", event.access_token)
            sessionsRequest.addParams("weibo[refresh_token]", event.refresh_token)
            sessionsRequest.addParams("weibo[uid]", event.unionid)
        }

        // The avatar is sent as Base64 text with a fresh random .jpg file name.
        if (avatarByte != null) {
            sessionsRequest.addParams(
                "avatar[file]", Base64.encodeToString(
                    avatarByte, Base64.DEFAULT
                )
            )
            sessionsRequest.addParams(
                "avatar[filename]",
                UUID.randomUUID().toString() + ".jpg"
            )
        }

        event.invitationCode?.let {
            sessionsRequest.addParams("invitation_code", it)
        }
        RequestLogic.Builder()
            .setRequest(sessionsRequest)
            .setTaskId("SessionRequest")
            .setListener(object : KoalaTaskListener<SessionResponse>() {
                override fun onResponse(result: SessionResponse) {
                    // On OK the listener is told first, then the home screen is started with the
                    // stored context; otherwise the listener fails and the response's error code
                    // is shown.
                    if (result.respCode == NetworkConstants.OK) {
                        listener?.succeed()
                        LoginRegisterOperation.startHome(context as Context, result)
                    } else {
                        listener?.failed()
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build().execute()
    }
}
