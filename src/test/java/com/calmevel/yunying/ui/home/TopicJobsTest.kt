/*
 * Drives the topic detail screen and the screens it opens against a running server: reactions,
 * image viewing, replies with mentions and images, starring, reporting, moderation and deletion.
 * Helpers sign in and find or create topics with synchronous requests on the test thread. Tests
 * then build activities with Robolectric and poll with await, which sleeps the test thread so
 * network answers can arrive and advances the main looper so their callbacks run. Rows are read
 * from each list's MoreAdapter data, and row views are laid out at a fixed window size so their
 * view holders exist to be clicked.
 */
package com.calmevel.yunying.ui.home

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Replies
import com.calmevel.morecore.model.User
import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.request.BaseRequest
import com.calmevel.morecore.network.request.BoardsRequest
import com.calmevel.morecore.network.request.GetUserRolesRequest
import com.calmevel.morecore.network.request.PublishReplyRequest
import com.calmevel.morecore.network.request.PublishTopicRequest
import com.calmevel.morecore.network.request.SearchTopicRequest
import com.calmevel.morecore.network.request.SpaceInfoRequest
import com.calmevel.morecore.network.response.SpaceResponse
import com.calmevel.morecore.network.request.TopicDetailRequest
import com.calmevel.morecore.network.response.BaseResponse
import com.calmevel.morecore.network.response.BoardsResponse
import com.calmevel.morecore.network.response.PublishReplyResponse
import com.calmevel.morecore.network.response.SearchTopicResponse
import com.calmevel.morecore.network.response.TopicDetailResponse
import com.calmevel.morecore.network.response.UserRolesResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.store.sdcard.SDCardUtil
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.SecurityMD5
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morefun.R as MorefunR
import com.calmevel.yunying.HomeAndTopicJobsTest
import com.calmevel.yunying.Screens
import com.calmevel.yunying.R
import com.calmevel.yunying.function.mention.AtChooseActivity
import com.calmevel.yunying.function.search.SearchUserFragment
import com.calmevel.yunying.ui.board.TopicMoveActivity
import com.calmevel.yunying.utils.STSUtils
import com.mellarix.library.MoreAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/**
 * Topic detail jobs (B4, B6–B15) through TopicDetailActivity and the screens it opens, against the
 * stand-in server that `mvn test` starts.
 */
@RunWith(RobolectricTestRunner::class)
class TopicJobsTest {
    /**
     * The Robolectric application: its shadow records started activities, and its package manager
     * resolves intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // the manifest names no versionName; requests send the app version
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
    }

    /**
     * Polls up to 300 times. Each round sleeps 20 ms of real time and advances the main looper 20
     * ms, so a condition gets about 6 seconds of each. After the last round one final check runs
     * and fails with "no answer in time".
     */
    private fun await(done: () -> Boolean) {
        for (i in 0 until 300) {
            if (done()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue("no answer in time", done())
    }

    /**
     * Sends the request synchronously and requires respCode 0, so a failed setup request stops the
     * test here rather than in a later check.
     */
    private fun <T : BaseResponse> ok(request: BaseRequest, cls: Class<T>): T {
        val result = RequestLogic.Builder().setRequest(request).build().executeSync(cls)
        assertEquals(0, result.respCode)
        return result
    }

    /** Signs in and keeps the roles as HomeActivity does. */
    private fun login(phone: String, password: String) {
        HomeAndTopicJobsTest.login(phone, password)
        // Roles and current space are fetched with the new session, so they must come after the
        // sign-in call.
        GlobalController.userRoles = ok(GetUserRolesRequest(), UserRolesResponse::class.java)
        GlobalController.currentSpace = ok(SpaceInfoRequest(), SpaceResponse::class.java).cloneSpace()
    }

    /**
     * Searches page 1 with 10 per page and takes the first exact title match. first throws if the
     * title is not among those ten results.
     */
    private fun topicId(title: String): String = ok(SearchTopicRequest().addParams("value", title).addParams("page", "1")
            .addParams("per_page", "10"), SearchTopicResponse::class.java).topics!!.first { it.title == title }.id

    /** A topic of the signed-in user in General. */
    private fun newTopic(title: String, body: String = "<p>$title</p>"): String {
        // The General board must be among the first ten boards, or first throws.
        val general = ok(BoardsRequest().addParams("page", "1").addParams("per_page", "10"), BoardsResponse::class.java)
                .boards!!.first { it.name == "General" }
        // The new topic's id comes back in the publish response; !! fails if the server returns
        // none.
        return ok(PublishTopicRequest(general.id).addParams("title", title).addParams("body", body),
                TopicDetailResponse::class.java).id!!
    }

    private fun open(id: String): TopicDetailActivity {
        val intent = Intent(app, TopicDetailActivity::class.java).putExtra(Constants.INTENT_TOPIC_ID, id)
        val activity = Robolectric.buildActivity(TopicDetailActivity::class.java, intent).setup().get()
        // More than three rows means the header, body and footer rows plus at least one row after
        // them.
        await { rows(activity, R.id.topic_detail_rv).size > 3 }
        return activity
    }

    private fun rows(activity: Activity, list: Int): List<Any> {
        val adapter = activity.findViewById<RecyclerView>(list).adapter as MoreAdapter
        // Reads the adapter's data items rather than views, so rows that are off screen are
        // included.
        return (0 until adapter.itemCount).map { adapter.getData(it) }
    }

    /** The view of a list row, laid out as on a 1080x1920 screen. */
    private fun row(activity: Activity, list: Int, position: Int): View {
        val rv = activity.findViewById<RecyclerView>(list)
        // Scrolling alone does not bind the row. The measure and layout pass of the whole window
        // below makes the list create the view holder; !! fails if the row is still unbound.
        rv.scrollToPosition(position)
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * !! fails while the popup menu is unset, which is why the menu tests first wait for
     * menuSetEvent.
     */
    private fun menu(activity: TopicDetailActivity) = activity.popupToolbarMenu!!.menu

    /**
     * Returns the visibility flags in the order the ids are passed.
     */
    private fun visible(activity: TopicDetailActivity, vararg ids: Int) = ids.map { menu(activity).findItem(it).isVisible }

    /**
     * Compares only the latest toast, so the check turns true once that text is the last one
     * shown.
     */
    private fun toast(res: Int) = app.getString(res) == ShadowToast.getTextOfLatestToast()

    @Test
    fun aTopicShowsItsRepliesAndTakesAndDropsAReaction() {
        login("13800000004", "user5678")
        val activity = open(topicId("Welcome to Riverside"))
        val shown = rows(activity, R.id.topic_detail_rv)
        // The first three rows are TopicDetailResponse items told apart by their type field.
        assertEquals(listOf("header", "body", "footer"), shown.take(3).map { (it as TopicDetailResponse).type })
        // Row 3 is the first top-level reply; its own replies list holds the answers to it.
        val first = shown[3] as Replies
        assertEquals("Hello everyone!", first.body)
        assertEquals("Welcome, Cleo.", first.replies[0].body)

        // Row 2 is the footer. One tap on the thumbs-up adds the reaction and a second tap takes
        // it off, each confirmed only after the server's answer updates my_reactions.
        row(activity, R.id.topic_detail_rv, 2).findViewById<View>(R.id.topic_detail_footer_emoji_thumbup).performClick()
        // A lambda, so each poll rereads row 2 from the adapter instead of holding an old item.
        val footer = { rows(activity, R.id.topic_detail_rv)[2] as TopicDetailResponse }
        await { footer().my_reactions!!.contains(Constants.EM_THUMBSUP) }
        row(activity, R.id.topic_detail_rv, 2).findViewById<View>(R.id.topic_detail_footer_emoji_thumbup).performClick()
        await { !footer().my_reactions!!.contains(Constants.EM_THUMBSUP) }
    }

    @Test
    fun anImageTappedInTheBodyOpensFullScreenAndIsSaved() {
        login("13800000003", "user1234")
        val picked = File(app.cacheDir, "river.png")
        // A 40x30 PNG is written to the cache and uploaded to the topic storage, and its URL is
        // built from the stored upload credentials, so the body can embed a real image.
        FileOutputStream(picked).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        STSUtils.uploadSyncMethod(STSUtils.OSS_TOPIC, picked.path, object : STSUtils.STSListener() {})
        val url = SDCardUtil.buildUploadImageUrl(PreferencesStore.getTopicSTSResponse()!!, picked.path)
        val activity = open(newTopic("River at dusk", "<figure><img src=\"$url\"></figure>"))
        val body = row(activity, R.id.topic_detail_rv, 1).findViewById<WebView>(R.id.topic_detail_body_body)
        // The shadow makes the WebView report an image at url as its hit-test result for the next
        // touch.
        shadowOf(body).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url))
        // A single ACTION_UP at (5, 5) is dispatched; the test expects that touch alone to start
        // the image viewer with the URL.
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        val full = shadowOf(app).nextStartedActivity
        assertEquals(url, full.getStringExtra(Constants.INTENT_IMG_CLICK))
        // Resolving through the package manager checks where the intent really leads, explicit or
        // not.
        val name = app.packageManager.resolveActivity(full, 0)!!.activityInfo.name
        assertEquals(TopicLoadImageActivity::class.java.name, name)

        val viewer = Robolectric.buildActivity(TopicLoadImageActivity::class.java, full).setup().get()
        viewer.findViewById<View>(R.id.picture_gif).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.calmevel.moreviewtype.R.id.save_layout).performClick()
        // The saved file is named by the MD5 of the URL plus ".jpg", in the save directory.
        val saved = File(SDCardUtil.getSaveImageDir(), SecurityMD5.ToMD5(url) + ".jpg")
        await { saved.exists() }
        // The saved bytes must equal the uploaded PNG exactly, so the image is written as
        // downloaded despite the ".jpg" name.
        assertTrue(saved.readBytes().contentEquals(picked.readBytes()))
    }

    @Test
    fun anUnknownTopicShowsThePageNotFound() {
        // No one is signed in yet; an unknown id must still end on the page-not-found layout.
        val intent = Intent(app, TopicDetailActivity::class.java).putExtra(Constants.INTENT_TOPIC_ID, "no-such-topic")
        val activity = Robolectric.buildActivity(TopicDetailActivity::class.java, intent).setup().get()
        await { activity.findViewById<View>(R.id.page_null_layout).visibility == View.VISIBLE }

        // signed in, a reply to a topic that did not load is refused, not sent
        login("13800000004", "user5678")
        // The same intent is built again after sign-in, so this screen loads with the session.
        val failed = Robolectric.buildActivity(TopicDetailActivity::class.java, intent).setup().get()
        await { failed.findViewById<View>(R.id.page_null_layout).visibility == View.VISIBLE }
        failed.findViewById<EditText>(R.id.publish_reply).setText("Hello")
        failed.findViewById<View>(R.id.publish_reply_send).performClick()
        await { toast(R.string.no_premission_to_reply) }
    }

    @Test
    fun aReplyMentionsAUserChosenFromTheTopicsRepliers() {
        login("13800000004", "user5678")
        val id = topicId("Mentions")
        val activity = open(id)
        val edit = activity.findViewById<EditText>(R.id.publish_reply)
        // Typing "@" starts the chooser at once, tagged as a mention for a reply to the topic.
        edit.setText("Thanks @")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(AtChooseActivity::class.java.name, chooser.component!!.className)
        assertEquals(Constants.AT_FROM_PARENT_REPLY, chooser.getIntExtra(Constants.INTENT_AT_TAG, 0))

        val at = Robolectric.buildActivity(AtChooseActivity::class.java, chooser).setup().get()
        await { rows(at, R.id.search_list).any { (it as User).username == "Ben" } }
        // the repliers' next page is page 2, and a word typed and cleared lists each replier once again
        val repliers = at.supportFragmentManager.findFragmentByTag(SearchUserFragment::class.java.name) as SearchUserFragment
        assertEquals(2, repliers.nextPage)
        val shown = rows(at, R.id.search_list)
        at.findViewById<EditText>(R.id.search_edit).setText("Ben")
        // Advancing the clock 400 ms lets any search the text change scheduled with a delay run
        // before the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        await { rows(at, R.id.search_list).map { (it as User).username } == listOf("Ben") }
        at.findViewById<EditText>(R.id.search_edit).setText("")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // After the word is cleared, the ids must match the first list in order and count, so no
        // replier is listed twice.
        await { rows(at, R.id.search_list).map { (it as User).id } == shown.map { (it as User).id } }
        val ben = rows(at, R.id.search_list).indexOfFirst { (it as User).username == "Ben" }
        val benId = (rows(at, R.id.search_list)[ben] as User).id
        // Tapping Ben finishes the chooser and writes "@Ben " after the typed text.
        row(at, R.id.search_list, ben).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(at.isFinishing)
        assertEquals("Thanks @Ben ", edit.text.toString())

        activity.findViewById<View>(R.id.publish_reply_send).performClick()
        await { rows(activity, R.id.topic_detail_rv).any { it is Replies && it.body!!.startsWith("Thanks") } }
        val sent = rows(activity, R.id.topic_detail_rv).last { it is Replies } as Replies
        // The sent body holds the mention in StringUtils.AtFormat form with Ben's id, not the
        // plain "@Ben" shown in the editor.
        assertEquals("Thanks " + StringUtils.AtFormat("Ben", benId), sent.body)
        // A successful send empties the editor.
        assertEquals("", edit.text.toString())

        // backspace after "@name " takes the mention; after more words, only the key's own character
        edit.setText("Hi @Ben ")
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertFalse(edit.text.contains("@Ben"))
        edit.setText("Hi @Ben and all ")
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        // Only the text before the trailing space is checked, so the mention and the words after
        // it must remain.
        assertTrue(edit.text.startsWith("Hi @Ben and all"))

        // closed screens leave the event bus
        Screens.close(at)
        // Both screens are closed, then their subscriptions are checked; the chooser's fragment is
        // checked as well.
        Screens.close(activity)
        assertFalse(Screens.subscribed(repliers))
        assertFalse(Screens.subscribed(activity))
    }

    @Test
    fun aPickedImageIsUploadedAndPublishedAsAReply() {
        login("13800000003", "user1234")
        val activity = open(topicId("Photo walk this Sunday"))
        val picked = File(app.cacheDir, "picked.png")
        FileOutputStream(picked).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result is delivered straight to the activity with request code 21793 and one picked
        // path under "intent_img_list_select".
        activity.onActivityResult(21793, Activity.RESULT_OK, Intent().putExtra("intent_img_list_select", arrayListOf(picked.path)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.image_layout).visibility)
        activity.findViewById<View>(R.id.publish_reply_send).performClick()
        // id != null limits the match to a reply the server has returned, with an image
        // attachment.
        await { rows(activity, R.id.topic_detail_rv).any { it is Replies && it.id != null && it.attachment?.type == "image" } }
        val sent = rows(activity, R.id.topic_detail_rv).last { it is Replies } as Replies
        // Downloading the attachment URL proves the upload stored bytes the server can hand back.
        URL(sent.attachment!!.url).openStream().use { assertTrue(it.readBytes().isNotEmpty()) }
    }

    @Test
    fun aQuickReplyAndAThreadReplyJoinTheirParent() {
        login("13800000004", "user5678")
        val activity = open(topicId("Market on Saturday"))
        // The first Replies row is the parent for both the quick reply and the thread reply.
        val parentAt = rows(activity, R.id.topic_detail_rv).indexOfFirst { it is Replies }
        row(activity, R.id.topic_detail_rv, parentAt).findViewById<View>(R.id.quick_reply_layout).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reply_layout).visibility)
        activity.findViewById<EditText>(R.id.publish_reply).setText("Count me in")
        activity.findViewById<View>(R.id.publish_reply_send).performClick()
        // Rereads the parent row on each call, since the adapter may hold a new item after an
        // update.
        val parent = { rows(activity, R.id.topic_detail_rv)[parentAt] as Replies }
        await { parent().replies.any { it.body == "Count me in" } }

        // the thread screen of that reply lists it and sends a reply back to the topic screen
        val thread = Intent(app, ReviewReplyActivity::class.java).putExtra(Constants.INTENT_FROM_TOPIC, true)
                .putExtra(Constants.INTENT_REPLIES, parent()).putExtra(Constants.INTENT_TOPIC, parent().topic)
        val review = Robolectric.buildActivity(ReviewReplyActivity::class.java, thread).setup().get()
        await { rows(review, R.id.reply_list).any { it is Replies && it.body == "Count me in" } }
        review.findViewById<EditText>(R.id.review_reply_edit).setText("See you there")
        review.findViewById<View>(R.id.publish_reply_send).performClick()
        // The reply sent from the thread screen must also appear under the parent on the topic
        // screen, with no reload by the test.
        await { parent().replies.any { it.body == "See you there" } }
        assertTrue(rows(review, R.id.reply_list).any { it is Replies && it.body == "See you there" })

        // backspace after a mention and more words keeps them; the closed thread leaves the event bus
        val edit = review.findViewById<EditText>(R.id.review_reply_edit)
        edit.setText("Hi @Ben and all ")
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertTrue(edit.text.startsWith("Hi @Ben and all"))
        // once the server has ended the session, a pull it refuses stops the spinner
        Screens.expireSession()
        val spinner = review.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.activity_review_reply_refresh)
        Screens.pull(spinner)
        // The refused refresh must still clear isRefreshing, or the spinner would keep turning.
        await { !spinner.isRefreshing }
        Screens.close(review)
        assertFalse(Screens.subscribed(review))
    }

    @Test
    fun starReportAndCopyTheLinkOfAnotherUsersTopic() {
        login("13800000003", "user1234")
        val id = topicId("Night lights")
        val activity = open(id)
        // menuSetEvent set means the activity has received what it needs to fill the popup menu.
        await { activity.menuSetEvent != null }
        activity.toolbar.rightIcon.performClick()
        // For another user's topic, a plain user sees star and report, but not unstar, close or
        // delete.
        assertEquals(listOf(true, false, false, false, true), visible(activity, R.id.action_starred, R.id.action_unstarred,
                R.id.action_close, R.id.action_delete, R.id.action_report))

        menu(activity).performIdentifierAction(R.id.action_starred, 0)
        await { toast(R.string.star_success) }
        // After starring, star is hidden and unstar shown.
        assertEquals(listOf(false, true), visible(activity, R.id.action_starred, R.id.action_unstarred))
        menu(activity).performIdentifierAction(R.id.action_unstarred, 0)
        await { toast(R.string.unstar_success) }

        menu(activity).performIdentifierAction(R.id.action_report, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 is the second reason; the server log check below expects it to be sent as "ad".
        dialog.listView.performItemClick(dialog.listView, 1, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { toast(MorefunR.string.morefun_repost_success) }
        // The server writes each request to the file named by this system property, one per line,
        // and the JSON fields are matched as text.
        val log = Files.readAllLines(Path.of(System.getProperty("stand-in.log")))
        assertTrue(log.any { it.contains("\"reportable_id\":\"$id\"") && it.contains("\"reason\":\"ad\"") })

        activity.findViewById<View>(R.id.share_layout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_copy_link).performClick()
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied link is the share URL prefix followed by the topic id.
        assertEquals(NetworkController.getSharePostUrl() + id, clip.text.toString())
    }

    @Test
    fun aReplyIsReportedForAnotherReasonWithItsText() {
        login("13800000003", "user1234")
        // One user posts the reply and the other reports it, so the reporter is not its author.
        val reply = ok(PublishReplyRequest(topicId("Book swap")).addParams("body", "Buy my stuff at example.com"),
                PublishReplyResponse::class.java).id
        login("13800000004", "user5678")
        val intent = Intent(app, OtherReportActivity::class.java).putExtra(Constants.INTENT_REPORT_TYPE, Constants.REPLY_REPORT)
                .putExtra(Constants.INTENT_REPORT_ID, reply)
        val activity = Robolectric.buildActivity(OtherReportActivity::class.java, intent).setup().get()
        val commit = activity.findViewById<com.calmevel.moreviewtype.view.SoleToolbar>(com.calmevel.moreviewtype.R.id.toolbar).menu
        // The toolbar's first menu item sends the report. With the text empty it must show
        // morecore_input_null and keep the screen open.
        commit.performIdentifierAction(commit.getItem(0).itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(toast(com.calmevel.morecore.R.string.morecore_input_null))
        assertFalse(activity.isFinishing)
        activity.findViewById<EditText>(R.id.publish_report).setText("spam link")
        commit.performIdentifierAction(commit.getItem(0).itemId, 0)
        // With text, the report is sent and the screen finishes.
        await { activity.isFinishing }
        val log = Files.readAllLines(Path.of(System.getProperty("stand-in.log")))
        assertTrue(log.any { it.contains("\"reportable_id\":\"$reply\"") && it.contains("\"reason\":\"other\"") && it.contains("spam link") })
    }

    @Test
    fun aModeratorClosesReopensMovesAndDeletesATopic() {
        login("13800000004", "user5678")
        val id = newTopic("Garage sale")
        val other = newTopic("Old bikes")
        // Both topics belong to a plain user; the moderator signs in afterwards to act on them.
        login("13800000002", "mod12345")
        val activity = open(id)
        await { activity.menuSetEvent != null }
        // A moderator sees close, move and delete on an open topic, but not open.
        assertEquals(listOf(true, false, true, true), visible(activity, R.id.action_close, R.id.action_open, R.id.action_move, R.id.action_delete))

        menu(activity).performIdentifierAction(R.id.action_close, 0)
        // Closing the topic disables the reply editor; reopening enables it again.
        await { !activity.editText.isEnabled }
        assertEquals(listOf(false, true), visible(activity, R.id.action_close, R.id.action_open))
        menu(activity).performIdentifierAction(R.id.action_open, 0)
        await { activity.editText.isEnabled }

        menu(activity).performIdentifierAction(R.id.action_move, 0)
        val move = shadowOf(activity).nextStartedActivity
        assertEquals(TopicMoveActivity::class.java.name, move.component!!.className)
        val mover = Robolectric.buildActivity(TopicMoveActivity::class.java, move).setup().get()
        // Waits for at least three boards so the list has loaded before Help is looked up.
        await { rows(mover, R.id.move_board_list).size >= 3 }
        val help = rows(mover, R.id.move_board_list).indexOfFirst { (it as com.calmevel.morecore.model.Board).name == "Help" }
        row(mover, R.id.move_board_list, help).performClick()
        await { mover.isFinishing }
        // The server is asked directly, so the check shows the move was stored, not only shown.
        assertEquals("Help", ok(TopicDetailRequest("", id), TopicDetailResponse::class.java).board!!.name)

        val second = open(other)
        await { second.menuSetEvent != null }
        menu(second).performIdentifierAction(R.id.action_delete, 0)
        await { second.isFinishing }
        assertTrue(toast(MorefunR.string.morefun_delete_success))
        // executeSync is used without ok(), since the expected answer is a 404.
        val gone = RequestLogic.Builder().setRequest(TopicDetailRequest("", other)).build().executeSync(TopicDetailResponse::class.java)
        assertEquals(404, gone.respCode)
    }

    @Test
    fun aReplyIsDeletedByItsAuthorFromItsPopup() {
        login("13800000003", "user1234")
        val id = topicId("Lost cat near the park")
        // The reply is posted through the API first, so its id is known before the screen opens.
        val mine = ok(PublishReplyRequest(id).addParams("body", "Found her!"), PublishReplyResponse::class.java).id
        val activity = open(id)
        val at = rows(activity, R.id.topic_detail_rv).indexOfFirst { it is Replies && it.id == mine }
        // A tap on one's own reply opens a popup whose delete entry is visible to the author.
        row(activity, R.id.topic_detail_rv, at).performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.popupwindow_delete).visibility)
        popup.findViewById<View>(R.id.popupwindow_delete).performClick()
        // Waits until no row carries the deleted reply's id.
        await { rows(activity, R.id.topic_detail_rv).none { it is Replies && it.id == mine } }
    }
}
