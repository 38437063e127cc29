/*
 * Tests two helpers of the topic detail screen apart from the full screen. The report dialog
 * listeners share a one-slot array: the type listener writes the chosen reason into it, and the
 * confirm listener reads it to start the other-reason report screen. The load-more scroll listener
 * is given a small list with one row and adds a footer only while the activity's isLoadMore flag
 * is set.
 */
package com.calmevel.yunying.ui.home

import android.app.Activity
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.calmevel.morecore.model.Footer
import com.calmevel.morecore.model.ReplyEmpty
import com.calmevel.morecore.utils.Constants
import com.calmevel.morefun.info.ReportInfo
import com.calmevel.moreviewtype.card.TopicReplyEmptyViewType
import com.calmevel.yunying.R
import com.mellarix.library.MoreAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopicDetailHelpersTest {

    @Test
    fun reportChoiceOtherOpensTheOtherReportScreenWithTypeAndId() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val items = arrayOf(R.string.morefun_porno, R.string.morefun_ad, R.string.morefun_fraud, R.string.morefun_other)
            .map { activity.getString(it) }.toTypedArray()
        // reportByName is a one-element array shared by both listeners. It starts with the reason
        // of the first item; the type listener overwrites slot 0 and the confirm listener reads
        // it.
        val reportByName = arrayOf<String?>(ReportInfo.getReportByName(items[0]))
        val dialog = AlertDialog.Builder(activity).create()

        // Index 3 is the fourth item, morefun_other, so slot 0 becomes "other", and the confirm
        // listener then starts OtherReportActivity.
        ReportTypeSelectListener(reportByName, items).onClick(dialog, 3)
        assertEquals("other", reportByName[0])
        ReportConfirmListener(reportByName, items, activity, Constants.TOPIC_REPORT, "42").onClick(dialog, AlertDialog.BUTTON_POSITIVE)

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OtherReportActivity::class.java.name, next.component!!.className)
        assertEquals(Constants.TOPIC_REPORT, next.getIntExtra(Constants.INTENT_REPORT_TYPE, -1))
        assertEquals("42", next.getStringExtra(Constants.INTENT_REPORT_ID))
    }

    @Test
    fun scrollingToTheEndAsksForMoreRepliesOnlyWhileTheTopicHasMore() {
        // The activity is only built, not set up; it serves as the holder of the isLoadMore flag
        // that the scroll listener reads.
        val activity = Robolectric.buildActivity(TopicDetailActivity::class.java).get()
        assertEquals(listOf(ReplyEmpty::class.java), lastRowsAfterScroll(activity, hasMore = false))
        assertEquals(listOf(ReplyEmpty::class.java, Footer::class.java), lastRowsAfterScroll(activity, hasMore = true))
    }

    private fun lastRowsAfterScroll(activity: TopicDetailActivity, hasMore: Boolean): List<Class<*>> {
        // A fresh host and list are built on each call, so the two cases do not share rows.
        activity.isLoadMore = hasMore
        // the list is shown in a window of its own, so that it lays out and runs what it posts
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(host)
        rv.layoutManager = LinearLayoutManager(host)
        val adapter = MoreAdapter().userSoleRegister().register(TopicReplyEmptyViewType()).attachTo(rv)
        adapter.loadData(ReplyEmpty())
        host.setContentView(rv)
        shadowOf(Looper.getMainLooper()).idle()
        // A dy of 10 is a downward scroll while the list's only row, its last, is on screen.
        TopicDetailLoadMoreListener(activity).onScrolled(rv, 0, 10)
        shadowOf(Looper.getMainLooper()).idle()
        // The row classes come back in order, so hasMore false leaves [ReplyEmpty] and hasMore
        // true gives [ReplyEmpty, Footer].
        return adapter.list.map { it.javaClass }
    }
}
