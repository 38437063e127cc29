/*
 * Shows one kind of space statistic, picked by a title string passed in the intent, as a line
 * chart, a pair of headline numbers and a list of daily rows. onCreate reads the Statistics list
 * and the title. Then buildChart, buildText and buildList each branch on the title to pick the
 * matching count from every item. The list is read as latest first: index 0 gives the headline
 * total and its gap to index 1 the new count, while chart x values run the other way so the latest
 * day sits rightmost. The sorted entries field is shared with the chart's selection listener,
 * which recomputes the headline numbers for a tapped point.
 */
package com.calmevel.yunying.function.manage

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.calmevel.morecore.model.Statistics
import com.calmevel.morecore.model.StatisticsItem
import com.calmevel.morecore.utils.Constants
import com.calmevel.moreviewtype.card.StatisticsItemViewType
import com.calmevel.moreviewtype.view.MyTextView
import com.calmevel.moreviewtype.view.MyToolbar
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.EntryXComparator
import com.mellarix.library.MoreAdapter

import kotlinx.android.synthetic.main.activity_statistics_item.*

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

class MySpaceStatisticsItemActivity : BaseImplActivity() {

    /**
     * Compared against four string resources in every when; a title matching none of them adds no
     * chart points, sets no texts and loads no rows.
     */
    private var title: String? = null
    /**
     * Filled from the intent; index 0 is read as the latest day and index 1 as the day before, so
     * the users, topics and replies headlines need at least two items.
     */
    private var list = ArrayList<Statistics>()
    /**
     * After buildChart this holds the chart points sorted by x, oldest first; getSelectNewNum
     * looks up the point just before a selected one here.
     */
    private var entries = ArrayList<Entry>()
    private var mAdapter: MoreAdapter = MoreAdapter()

    /**
     * Redraws the headline numbers for a tapped point: the daily active case shows only the
     * point's value, the other three show it as the total and its rise over the previous point as
     * the new count.
     */
    private val selectListener = object : OnChartValueSelectedListener {
        override fun onValueSelected(e: Entry?, h: Highlight?) {
            if (e != null) {
                when (title) {
                    getString(R.string.statistics_dau) -> {
                        item_num.text = e.y.toInt().toString()
                    }
                    getString(R.string.statistics_users) -> {
                        item_total_num.text = e.y.toInt().toString()
                        item_num.text = getSelectNewNum(e)
                    }
                    getString(R.string.statistics_topics) -> {
                        item_total_num.text = e.y.toInt().toString()
                        item_num.text = getSelectNewNum(e)
                    }
                    getString(R.string.statistics_replies) -> {
                        item_total_num.text = e.y.toInt().toString()
                        item_num.text = getSelectNewNum(e)
                    }

                }
            }
        }

        // Clearing the selection leaves the last shown numbers in place.
        override fun onNothingSelected() {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics_item)

        // The extra must be an ArrayList of Statistics or the cast throws; both reads must come
        // before the build calls, which all branch on title and read list.
        list = intent.getSerializableExtra(Constants.INTENT_SPACE_STATISTICS_ITEM) as ArrayList<Statistics>
        title = intent.getStringExtra(Constants.INTENT_SPACE_STATISTICS_ITEM_TITLE)


        toolbar.setConfig("title")
        toolbar.setTitle(title)
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, View.OnClickListener { finish() })
        rv.layoutManager = LinearLayoutManager(this)
        // The adapter is attached here before buildList loads rows into it.
        mAdapter.register(StatisticsItemViewType()).attachTo(rv)

        buildChart()
        buildText()
        buildList()
    }

    private fun buildChart() {

        val entriesY = ArrayList<Entry>()

        for (item in list) {

            when (title) {
                getString(R.string.statistics_dau) -> {
                    // x counts back from the end, e.g. with three items index 0 gets x 2 and index
                    // 2 gets x 0, and the count becomes y; a null data makes the cast to Float
                    // throw.
                    entries.add(Entry((list.size - list.indexOf(item) - 1).toFloat(), item.data?.dau_count?.toFloat() as Float))
                    // Here the count goes in x and y is a placeholder, so entriesY only serves to
                    // find the smallest and largest count.
                    entriesY.add(Entry((item.data as Statistics.StatisticsData).dau_count.toFloat(), 1f))
                }
                getString(R.string.statistics_users) -> {
                    entries.add(Entry((list.size - list.indexOf(item) - 1).toFloat(), item.data?.users_count?.toFloat() as Float))
                    entriesY.add(Entry((item.data as Statistics.StatisticsData).users_count.toFloat(), 1f))
                }
                getString(R.string.statistics_topics) -> {
                    entries.add(Entry((list.size - list.indexOf(item) - 1).toFloat(), item.data?.topics_count?.toFloat() as Float))
                    entriesY.add(Entry((item.data as Statistics.StatisticsData).topics_count.toFloat(), 1f))
                }
                getString(R.string.statistics_replies) -> {
                    entries.add(Entry((list.size - list.indexOf(item) - 1).toFloat(), item.data?.replies_count?.toFloat() as Float))
                    entriesY.add(Entry((item.data as Statistics.StatisticsData).replies_count.toFloat(), 1f))
                }
            }
        }

        // Sorting makes the line run from the oldest day to the latest and gives getSelectNewNum
        // the previous day at index minus one.
        Collections.sort(entries, EntryXComparator())
        // Sorting by x, which holds the count, puts the smallest count first and the largest last
        // for getYLabelCount.
        Collections.sort(entriesY, EntryXComparator())


        // The legend label is the current month from getCurrentMonth.
        val dataSet = LineDataSet(entries, getCurrentMonth())
        dataSet.color = ContextCompat.getColor(this, R.color.bg)
        // A transparent value color hides the number printed above each point.
        dataSet.valueTextColor = ContextCompat.getColor(this, R.color.transparent)

        dataSet.circleColorHole = ContextCompat.getColor(this, R.color.bg)
        dataSet.circleColor = ContextCompat.getColor(this, R.color.bg)
        dataSet.highLightColor = ContextCompat.getColor(this, R.color.bg)

        // Dashes 10 long with gaps of 5 and zero phase on the line drawn through a selected point.
        dataSet.enableDashedHighlightLine(10f, 5f, 0f)

        chart.legend.textColor = ContextCompat.getColor(this, R.color.bg)
        chart.isScaleEnabled = false
        chart.description.isEnabled = false

        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.textColor = ContextCompat.getColor(this, R.color.bg)
        chart.xAxis.setDrawGridLines(true)
        chart.xAxis.setDrawLabels(true)
        chart.xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
            getDayFormat(value)
        }
        chart.xAxis.axisLineColor = ContextCompat.getColor(this, R.color.chart_line_color)
        // Grid lines are enabled but colored transparent, so no vertical lines show while the
        // labels stay.
        chart.xAxis.gridColor = ContextCompat.getColor(this, R.color.transparent)

        chart.axisLeft.gridColor = ContextCompat.getColor(this, R.color.chart_line_color)
        chart.axisLeft.textColor = ContextCompat.getColor(this, R.color.bg)
        chart.axisLeft.axisLineColor = ContextCompat.getColor(this, R.color.transparent)

        when (title) {
            getString(R.string.statistics_dau) -> {
                // The false flag makes the count a target for the axis rather than forcing exact
                // label spacing.
                chart.axisLeft.setLabelCount(getYLabelCount(entriesY), false)
            }
            getString(R.string.statistics_users) -> {
                chart.axisLeft.setLabelCount(getYLabelCount(entriesY), false)
            }
            getString(R.string.statistics_topics) -> {
                chart.axisLeft.setLabelCount(getYLabelCount(entriesY), false)
            }
            getString(R.string.statistics_replies) -> {
                chart.axisLeft.setLabelCount(getYLabelCount(entriesY), false)
            }
        }


        // Y labels drop the fraction, so 12.5 shows as 12.
        chart.axisLeft.valueFormatter = IAxisValueFormatter { value, _ ->
            value.toInt().toString()
        }

        chart.axisRight.isEnabled = false

        chart.data = LineData(dataSet)
        chart.setOnChartValueSelectedListener(selectListener)
        // Redraws the chart with the new data and settings.
        chart.invalidate()
    }

    /**
     * Fills the headline texts from the first two items: the daily active case shows just the
     * latest count, the others show the latest total and its gain over the day before.
     */
    private fun buildText() {

        when (title) {
            getString(R.string.statistics_dau) -> {
                item_type.text = getString(R.string.statistics_dau)
                item_num.text = list[0].data?.dau_count.toString()
            }
            getString(R.string.statistics_users) -> {
                item_type.text = getString(R.string.statistics_new_users)
                item_total_type.text = getString(R.string.statistics_users)

                val today = list[0].data?.users_count
                val yesterday = list[1].data?.users_count
                item_total_num.text = today.toString()
                // The casts throw if either count is null; e.g. 120 today and 100 yesterday shows
                // 20.
                item_num.text = getNewNum(today as Int, yesterday as Int)
            }
            getString(R.string.statistics_topics) -> {
                item_type.text = getString(R.string.statistics_new_topics)
                item_total_type.text = getString(R.string.statistics_topics)
                item_total_num.text = list[0].data?.topics_count.toString()

                val today = list[0].data?.topics_count
                val yesterday = list[1].data?.topics_count
                item_total_num.text = today.toString()
                item_num.text = getNewNum(today as Int, yesterday as Int)
            }
            getString(R.string.statistics_replies) -> {
                item_type.text = getString(R.string.statistics_new_replies)
                item_total_type.text = getString(R.string.statistics_replies)
                item_total_num.text = list[0].data?.replies_count.toString()

                val today = list[0].data?.replies_count
                val yesterday = list[1].data?.replies_count

                item_total_num.text = today.toString()
                item_num.text = getNewNum(today as Int, yesterday as Int)
            }
        }
    }

    /**
     * Adds one row per item in reverse order, so rows run from the last list item to index 0, then
     * refreshes the view once after all loads.
     */
    fun buildList() {
        for (item in list.reversed()) {
            when (title) {
                getString(R.string.statistics_dau) -> {
                    // The cast to Int throws if data or the count is null.
                    mAdapter.loadData(StatisticsItem(getString(R.string.statistics_dau), item.data?.dau_count as Int, item.date))
                }
                getString(R.string.statistics_users) -> {
                    mAdapter.loadData(StatisticsItem(getString(R.string.statistics_users), item.data?.users_count as Int, item.date))
                }
                getString(R.string.statistics_topics) -> {
                    mAdapter.loadData(StatisticsItem(getString(R.string.statistics_topics), item.data?.topics_count as Int, item.date))
                }
                getString(R.string.statistics_replies) -> {
                    mAdapter.loadData(StatisticsItem(getString(R.string.statistics_replies), item.data?.replies_count as Int, item.date))
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun getCurrentMonth(): String {
        val calendar = Calendar.getInstance()
        // Calendar months start at 0, so adding 1 gives 1 to 12 before the month suffix string.
        return (calendar.get(Calendar.MONTH) + 1).toString() + getString(R.string.month)
    }

    /**
     * Returns the rise as text and clamps a drop to zero: 120 and 100 give "20", 90 and 100 give
     * "0".
     */
    private fun getNewNum(today: Int, yesterday: Int): String {
        return if (today - yesterday >= 0) {
            (today - yesterday).toString()
        } else {
            "0"
        }
    }

    // Chart x values count back from the newest item, so map them back to list positions
    private fun getDayFormat(value: Float) = list[list.size - value.toInt() - 1].formatDate()


    /**
     * Finds the selected point in the sorted entries and compares it with the point just before,
     * the previous day; the oldest point has none and a point not found gives -1, so both show
     * "...".
     */
    private fun getSelectNewNum(e: Entry): String {
        val indexToday = entries.indexOf(e)
        return if (indexToday - 1 >= 0) {
            getNewNum(e.y.toInt(), entries[indexToday - 1].y.toInt())
        } else {
            "..."
        }
    }

    /**
     * Takes the gap between the largest and smallest count from the x-sorted entries and caps it
     * at 7 labels: counts 40 to 45 give 5, counts 10 to 100 give 7 and equal counts give 0. An
     * empty list makes the index lookups throw.
     */
    private fun getYLabelCount(counts: ArrayList<Entry>): Int {
        val spread = (counts[counts.size - 1].x - counts[0].x).toInt()
        return if (spread >= 7) {
            7
        } else {
            spread
        }
    }
}
