/*
 * Drives whole publishing flows through the app's real screens with the helpers in Screens. Each
 * test signs in, opens the editor or the board-pick screen, types and clicks, then polls the main
 * looper with Screens.await until the app reacts. Results are checked on screen and also by asking
 * the server directly with synchronous requests (stored, latest), so a test passes only once the
 * server holds the topic. The tests share the signed-in token in PreferencesStore and the app's
 * queue of started activities, so a flow clears or drains that queue before it waits for its next
 * screen.
 */
package com.calmevel.yunying

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.request.BoardsRequest
import com.calmevel.morecore.network.request.PublishTopicRequest
import com.calmevel.morecore.network.request.SearchTopicRequest
import com.calmevel.morecore.network.request.TopicDetailRequest
import com.calmevel.morecore.network.request.TopicsRequest
import com.calmevel.morecore.network.response.BoardsResponse
import com.calmevel.morecore.network.response.SearchTopicResponse
import com.calmevel.morecore.network.response.TopicDetailResponse
import com.calmevel.morecore.network.response.TopicsResponse
import com.calmevel.morecore.store.db.TopicDatabase
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.richeditview.KoalaRichEditorView
import com.calmevel.yunying.function.publishtopic.PublishBoardContentActivity
import com.calmevel.yunying.function.publishtopic.PublishBoardContentFragment
import com.calmevel.yunying.function.publishtopic.TopicBoardSelectActivity
import com.calmevel.yunying.ui.home.TopicDetailActivity
import com.mellarix.library.MoreAdapter
import com.mellarix.pickphotoview.PickPhotoActivity
import android.support.v4.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Publishing (C1 new topic, C2 drafts, C3 edit) through the editor's screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PublishJobsTest {
    /**
     * The Robolectric application: the context for the intents built here, and the owner of the
     * cache dir and the started-activity queue.
     */
    private val app = Screens.app()

    /** The text field of the editor's paragraph at an index. */
    private fun cell(editor: KoalaRichEditorView, index: Int): EditText = edit(editor.getItem(index))!!

    /**
     * Depth-first search for the first EditText in a view tree. An EditText returns itself, a
     * ViewGroup returns the first result found among its children in order, and anything else
     * gives null. cell relies on this to reach the text field inside a paragraph item.
     */
    private fun edit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { edit(view.getChildAt(it)) }
        else -> null
    }

    /**
     * The type code of each editor item, in order. The flows below wait for 2 to appear after a
     * picture is picked and for 4 after a link is added.
     */
    private fun types(editor: KoalaRichEditorView) = editor.allViews.map { it.type }

    private fun title(publish: Activity) = (publish.findViewById<TextView>(R.id.fragment_board_publish_title)).text.toString()

    /** The editor's commit, once the title's check has reached the screen. */
    private fun commit(publish: Activity) {
        // Runs every task already queued on the main looper, so work posted while the title was
        // typed has finished before the commit click.
        shadowOf(Looper.getMainLooper()).idle()
        Screens.click(publish, R.id.toolbar_commit)
    }

    /** Picks a board and publishes from the board step. */
    private fun publishTo(board: String) {
        // The editor's commit starts the board-pick screen, which is taken from the
        // started-activity queue and built for real. clickRow waits until the named board's row
        // exists, and submit fires the toolbar menu's first item.
        val select = Screens.open(Screens.next()) as TopicBoardSelectActivity
        Screens.clickRow(select, R.id.more_recyclerView, board)
        Screens.submit(select)
    }

    /**
     * Reads a topic from the server by id, bypassing the screens, so assertions check what was
     * really saved. The first argument is passed empty.
     */
    private fun stored(id: String) = RequestLogic.Builder().setRequest(TopicDetailRequest("", id)).build()
            .executeSync(TopicDetailResponse::class.java)

    /**
     * The server's latest topics in the order it returns them. The first test expects a new topic
     * at index 0.
     */
    private fun latest() = RequestLogic.Builder().setRequest(TopicsRequest().addParams("type", "latest")).build()
            .executeSync(TopicsResponse::class.java).topics

    @Test
    fun aTopicWrittenFromTheTabBarIsPublishedToThePickedBoardAndOpens() {
        Screens.signIn("13800000003", "user1234")
        // The id of the first topic the server finds for "fog". Its share link becomes the link
        // card added to the new topic.
        val fog = RequestLogic.Builder().setRequest(SearchTopicRequest().addParams("value", "fog").addParams("page", "1"))
                .build().executeSync(SearchTopicResponse::class.java).topics!![0].id
        val home = Screens.home()
        Screens.click(home, R.id.publish_topic)
        val publish = Screens.open(Screens.next())
        val editor = publish.findViewById<KoalaRichEditorView>(R.id.rich_editor)
        Screens.type(publish, R.id.fragment_board_publish_title, "Pic")
        // A title that is too short is refused first: the commit must raise the input_text_less
        // toast before the longer title is typed.
        commit(publish)
        Screens.await { Screens.toasted(R.string.input_text_less) }
        Screens.type(publish, R.id.fragment_board_publish_title, "Picnic by the river")

        // Paragraph 0 gets "Plans" and becomes the heading; the appended newline then splits
        // "Bring bread" into paragraph 1.
        cell(editor, 0).run { requestFocus(); append("Plans") }
        Screens.click(publish, R.id.editor_h1)
        cell(editor, 0).append("\nBring bread")
        // In "Bring bread" (11 characters), selection 6..11 covers "bread", so only that word is
        // bolded, giving <p>Bring <b>bread</b></p>.
        cell(editor, 1).run { requestFocus(); setSelection(6, 11) }
        Screens.click(publish, R.id.editor_bold)
        // The cursor is moved to the end first so the newline splits after "bread", making
        // "Blankets" paragraph 2 with "Bring bread" left intact.
        cell(editor, 1).run { setSelection(length()); append("\nBlankets") }
        cell(editor, 2).requestFocus()
        Screens.click(publish, R.id.editor_list1)
        cell(editor, 2).append("\nSee you there")
        cell(editor, 3).requestFocus()
        // Paragraph 3, "See you there", gets list1 and then quote; the expected body holds it as a
        // plain blockquote with no list markup.
        Screens.click(publish, R.id.editor_list1)
        Screens.click(publish, R.id.editor_quote)

        // Drains every for-result start queued so far, so the await below can only match the
        // picker that the photo button launches.
        while (shadowOf(publish).nextStartedActivityForResult != null) continue
        Screens.click(publish, R.id.activity_publish_topic_select_photo)
        Screens.await { shadowOf(publish).peekNextStartedActivityForResult()?.intent?.component?.className == PickPhotoActivity::class.java.name }
        val picker = shadowOf(publish).nextStartedActivityForResult.intent
        val picked = Screens.png(File(app.cacheDir, "picnic.png"))
        // Answers the picker as it would itself: RESULT_OK with the PNG's path in the
        // intent_img_list_select list. The editor then adds an item of type 2.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("intent_img_list_select", arrayListOf(picked.path)))
        Screens.await { types(editor).contains(2) }

        // Empties the plain started-activity queue so Screens.next returns the link dialog and no
        // earlier screen.
        shadowOf(app).clearNextStartedActivities()
        Screens.click(publish, R.id.activity_publish_topic_select_link)
        val dialog = Screens.open(Screens.next())
        // The share-post URL plus the fog topic's id. The saved body must carry it as the card's
        // src attribute.
        val link = NetworkController.getSharePostUrl() + fog
        Screens.type(dialog, R.id.card_link_edit, link)
        Screens.click(dialog, R.id.card_link_btn)
        Screens.await { types(editor).contains(4) }

        commit(publish)
        publishTo("Photography")
        // The publish ends by starting the topic's detail screen. Its intent carries the new
        // topic's id, which is then read back from the server.
        val detail = Screens.next()
        val id = detail.getStringExtra(Constants.INTENT_TOPIC_ID)!!
        val topic = stored(id)
        assertEquals("Photography", topic.board!!.name)
        // Each fragment must appear in the saved HTML. For the picture only the src prefix is
        // checked.
        for (part in listOf("<h1>Plans</h1>", "<p>Bring <b>bread</b></p>", "<ol><li>Blankets</li></ol>",
                "<blockquote>See you there</blockquote>", "<img src=\"https://", "src=\"$link\"")) {
            assertTrue(part + " in " + topic.body, topic.body!!.contains(part))
        }
        assertEquals(id, latest()!![0].id)
        val shown = Screens.open(detail)
        // The detail screen counts as shown once its adapter holds more than two rows.
        Screens.await { (shown.findViewById<android.support.v7.widget.RecyclerView>(R.id.topic_detail_rv).adapter as MoreAdapter).itemCount > 2 }
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    fun draftsAreSavedOnLeavingListedReopenedAndPublishedOrDeleted() {
        Screens.signIn("13800000004", "user5678")
        // The General board, found by name in the server's board list. Only the third draft is
        // opened with its id.
        val general = RequestLogic.Builder().setRequest(BoardsRequest()).build().executeSync(BoardsResponse::class.java).boards!!
                .first { it.name == "General" }
        for (title in listOf("Bike repair corner", "Winter coats", "Lost umbrella")) {
            // the last one is written from a board's page
            val publish = Screens.open(Intent(app, PublishBoardContentActivity::class.java).putExtra(Constants.INTENT_BOARD_ID,
                    if (title == "Lost umbrella") general.id else null))
            Screens.type(publish, R.id.fragment_board_publish_title, title)
            // the user taps the paragraph and writes; the host window reports it as the focus
            cell(publish.findViewById(R.id.rich_editor), 0).run { requestFocus(); shadowOf(publish).setCurrentFocus(this); append("Ideas welcome.") }
            // Back on an editor with content asks for confirmation; the positive answer keeps a
            // draft and finishes the screen. The later counts of 2, 1 and 0 follow from these
            // three drafts.
            publish.onBackPressed()
            Screens.answerDialog(DialogInterface.BUTTON_POSITIVE)
            Screens.await { publish.isFinishing }
        }
        val home = Screens.home()
        Screens.click(home, R.id.my)
        Screens.clickRow(home, R.id.fragment_my_rv, app.getString(R.string.drafts))
        val drafts = Screens.open(Screens.next())
        // Waiting for one known row confirms the list has loaded before another row is clicked.
        Screens.await { Screens.row(drafts.findViewById(R.id.draft_list), "Winter coats") != null }
        Screens.clickRow(drafts, R.id.draft_list, "Bike repair corner")
        val reopened = Screens.open(Screens.next())
        // A reopened draft restores its title into the editor.
        assertEquals("Bike repair corner", title(reopened))
        commit(reopened)
        publishTo("Help")
        // Publishing a draft removes it: three drafts become two, and the server lists the topic
        // under the board picked at the board step.
        Screens.await { TopicDatabase.getAllDraft().size == 2 }
        assertEquals("Help", latest()!!.first { it.title == "Bike repair corner" }.board.name)

        // a draft of a new topic that has its board is published as a new topic, from its board
        Screens.clickRow(drafts, R.id.draft_list, "Lost umbrella")
        val umbrella = Screens.open(Screens.next())
        commit(umbrella)
        publishTo("General")
        Screens.await { TopicDatabase.getAllDraft().size == 1 }
        assertEquals("General", latest()!!.first { it.title == "Lost umbrella" }.board.name)

        // The published draft's row must leave the list before the long-press, so that press finds
        // the remaining row.
        Screens.await { Screens.row(drafts.findViewById(R.id.draft_list), "Lost umbrella") == null }
        Screens.longPressRow(drafts, R.id.draft_list, "Winter coats")
        Screens.answerDialog(DialogInterface.BUTTON_POSITIVE)
        // A long-press and a positive answer delete the last draft, leaving the database with
        // none.
        Screens.await { TopicDatabase.getAllDraft().isEmpty() }
        Screens.close(drafts)
        // After close runs pause, stop and destroy, no event-bus subscription other than the
        // shared logout one may still point at the drafts screen.
        assertFalse(Screens.subscribed(drafts))
    }

    @Test
    fun aTopicIsEditedFromItsMenuAndItsPageShowsTheChange() {
        Screens.signIn("13800000002", "mod12345")
        val link = NetworkController.getSharePostUrl() + "market"
        // A link card in the HTML form the editor reads back. The edit must turn it into a type-4
        // item and keep its src when the topic is saved again.
        val card = "<a href=\"$link\"><div class=\"msp-card link-card\" src=\"$link\"><div class=\"card-main\"><div class=\"card-title\">Market</div>" +
                "<div class=\"card-intro\">Saturday</div><div class=\"card-extra-info\"><span>Riverside</span></div></div>" +
                "<div class=\"card-thumbnail\"><img src=\"$link.png\"></div></div></a>"
        val general = RequestLogic.Builder().setRequest(BoardsRequest()).build().executeSync(BoardsResponse::class.java).boards!!
                .first { it.name == "General" }
        // The topic is created through the API rather than the screens, so this test exercises
        // only the edit path.
        val id = RequestLogic.Builder().setRequest(PublishTopicRequest(general.id).addParams("title", "Lost keys")
                .addParams("body", "<p>Found by the bench.</p>$card")).build().executeSync(TopicDetailResponse::class.java).id!!
        Screens.home()
        val page = Screens.open(Intent(app, TopicDetailActivity::class.java).putExtra(Constants.INTENT_TOPIC_ID, id)) as TopicDetailActivity
        // menuSetEvent becomes non-null once the page has prepared its menu; popupToolbarMenu is
        // used only after that.
        Screens.await { page.menuSetEvent != null }
        page.popupToolbarMenu!!.menu.performIdentifierAction(R.id.action_edit, 0)

        val publish = Screens.open(Screens.next())
        val editor = publish.findViewById<KoalaRichEditorView>(R.id.rich_editor)
        assertEquals("Lost keys", title(publish))
        // The editor shows the first paragraph's text without its <p> tags.
        assertEquals("Found by the bench.", cell(editor, 0).text.toString())
        assertTrue(types(editor).contains(4))
        Screens.type(publish, R.id.fragment_board_publish_title, "Lost keys claimed")
        cell(editor, 0).setText("Dan has them.")
        commit(publish)
        // Committing an edit finishes the editor directly, with no board-pick step.
        Screens.await { publish.isFinishing }
        val rows = page.findViewById<android.support.v7.widget.RecyclerView>(R.id.topic_detail_rv).adapter as MoreAdapter
        // The detail page, still open, must reload its rows to show the new title.
        Screens.await { rows.list.any { it is TopicDetailResponse && it.title == "Lost keys claimed" } }
        val body = stored(id).body!!
        assertTrue(body, body.contains("<p>Dan has them.</p>") && body.contains("src=\"$link\""))
    }

    @Test
    fun theEditorKeepsOneEditorPageWhenRecreatedAndLeavesTheEventBusWhenClosed() {
        Screens.signIn("13800000004", "user5678")
        // setup followed by recreate restores the activity after a configuration change. Exactly
        // one editor fragment must exist afterwards, not a restored one plus a fresh one.
        val controller = Robolectric.buildActivity(PublishBoardContentActivity::class.java).setup()
        controller.recreate()
        val pages = controller.get().supportFragmentManager.fragments.filterIsInstance<PublishBoardContentFragment>()
        assertEquals(1, pages.size)
        Screens.close(controller.get())
        // The fragment found before the close must hold no event-bus subscription once its
        // activity is destroyed.
        assertFalse(Screens.subscribed(pages[0]))
    }

    @Test
    fun theBoardStepRefusesATopicWithoutBoardOrWithAFailedUploadAndStopsItsSpinnerOnAnError() {
        Screens.signIn("13800000003", "user1234")
        // The topic is handed to the board step directly, with the path of a photo file that is
        // never written.
        val topic = TopicDetailResponse().apply { title = "Lost gloves"; body = "<p>Blue ones.</p>" }
        val intent = Intent(app, TopicBoardSelectActivity::class.java).putExtra(Constants.INTENT_PUBLISH_DATA, topic)
                .putExtra(Constants.INTENT_PUBLISH_IMAGE, arrayListOf(File(app.cacheDir, "deleted-photo.jpg").path))
        // the boards are refused once the server has ended the session: the spinner stops, and a commit asks for a board
        Screens.expireSession()
        // The board request fails under the ended session. The spinner must stop, and a submit
        // with no board picked shows board_empty.
        val failed = Robolectric.buildActivity(TopicBoardSelectActivity::class.java, intent).setup().get()
        Screens.await { !failed.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing }
        Screens.submit(failed)
        Screens.await { Screens.toasted(R.string.board_empty) }
        // signed in again, the picked photo is gone by the time it is uploaded: nothing is published
        PreferencesStore.clearSession()
        Screens.signIn("13800000003", "user1234")
        val select = Robolectric.buildActivity(TopicBoardSelectActivity::class.java, intent).setup().get()
        Screens.clickRow(select, R.id.more_recyclerView, "General")
        Screens.submit(select)
        // A failure that shows nothing has no state to await, so the looper runs for a fixed time
        // (100 rounds, at least 2 s of sleeps). The screen must stay open and the topic must not
        // reach the server.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertFalse(select.isFinishing)
        assertTrue(latest()!!.none { it.title == "Lost gloves" })
    }
}
