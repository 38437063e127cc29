/*
 * Extends the base profile list with session, role and invitation handling. After the base setup
 * in onViewCreated, it subscribes to session and role events and asks the server whether
 * invitation codes are enabled. If they are, a second request fetches the user's own invitations
 * and appends an invitation cell at the end of the list. A session change rebuilds the whole list,
 * and a role change may append a manage-space cell. Subscriptions are dropped in onDestroyView,
 * and callbacks check that the fragment is still attached before touching its resources.
 */
package com.calmevel.yunying

import android.os.Bundle
import android.view.View

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.SessionEvent
import com.calmevel.morecore.eventbus.bus.UserRolesEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.MyCell
import com.calmevel.morecore.model.Space
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.GetMyInvitationRequest
import com.calmevel.morecore.network.request.InvitationRequest
import com.calmevel.morecore.network.response.GetMyInvitationResponse
import com.calmevel.morecore.network.response.InvitationResponse
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.yunying.controller.BaseMyFragment

class MyFragment : BaseMyFragment() {
    /**
     * Holds the latest server answer on whether invitation codes are enabled. Any non-OK reply
     * sets it back to false.
     */
    private var isInvitation: Boolean = false
    private val sessionEventSubscription = object : Subscription<SessionEvent>() {
        override fun handleMessage(sessionEvent: SessionEvent) {
            // On a session change the list is rebuilt from scratch. The empty Space is a
            // placeholder at index 0: initUserInfo swaps it for the current space when one exists,
            // and otherwise it stays there.
            if (activity != null) {
                adapter.removeAllData()
                adapter.loadData(Space())
                initUserInfo() //调用Base
            }
        }
    }

    private val userRolesEventSubscription = object : Subscription<UserRolesEvent>() {
        override fun handleMessage(userRolesEvent: UserRolesEvent) {
            // Appends a manage-space cell at the end of the list when the global roles grant admin
            // access. Without roles or admin rights nothing changes.
            if (isAdded) {
                val userRoles = GlobalController.userRoles
                if (userRoles != null) {
                    if (userRoles.access_admin) {
                        adapter.loadData(MyCell(getString(R.string.manage_space), false))
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // The base call runs its own registration, initUserInfo and getSpaceInfo first, so the
        // base cells exist before the invitation reply can append to the list.
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(sessionEventSubscription)
        EventBus.getDefault().register(userRolesEventSubscription)
        checkInvitation()
    }

    override fun onDestroyView() {
        // Mirrors the registration in onViewCreated, so a recreated view does not leave extra
        // subscribers behind.
        super.onDestroyView()
        EventBus.getDefault().unregister(sessionEventSubscription)
        EventBus.getDefault().unregister(userRolesEventSubscription)
    }

    /**
     * 查询邀请码
     */
    private fun checkInvitation() {
        val token = PreferencesStore.getToken()
        // Without a token no request is sent and the list is only refreshed.
        if (token == null) {
            adapter.notifyDataSetChanged()
        } else {
            val invitationRequest = InvitationRequest()
            val requestLogic = RequestLogic.Builder().setRequest(invitationRequest)
                .setTaskId("invitation")
                .setListener(object : KoalaTaskListener<InvitationResponse>() {
                    override fun onResponse(invitationResponse: InvitationResponse) {
                        // The app URL is stored only on an OK reply. Any other code treats
                        // invitations as disabled.
                        if (invitationResponse.respCode == NetworkConstants.OK) {
                            PreferencesStore.setAppUrl(invitationResponse.myapp_url)
                            isInvitation = invitationResponse.enable_invitation_code
                        } else {
                            isInvitation = false
                        }
                        // getString throws if the fragment is detached, so a late answer is ignored.
                        if (isInvitation && isAdded) {
                            // A previous invitation cell sits at the end. It is removed before
                            // getMyInvitation appends a new one, so repeated responses leave one
                            // cell.
                            val data = adapter.getData(adapter.itemCount - 1)
                            // The as? cast yields null when the last item is not a MyCell, so
                            // nothing is removed in that case.
                            val cell = data as? MyCell
                            if (cell != null && cell.title == getString(R.string.invitation)) {
                                adapter.removeData(cell)
                            }
                            getMyInvitation()
                        }
                    }
                }).build()
            requestLogic.execute()
        }
    }

    /**
     * 查询自己的邀请码
     */
    private fun getMyInvitation() {
        val getMyInvitationRequest = GetMyInvitationRequest()
        // Asks for the first page of up to ten invitations in every category. Only the remaining
        // count of the reply is used.
        getMyInvitationRequest.addParams("category", "all")
        getMyInvitationRequest.addParams("page", "1")
        getMyInvitationRequest.addParams("per_page", "10")
        val requestLogic = RequestLogic.Builder().setRequest(getMyInvitationRequest)
            .setTaskId("getMyInvitation")
            .setListener(object : KoalaTaskListener<GetMyInvitationResponse>() {
                override fun onResponse(getMyInvitationResponse: GetMyInvitationResponse) {
                    if (getMyInvitationResponse.respCode == NetworkConstants.OK && isAdded) {
                        // For example, remaining 4 marks the cell as having more, and remaining 0
                        // does not.
                        val hasMore: Boolean = getMyInvitationResponse.meta.remaining > 0
                        adapter.loadData(MyCell(getString(R.string.invitation), hasMore))
                    }
                }
            }).build()
        requestLogic.execute()
    }
}
