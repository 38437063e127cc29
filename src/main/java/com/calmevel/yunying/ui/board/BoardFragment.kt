/*
 * Shows the current space's boards in a pull-to-refresh list and keeps their unread counts up to
 * date. requestBoards fetches the first page, markUnread fills each board's today_unread from the
 * day's stored read counts, and then the adapter is refilled. Pull-to-refresh and a read or newly
 * created board all refetch, while a deleted board is only dropped from the adapter. The toolbar
 * belongs to the host BaseHomeActivity and is set again whenever this fragment is shown.
 */
package com.calmevel.yunying.ui.board

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.BoardReadEvent
import com.calmevel.morecore.eventbus.bus.CreateBoardSucceedEvent
import com.calmevel.morecore.eventbus.bus.DeleteBoardEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Board
import com.calmevel.morecore.model.BoardRead
import com.calmevel.morecore.model.ReadData
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.BoardsRequest
import com.calmevel.morecore.network.response.BoardsResponse
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.moreviewtype.card.BoardViewType
import com.calmevel.moreviewtype.view.MyToolbar
import com.calmevel.yunying.R
import com.calmevel.yunying.controller.BaseFragment
import com.calmevel.yunying.controller.BaseHomeActivity
import com.calmevel.yunying.function.manage.CreateBoardActivity
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Boards tab: the space's boards with today's unread topic counts; a board opens its topics.
 */
class BoardFragment : BaseFragment() {

    private val adapter = MoreAdapter()
    /**
     * Set in onCreateView, before onViewCreated registers the subscriptions that lead to
     * requestBoards.
     */
    private lateinit var sr: SwipeRefreshLayout

    // Leaving a board stores what was read there, so the counts are fetched again.
    private val boardReadEventSubscription = object : Subscription<BoardReadEvent>() {
        override fun handleMessage(event: BoardReadEvent) {
            requestBoards()
        }
    }

    private val createBoardSucceedEventSubscription = object : Subscription<CreateBoardSucceedEvent>() {
        override fun handleMessage(event: CreateBoardSucceedEvent) {
            requestBoards()
        }
    }

    private val deleteBoardEventSubscription = object : Subscription<DeleteBoardEvent>() {
        override fun handleMessage(event: DeleteBoardEvent) {
            // The board is removed locally, with no new request.
            adapter.removeData(event.board)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_board, container, false)
        sr = view.findViewById(R.id.board_sr)
        sr.setColorSchemeColors(resources.getColor(R.color.focus))
        sr.setOnRefreshListener { requestBoards() }
        val rv = view.findViewById<RecyclerView>(R.id.board_rv)
        rv.layoutManager = LinearLayoutManager(context)
        adapter.userSoleRegister().register(buildBoardViewType()).attachTo(rv)
        initToolbar()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(boardReadEventSubscription)
        EventBus.getDefault().register(createBoardSucceedEventSubscription)
        EventBus.getDefault().register(deleteBoardEventSubscription)
        // Shows the spinner for the first load; onResponse turns it off.
        sr.isRefreshing = true
        requestBoards()
    }

    /**
     * The toolbar is the host's, so when this fragment is shown again its title and add icon are
     * set again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initToolbar()
        }
    }

    private fun initToolbar() {
        // The host must be a BaseHomeActivity; the cast throws otherwise.
        val toolbar = (activity as BaseHomeActivity).myToolbar
        toolbar.setConfig(MyToolbar.CONFIG_TITLE)
        toolbar.setTitle(GlobalController.currentSpace?.name)
        // Only admins get the entry to create a board.
        val userRoles = GlobalController.userRoles
        // A null userRoles counts as not admin.
        if (userRoles != null && userRoles.access_admin) {
            toolbar.setRightIcon(R.mipmap.icon_add, R.color.black, View.OnClickListener {
                val intent = Intent()
                intent.setClass(activity, CreateBoardActivity::class.java)
                intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, getString(R.string.create_board))
                startActivity(intent)
            })
        }
    }

    private fun buildBoardViewType(): BoardViewType {
        return BoardViewType().apply {
            setMoreClickListener(object : MoreClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val intent = Intent()
                    intent.setClass(activity, BoardContentActivity::class.java)
                    // The row's tag is cast to Board and passed to BoardContentActivity; a tag of
                    // any other type throws.
                    intent.putExtra(Constants.INTENT_BOARD, view.tag as Board)
                    startActivity(intent)
                }

                override fun onItemLongClick(view: View, position: Int): Boolean {
                    return false
                }
            })
        }
    }

    private fun requestBoards() {
        val request = BoardsRequest()
        // Only the first page of up to 50 boards is fetched; boards beyond that are not listed.
        request.addParams("page", "1")
        request.addParams("per_page", "50")
        RequestLogic.Builder().setTaskId("boards_tab").setRequest(request).setListener(object : KoalaTaskListener<BoardsResponse>() {
            override fun onResponse(result: BoardsResponse) {
                // The spinner stops whether or not the response succeeded.
                sr.isRefreshing = false
                if (result.respCode == NetworkConstants.OK) {
                    // Counts are filled in before loadData, so the rows show the adjusted
                    // today_unread. The old rows are dropped first so a refresh does not list
                    // boards twice.
                    markUnread(result.boards)
                    adapter.removeAllData()
                    adapter.loadData(result.boards)
                } else {
                    // On error the list keeps its previous rows.
                    ErrorInfo.showError(result.respError.code)
                }
            }
        }).build().execute()
    }

    /**
     * today_unread = today's topics less those already read today in this space (BoardContentActivity
     * stores the read count). The stored counts are dropped when the day changes.
     */
    private fun markUnread(boards: List<Board>) {
        // Without a current space, the server's counts are left untouched and nothing is stored.
        val space = GlobalController.currentSpace ?: return
        val boardRead = PreferencesStore.getBoardRead() ?: BoardRead()
        // A day key of eight digits, year then month then day; Locale.US keeps them ASCII digits.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // A new day clears the stored reads of every space, not only the current one.
        if (boardRead.ts != today) {
            boardRead.readDataList.clear()
            boardRead.ts = today
        }
        // Reads are kept per space, keyed by its identifier; the entry is created and stored on
        // first use.
        var readData = boardRead.readDataList[space.identifier]
        if (readData == null) {
            readData = ReadData()
            boardRead.readDataList[space.identifier] = readData
        }
        for (board in boards) {
            // Stored counts are strings, and a missing or non-numeric one reads as 0. Example: 7
            // topics today with "3" read gives 4; with "9" read, max keeps it at 0.
            val read = readData.todayRead[board.id]?.toIntOrNull() ?: 0
            board.today_unread = Math.max(board.today_topics_count - read, 0)
        }
        // Saved every time, so a day reset or a new space entry is kept even if no board changed.
        PreferencesStore.setBoardRead(boardRead)
    }
}
