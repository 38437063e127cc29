/*
 * Sends delete requests for hub banners and boards and reports the outcome through the event bus.
 * Each method builds a request from the item's id, hands it to RequestLogic with a fixed task id
 * and a KoalaTaskListener, and returns once execute is called. The result arrives later in
 * onResponse. On NetworkConstants.OK the listener posts a delete event carrying the same Banner or
 * Board object that was passed in. Any other code goes to ErrorInfo.showError and posts no event.
 */
package com.calmevel.morefun.space

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.DeleteBannerEvent
import com.calmevel.morecore.eventbus.bus.DeleteBoardEvent
import com.calmevel.morecore.model.Banner
import com.calmevel.morecore.model.Board
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.HubDeleteBannerRequest
import com.calmevel.morecore.network.request.HubDeleteBoardRequest
import com.calmevel.morecore.network.response.GeneralResponse
import com.calmevel.morefun.info.ErrorInfo

/**
 * 文件描述：管理页面的相关接口
 */
object SpaceOperation {
    /**
     * 删除横幅
     */
    fun deleteBanner(banner: Banner) {
        // The id is given twice: to the request constructor and, on the next line, as an explicit
        // "id" parameter.
        val req: HubDeleteBannerRequest = HubDeleteBannerRequest(banner.id)
        req.addParams("id", banner.id)
        RequestLogic.Builder()
            .setTaskId("hub_delete_banner")
            .setRequest(req)
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        EventBus.getDefault().post(DeleteBannerEvent(banner))
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }

    /**
     * 删除专栏
     */
    fun deleteBoard(board: Board) {
        val req: HubDeleteBoardRequest = HubDeleteBoardRequest(board.id)
        req.addParams("id", board.id)
        RequestLogic.Builder()
            .setTaskId("hub_delete_board")
            .setRequest(req)
            .setListener(object : KoalaTaskListener<GeneralResponse>() {
                override fun onResponse(result: GeneralResponse) {
                    if (result.respCode == NetworkConstants.OK) {
                        // Subscribers receive the caller's own Board instance, so they can match
                        // it against the items they hold.
                        EventBus.getDefault().post(DeleteBoardEvent(board))
                    } else {
                        ErrorInfo.showError(result.respError.code)
                    }
                }
            })
            .build()
            .execute()
    }
}
