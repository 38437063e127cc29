/*
 * Shows the online home banners in a list, lets the user drag one banner to a new place, and keeps
 * the list in step with add and delete events. onCreate sets up the toolbar and attaches the drag
 * helper. It also registers a click listener that picks the banner to move and starts its drag,
 * loads the first page of banners, and registers two event-bus subscriptions that onDestroy
 * unregisters. Each drag step reorders adapter.list, stores the new 1-based position on moveBanner
 * and restarts a 750 ms timer, so the server gets one update after the user pauses. The add menu
 * is replaced by menu_add_cancel once the list holds 10 or more items, and the empty-list text
 * follows the list size.
 */
package com.calmevel.yunying.function.manage

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.AddBannerSuccessEvent
import com.calmevel.morecore.eventbus.bus.DeleteBannerEvent
import com.calmevel.morecore.eventbus.bus.UpdateSpaceEvent
import com.calmevel.morecore.model.Banner
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.HubGetBannerRequest
import com.calmevel.morecore.network.request.HubUpdateBannerRequest
import com.calmevel.morecore.network.response.BannerResponse
import com.calmevel.morecore.network.response.HubAddBannerResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.moreviewtype.card.CreateBannerViewType
import com.calmevel.moreviewtype.view.MyTextView
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R
import com.mellarix.library.MoreAdapter
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.action.MoreClickListener

import java.util.Collections

class MySpaceBannerActivity : BaseImplActivity() {
    lateinit var bannerNullInfo: MyTextView
    lateinit var myToolbar: SoleToolbar
    lateinit var itemList: RecyclerView
    private var bannerViewType: CreateBannerViewType? = null
    /**
     * The banner picked by the last item click. onMove writes its new position, and the runnable
     * casts it to Banner when the timer fires, so it must be set before any drag can post the
     * timer. It is not cleared after the drag ends.
     */
    var moveBanner: Banner? = null
    var adapter: MoreAdapter = MoreAdapter()
    /**
     * Drags go only up or down, and swipe flags are 0. Long-press drag is off, so a drag starts
     * only from startDrag in the item click listener.
     */
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val dragFlag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlag, 0)
        }

        // Moves the item one step at a time with adjacent swaps, so the rows in between shift by
        // one. For example, from 1 to 3 swaps (1,2) and then (2,3): the item ends at 3 and the old
        // rows 2 and 3 move to 1 and 2.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            val item = moveBanner
            if (item != null) {
                // Positions sent to the server count from 1, so adapter row 2 becomes position 3.
                item.position = toPosition + 1
            }
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition)
                    Collections.swap(adapter.list, i, i + 1)
            } else {
                for (i in fromPosition downTo toPosition + 1)
                    Collections.swap(adapter.list, i, i - 1)
            }
            // The notification comes after the list is rearranged, so the adapter binds the new
            // order.
            adapter.notifyItemMoved(fromPosition, toPosition)
            if (moveBanner != null) {
                // Each step restarts the debounce timer rather than sending a request per row
                // crossed.
                updateBannerHandler()
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }
    })

    /**
     * Runs on the main looper, so updateBanner and its request start on the UI thread.
     */
    internal var handler = Handler(Looper.getMainLooper())

    /**
     * Reads moveBanner when it runs, not when it is posted, so the latest position is sent.
     */
    private val runnable = Runnable { updateBanner(moveBanner as Banner)}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_space_banner)
        bannerNullInfo = findViewById(R.id.banner_null_info)
        myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar)
        myToolbar.setTitle(R.string.manage_space_banner)
        myToolbar.setNavigationIcon(R.mipmap.icon_back)
        myToolbar.setNavigationOnClickListener {
            exit()
        }
        // Any item of this menu opens the add screen. Returning false leaves the click unconsumed.
        setMenu(myToolbar, R.menu.menu_add, Toolbar.OnMenuItemClickListener {
            startAddBanner()
            false
        })
        itemList = findViewById(R.id.banner_list)
        itemTouchHelper.attachToRecyclerView(itemList)

        bannerViewType = CreateBannerViewType().run {
            setMoreClickListener(object : MoreClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    ToastUtil.show(R.string.move_banner)
                    // Takes the Banner and its view holder from the tags the item view carries,
                    // then hands the holder to the drag helper.
                    moveBanner = itemView.getTag(R.id.icc_banner) as Banner
                    val holder = itemView.getTag(R.id.icc_holder) as MoreViewHolder
                    itemTouchHelper.startDrag(holder)
                    dismiss()
                }

                override fun onItemLongClick(itemView: View, position: Int): Boolean {
                    return false
                }
            })
            this
        }
        itemList.setHasFixedSize(true)
        itemList.layoutManager = LinearLayoutManager(this)
        // The view type is registered before the adapter is attached, so rows can be bound once
        // data arrives.
        adapter.userSoleRegister()
                .register(bannerViewType as CreateBannerViewType)
                .attachTo(itemList)
        // Only page 1 is requested, with up to 100 banners per page.
        getBanner(1)
        EventBus.getDefault().register(addBannerSuccessEventSubscription)
        EventBus.getDefault().register(deleteBannerEventSubscription)
    }

    /**
     * Unregisters the same two subscriptions that onCreate registered, so events stop reaching
     * this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(addBannerSuccessEventSubscription)
        EventBus.getDefault().unregister(deleteBannerEventSubscription)
    }

    override fun onBackPressed() {
        exit()
    }

    /**
     * Both the back button and the toolbar navigation come here, so UpdateSpaceEvent is posted
     * before every exit through them.
     */
    private fun exit() {
        EventBus.getDefault().post(UpdateSpaceEvent())
        finish()
    }

    fun startAddBanner() {
        // Ten banners is the upper limit. At that size a toast is shown instead of opening the add
        // screen.
        if (adapter.list.size >= 10) {
            ToastUtil.show(R.string.add_banner_limit)
        } else {
            val intent = Intent().apply {
                setClass(this@MySpaceBannerActivity, MySpaceAddBannerActivity::class.java)
                putExtra(Constants.INTENT_TOOLBAR_TITLE, getString(R.string.upload_space_banner))
            }
            startActivity(intent)
        }
    }

    private fun getBanner(page: Int) {
        val bannerRequest = HubGetBannerRequest().apply {
            addParams("page", page.toString())
            addParams("per_page", "100")
            addParams("status", "online")
            addParams("banner_type", "home")
        }
        RequestLogic.Builder().setRequest(bannerRequest).setTaskId("hub_get_banner")
                .setListener(object : KoalaTaskListener<BannerResponse>() {
                    override fun onResponse(result: BannerResponse) {
                        // On OK with no banners, or on any error code, the empty-list text is
                        // shown. notifyDataSetChanged runs on every response.
                        if (result.respCode == NetworkConstants.OK) {
                            if (result.banners.isEmpty()) {
                                bannerNullInfo.visibility = View.VISIBLE
                            } else {
                                bannerNullInfo.visibility = View.GONE
                                adapter.loadData(result.banners)
                            }
                        } else {
                            bannerNullInfo.visibility = View.VISIBLE
                            ErrorInfo.showError(result.respError.code)
                        }
                        adapter.notifyDataSetChanged()
                        // At 10 or more banners the add menu is swapped for menu_add_cancel. Its
                        // clicks still go to startAddBanner, which shows the limit toast.
                        if (adapter.list.size >= 10) {
                            myToolbar.menu.clear()
                            setMenu(myToolbar, R.menu.menu_add_cancel, Toolbar.OnMenuItemClickListener {
                                startAddBanner()
                                false
                            })
                        }
                    }
                }).build().execute()
    }

    private val addBannerSuccessEventSubscription = object : Subscription<AddBannerSuccessEvent>() {

        // If a banner with the same id is already listed, it is replaced in place and only that
        // row refreshes. Otherwise the new banner is appended at the end.
        override fun handleMessage(event: AddBannerSuccessEvent) {
            val bannerId = event.banner.id
            for (item in adapter.list) {
                if (item is Banner) {
                    if (item.id == bannerId) {
                        val index = adapter.list.indexOf(item)
                        adapter.list.removeAt(index)
                        adapter.list.add(index, event.banner)
                        adapter.notifyItemChanged(index)
                        // Returning right after changing the list also stops the for loop from
                        // iterating a list it has just modified.
                        return
                    }
                }
            }
            adapter.list.add(event.banner)
            adapter.notifyDataSetChanged()
            // Scrolls toward the end of the list, where the new banner was appended.
            itemList.smoothScrollToPosition(adapter.itemCount)
            if (adapter.list.isNotEmpty() && bannerNullInfo.visibility == View.VISIBLE) {
                bannerNullInfo.visibility = View.GONE
            }
            if (adapter.list.size >= 10) {
                myToolbar.menu.clear()
                setMenu(myToolbar, R.menu.menu_add_cancel, Toolbar.OnMenuItemClickListener {
                    startAddBanner()
                    false
                })
            }
        }
    }

    private val deleteBannerEventSubscription = object : Subscription<DeleteBannerEvent>() {

        override fun handleMessage(event: DeleteBannerEvent) {
            // Finds the banner by equality with the event's banner, not by id.
            val index = adapter.list.indexOf(event.banner)
            adapter.list.removeAt(index)
            adapter.notifyItemRemoved(index)
            // Any size below 10 restores the add menu, so a delete from 10 banners down to 9
            // brings it back.
            if (adapter.list.size < 10) {
                myToolbar.menu.clear()
                setMenu(myToolbar, R.menu.menu_add, Toolbar.OnMenuItemClickListener {
                    startAddBanner()
                    false
                })
            }
            if (adapter.list.isEmpty() && bannerNullInfo.visibility == View.GONE) {
                bannerNullInfo.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Drops any pending update before posting a new one. For example, moves at 0 ms and 300 ms
     * send a single request at about 1050 ms.
     */
    private fun updateBannerHandler() {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 750)
    }

    /**
     * Sends the banner id and the position that onMove last set. A failed response only shows the
     * error code, and the local order is not rolled back.
     */
    private fun updateBanner(banner: Banner) {
        val request = HubUpdateBannerRequest(banner.id).apply {
            addParams("id", banner.id)
            addParams("position", banner.position.toString())
            addParams("banner_type", "home")
        }
        RequestLogic.Builder().setRequest(request).setTaskId("hub_update_banner")
                .setListener(object : KoalaTaskListener<HubAddBannerResponse>() {
                    override fun onResponse(result: HubAddBannerResponse) {
                        if (result.respCode != NetworkConstants.OK) {
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                }).build().execute()
    }

}
