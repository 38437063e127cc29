/*
 * Shows four statistics rows for daily active users, users, topics and replies, each with today's
 * count and how much it rose over the second entry of a "7d" statistics request. onCreate sets up
 * the toolbar, swipe refresh and list, turns the spinner on, and starts the first fetch; each pull
 * to refresh clears the rows and fetches again. The response callback fills the rows through
 * loadData and always stops the spinner. A tap on a row matches the view's tag against the row
 * titles and opens a detail screen. intentList is the state shared between loading and tapping.
 */
package com.calmevel.yunying.function.manage

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calmevel.morecore.model.Statistics
import com.calmevel.morecore.model.TodayStatistics
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.SpaceStatisticsRequest
import com.calmevel.morecore.network.response.SpaceStatisticsResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.moreviewtype.card.StatisticsViewType
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R
import com.mellarix.library.MoreAdapter
import com.mellarix.library.action.MoreClickListener
import kotlinx.android.synthetic.main.activity_my_space_statistics.*

class MySpaceStatisticsActivity : BaseImplActivity() {
    private var mAdapter: MoreAdapter = MoreAdapter()
    // Replaced on each OK response and passed whole to the detail screen by every tap branch, so a
    // tap sends whatever the last successful fetch returned.
    private var intentList: ArrayList<Statistics> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_space_statistics)

        toolbar.setConfig("title")
        toolbar.setTitle(R.string.statistics)
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, {
            finish()
        })

        sr.setColorSchemeColors(resources.getColor(R.color.focus))
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        mAdapter.register(StatisticsViewType().apply {
            setMoreClickListener(object : MoreClickListener {
                // The position is ignored; itemClick finds the row from the view's tag instead.
                override fun onItemClick(view: View, position: Int) {
                    itemClick(view)
                }

                // Returning false leaves long presses unconsumed.
                override fun onItemLongClick(view: View, position: Int): Boolean {
                    return false
                }
            })
        })

        // Block list touches while a refresh is in progress
        rv.setOnTouchListener { _, _ -> sr.isRefreshing }
        // Setting the spinner before the first fetch also blocks list touches through the touch
        // listener above, until onResponse clears it.
        sr.isRefreshing = true
        sr.setOnRefreshListener {
            // Clear the old rows first, because loadData appends four new rows and would otherwise
            // duplicate them. The list is told at once, so a refresh that brings no rows leaves no
            // stale ones on screen.
            mAdapter.removeAllData()
            getSpaceStatisticsInfo()
        }

        getSpaceStatisticsInfo()
    }

    private fun getSpaceStatisticsInfo(){

        val statisticsRequest = SpaceStatisticsRequest()
        // Every fetch, first or refresh, asks for the same "7d" period.
        statisticsRequest.addParams("period","7d")

        RequestLogic.Builder()
                .setRequest(statisticsRequest)
                .setTaskId("space_statistics")
                .setListener(object : KoalaTaskListener<SpaceStatisticsResponse>() {
                    override fun onResponse(result: SpaceStatisticsResponse?) {
                        // Rows load only for a non-null response with the OK code; otherwise an
                        // error is shown only when respError is present.
                        if( result != null && result.respCode == NetworkConstants.OK ){
                            loadData(result)
                        } else {
                            result?.respError?.let { ErrorInfo.showError(it.code) }
                        }
                        // Runs in both branches, so the spinner stops and touches are allowed
                        // again even after a failed request.
                        sr.isRefreshing = false
                    }
                })
                .build()
                .execute()
    }

    private fun loadData(result: SpaceStatisticsResponse) {

        intentList = result.statistics
        // An empty list swaps the list for the empty layout; the adapter is not touched here
        // because a refresh has already cleared it.
        if (intentList.isEmpty()){
            statistics_null_layout.visibility = View.VISIBLE
            rv.visibility = View.GONE
        } else {
            rv.visibility = View.VISIBLE
            statistics_null_layout.visibility = View.GONE

            val today = intentList[0]
            // With a single entry, yesterday is today, so every increase is 0.
            val yesterday = if (intentList.size > 1) intentList[1] else today

            val todayData = today.data
            val yesterdayData = yesterday.data

            // If either entry has no data, no rows are added and the list stays visible but empty.
            if (todayData != null && yesterdayData != null){
                // Rows are always added in the order DAU, users, topics, replies, each labelled
                // with the string that itemClick later matches.
                mAdapter.loadData(TodayStatistics(getString(R.string.statistics_dau),
                        todayData.dau_count,
                        getNewNum(todayData.dau_count, yesterdayData.dau_count)))
                mAdapter.loadData(TodayStatistics(getString(R.string.statistics_users),
                        todayData.users_count,
                        getNewNum(todayData.users_count, yesterdayData.users_count)))
                mAdapter.loadData(TodayStatistics(getString(R.string.statistics_topics),
                        todayData.topics_count,
                        getNewNum(todayData.topics_count ,yesterdayData.topics_count )))
                mAdapter.loadData(TodayStatistics(getString(R.string.statistics_replies),
                        todayData.replies_count,
                        getNewNum(todayData.replies_count ,yesterdayData.replies_count ) ))
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    // Gives the difference clamped at zero: today 120 and yesterday 100 give 20, while 90 and 100
    // give -10, shown as 0.
    private fun getNewNum(today: Int, yesterday: Int): Int {
        return (today - yesterday).run {
            when {
                this < 0 -> 0
                else -> this
            }
        }
    }

    private fun itemClick(view: View){

        // The tag must be null or a String; a null tag makes the tap do nothing.
        val title = view.tag as String?
        if (title != null) {

            val intent = Intent()
            // The tag is compared with the current string resources, so a tag matching none of the
            // four titles opens nothing; each branch sends its own title plus the full list.
            when(title) {
                getString(R.string.statistics_dau) -> {
                    intent.setClass(this@MySpaceStatisticsActivity, MySpaceStatisticsItemActivity::class.java)
                    intent.putExtra(Constants.INTENT_SPACE_STATISTICS_ITEM_TITLE, getString(R.string.statistics_dau))
                    intent.putExtra(Constants.INTENT_SPACE_STATISTICS_ITEM, intentList)
                    startActivity(intent)
                }
                getString(R.string.statistics_users) -> {
                    intent.setClass(this@MySpaceStatisticsActivity, MySpaceStatisticsItemActivity::class.java)
                    intent.putExtra(Constants.INTENT_SPACE_STATISTICS_ITEM_TITLE, getString(R.string.statistics_users))
                    intent.putExtra(Constants.INTENT_SPACE_STATISTICS_ITEM, intentList)
                    startActivity(intent)
                }
                getString(R.string.statistics_topics) -> {
                    intent.setClass(this@MySpaceStatisticsActivity, MySpaceStatisticsItemActivity::class.java)
                    intent.putExtra(Constants.INTENT_SPACE_STATISTICS_ITEM_TITLE, getString(R.string.statistics_topics))
                    intent.putExtra(Constants.INTENT_SPACE_STATISTICS_ITEM, intentList)
                    startActivity(intent)
                }
                getString(R.string.statistics_replies) -> {
                    intent.setClass(this@MySpaceStatisticsActivity, MySpaceStatisticsItemActivity::class.java)
                    intent.putExtra(Constants.INTENT_SPACE_STATISTICS_ITEM_TITLE, getString(R.string.statistics_replies))
                    intent.putExtra(Constants.INTENT_SPACE_STATISTICS_ITEM, intentList)
                    startActivity(intent)
                }
            }
        }

    }
}
