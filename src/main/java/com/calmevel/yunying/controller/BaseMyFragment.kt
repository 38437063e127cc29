/*
 * Builds the profile tab as one RecyclerView list driven by a MoreAdapter with three registered
 * view types: space items, the user header and menu cells. onCreateView wires the adapter and the
 * click handlers. onViewCreated subscribes to avatar and draft events, fills the list through
 * initUserInfo, then refreshes the space through getSpaceInfo. The list depends on fixed
 * positions: index 0 holds the space and index 1 the user header or a sign-in placeholder. When
 * signed in, index 3 holds the drafts cell. Event handlers replace items at those positions, and
 * subclasses extend onViewCreated while reusing the adapter and initUserInfo.
 */
package com.calmevel.yunying.controller

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.DraftUpdateEvent
import com.calmevel.morecore.eventbus.bus.UpdateUserInfoEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.MyCell
import com.calmevel.morecore.model.Space
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.SpaceInfoRequest
import com.calmevel.morecore.network.response.SessionResponse
import com.calmevel.morecore.network.response.SpaceResponse
import com.calmevel.morecore.store.db.TopicDatabase
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.moreviewtype.card.MyCellViewType
import com.calmevel.moreviewtype.card.MySpacePageViewType
import com.calmevel.moreviewtype.card.MyUserHeaderViewType
import com.calmevel.yunying.MainApplication
import com.calmevel.yunying.R
import com.calmevel.yunying.function.login.StartUseActivity
import com.calmevel.yunying.function.manage.ManageSpaceActivity
import com.calmevel.yunying.ui.me.DraftsActivity
import com.calmevel.yunying.ui.me.FavTopicActivity
import com.calmevel.yunying.ui.me.MyInvitationActivity
import com.calmevel.yunying.ui.me.MyProfileActivity
import com.calmevel.yunying.ui.me.SettingActivity
import com.calmevel.yunying.ui.me.ShareActivity
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener

open class BaseMyFragment : BaseFragment() {

    /**
     * Set in onCreateView and null before then.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Created once per fragment instance and shared with subclasses, which add and remove cells on
     * it directly.
     */
    var adapter: MoreAdapter = MoreAdapter()
    private val updateAvatarEventSubscription = object : Subscription<UpdateUserInfoEvent>() {
        override fun handleMessage(updateUserInfoEvent: UpdateUserInfoEvent) {
            // Replaces the header at index 1 with fresh user info. It is skipped when the fragment
            // is detached or no user is signed in.
            if (activity != null) {
                val userInfo = GlobalController.userInfo
                if (userInfo != null) {
                    adapter.removeData(1)
                    adapter.loadData(1, userInfo)
                }
            }
        }
    }
    private val draftUpdateEventSubscription = object : Subscription<DraftUpdateEvent>() {
        override fun handleMessage(draftUpdateEvent: DraftUpdateEvent) {
            // Swaps the drafts cell at index 3 so its more flag follows TopicDatabase.isHasMore().
            // The empty check keeps this from running before the list is filled. The text comes
            // from application resources because getString needs an attached fragment.
            if (adapter.list.isNotEmpty()) {
                adapter.removeData(3)
                adapter.loadData(
                    3, MyCell(
                        MainApplication.getApp().resources.getString(R.string.drafts),
                        TopicDatabase.isHasMore()
                    )
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater?.inflate(R.layout.fragment_my, container, false)
        recyclerView = view?.findViewById<View>(R.id.fragment_my_rv) as RecyclerView
        if (recyclerView != null) {
            recyclerView!!.layoutManager = LinearLayoutManager(context)
            recyclerView!!.setHasFixedSize(true)
            // Each register call returns the adapter, so the three view types chain and attachTo
            // finally binds the adapter to the list.
            adapter.register(MySpacePageViewType().apply {
                setMoreClickListener(object : MoreClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // The clicked item view's tag is read back as the bound Space.
                        val space: Space = view?.tag as Space
                        // Signed-out users go to the start screen. Otherwise the space is passed
                        // to the share screen as an extra.
                        if (PreferencesStore.getToken() == null) {
                            val intent = Intent()
                            intent.setClass(context, StartUseActivity::class.java)
                            context.startActivity(intent)
                        } else {
                            val intent = Intent()
                            intent.setClass(context, ShareActivity::class.java)
                            intent.putExtra(Constants.INTENT_SHARE_SPACE, space)
                            context.startActivity(intent)
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int): Boolean {
                        return false
                    }
                })
            }).register(MyUserHeaderViewType().apply {
                setMoreClickListener(object : MoreClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        val userInfo = GlobalController.userInfo
                        // No user info means signed out, so the header leads to the start screen
                        // instead of the profile.
                        if (userInfo == null) {
                            val intent = Intent()
                            intent.setClass(context, StartUseActivity::class.java)
                            context.startActivity(intent)
                        } else {
                            val intent = Intent()
                            intent.setClass(context, MyProfileActivity::class.java)
                            context.startActivity(intent)
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int): Boolean {
                        return false
                    }
                })
            }).register(buildMyCellViewType()).attachTo(recyclerView!!)
        }
        // Hides the host toolbar. onHiddenChanged repeats this whenever the tab becomes visible
        // again.
        initView()
        return view
    }

    /**
     * Order matters here: subscriptions come first, then the list is filled from global state, and
     * last getSpaceInfo asks the server and later overwrites index 0.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(updateAvatarEventSubscription)
        EventBus.getDefault().register(draftUpdateEventSubscription)
        initUserInfo()
        getSpaceInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(updateAvatarEventSubscription)
        EventBus.getDefault().unregister(draftUpdateEventSubscription)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initView()
        }
    }

    /**
     * Casts the host to BaseHomeActivity to hide its toolbar while this tab shows.
     */
    private fun initView() {
            (activity as BaseHomeActivity).myToolbar.visibility = View.GONE
    }

    /**
     * 构建MyCellViewType
     */
    private fun buildMyCellViewType(): MyCellViewType {
        val myCellViewType = MyCellViewType()
        myCellViewType.setMoreClickListener(object : MoreClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val cell = view?.tag as MyCell
                // Cells are routed by comparing their title with localized strings, so each cell's
                // title must come from the same resource. A title that matches nothing does
                // nothing.
                when (cell.title) {
                    getString(R.string.starred) -> {//收藏
                        val intent = Intent()
                        intent.setClass(activity, FavTopicActivity::class.java)
                        startActivity(intent)
                    }
                    getString(R.string.drafts) -> {
                        val intent = Intent()
                        intent.setClass(activity, DraftsActivity::class.java)
                        startActivity(intent)
                    }
                    getString(R.string.setting) -> {
                        val intent = Intent()
                        intent.setClass(activity, SettingActivity::class.java)
                        startActivity(intent)
                    }
                    getString(R.string.invitation) -> {
                        val intent = Intent()
                        intent.setClass(activity, MyInvitationActivity::class.java)
                        startActivity(intent)
                    }
                    getString(R.string.manage_space) -> {
                        val intent = Intent()
                        intent.setClass(activity, ManageSpaceActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            override fun onItemLongClick(view: View?, position: Int): Boolean {
                return false
            }
        })
        return myCellViewType
    }

    /**
     * 初始化数据
     */
    fun initUserInfo() {
        val currentSpace = GlobalController.currentSpace
        if (currentSpace != null) {
            // Keeps the space at index 0: any existing first item is removed and the current space
            // is inserted there. With no current space, index 0 is left as it is.
            if (adapter.itemCount > 0) {
                adapter.removeData(0)
            }
            adapter.loadData(0, currentSpace)
        }
        val userInfo = GlobalController.userInfo
        if (userInfo != null) {
            // When signed in, the header, starred and drafts are appended in that order. With a
            // space at index 0, this puts drafts at index 3.
            adapter.loadData(userInfo)
            adapter.loadData(MyCell(getString(R.string.starred), false))
            adapter.loadData(MyCell(getString(R.string.drafts), TopicDatabase.isHasMore()))
        } else {
            // When signed out, an empty SessionResponse fills the header slot as a placeholder.
            adapter.loadData(SessionResponse())
        }
        adapter.loadData(MyCell(getString(R.string.setting), false))
        // Manage-space is shown only to signed-in users whose roles grant admin access.
        if (userInfo != null) {
            val userRoles = GlobalController.userRoles
            if (userRoles != null) {
                if (userRoles.access_admin) {
                    adapter.loadData(MyCell(getString(R.string.manage_space), false))
                }
            }
        }
    }

    /**
     * 获取空间信息
     */
    fun getSpaceInfo() {
        val spaceInfoRequest = SpaceInfoRequest()
        val requestLogic = RequestLogic.Builder().setRequest(spaceInfoRequest)
            .setTaskId("space_info_my")
            .setListener(object : KoalaTaskListener<SpaceResponse>() {
                override fun onResponse(spaceResponse: SpaceResponse) {
                    // On an OK reply the space is stored globally and written into index 0. Any
                    // other reply shows its error code as a toast.
                    if (spaceResponse.respCode == NetworkConstants.OK) {
                        // The global current space and the list item are set from separate cloneSpace()
                        // calls, not one shared reference.
                        GlobalController.currentSpace = spaceResponse.cloneSpace()
                        adapter.replaceData(0, spaceResponse.cloneSpace())
                    } else {
                        ToastUtil.show(spaceResponse.respError.code)
                    }
                }
            }).build()
        requestLogic.execute()
    }
}
