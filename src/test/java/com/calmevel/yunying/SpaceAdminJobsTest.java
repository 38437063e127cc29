/*
 * Drives space management end to end under Robolectric. Each test signs in and opens the
 * management list, or a screen reached from it, then acts through clicks, typing and dialogs. It
 * checks both the rows on screen and what a direct server request returns. setUp has to run before
 * every test, because it initialises MoreCore on the Robolectric application. The helpers manage,
 * openNext, banners and fillBanner chain the shared Screens utilities, while cell and row find
 * RecyclerView entries by title. Some tests undo their changes, deleting the banner or board they
 * created, so later tests see the seeded data.
 */
package com.calmevel.yunying;

import static com.calmevel.yunying.HomeAndTopicJobsTest.login;
import static com.calmevel.yunying.BoardJobsTest.next;
import static com.calmevel.yunying.BoardJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.widget.TextView;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.model.Board;
import com.calmevel.morecore.model.MyCell;
import com.calmevel.morecore.model.Statistics;
import com.calmevel.morecore.model.TodayStatistics;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.model.UserListItem;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.BoardsRequest;
import com.calmevel.morecore.network.request.DeleteTopicDetailRequest;
import com.calmevel.morecore.network.request.DeleteTopicRequest;
import com.calmevel.morecore.network.request.HubBoardModeratorsRequest;
import com.calmevel.morecore.network.request.HubCreateBoardRequest;
import com.calmevel.morecore.network.request.HubGetBannerRequest;
import com.calmevel.morecore.network.request.PublishTopicRequest;
import com.calmevel.morecore.network.request.RecoverTopicRequest;
import com.calmevel.morecore.network.request.SpaceStatisticsRequest;
import com.calmevel.morecore.network.request.TopicDetailRequest;
import com.calmevel.morecore.network.response.BannerResponse;
import com.calmevel.morecore.network.response.BoardModeratorsResponse;
import com.calmevel.morecore.network.response.BoardsResponse;
import com.calmevel.morecore.network.response.CreateBoardResponse;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.network.response.SpaceStatisticsResponse;
import com.calmevel.morecore.network.response.TopicDetailResponse;
import com.calmevel.morecore.utils.Constants;
import com.mellarix.library.MoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.calmevel.yunying.function.manage.CreateBoardActivity;
import com.calmevel.yunying.function.manage.CreateBoardPositionActivity;
import com.calmevel.yunying.function.manage.ManageSpaceActivity;
import com.calmevel.yunying.function.manage.MySpaceTrashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Space management (jobs H1–H5) through the Me tab and the management screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpaceAdminJobsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow package info gets a versionName before MoreCore.INSTANCE.init runs, so the
        // value is already in place when init starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        MoreCore.INSTANCE.init(app);
    }

    @Test
    public void anAdminOpensSpaceManagementFromTheMeTabAndSeesTheBannerCount() throws Exception {
        // Uses the login helper from HomeAndTopicJobsTest with the admin account. Unlike the other
        // tests here, it does not go through Screens.signIn.
        login("13800000001", "admin123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work queued during activity setup before the Me tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.my).performClick();
        String manage = home.getString(R.string.manage_space);
        // cell returns null until the Me list has bound a cell whose MyCell title equals the
        // manage_space string, so waitFor keeps polling until the list has loaded.
        waitFor(() -> cell(home.findViewById(R.id.fragment_my_rv), manage) != null);
        cell(home.findViewById(R.id.fragment_my_rv), manage).performClick();

        // next() from BoardJobsTest hands back the activity started by the click. The cast fails
        // if any other screen opened.
        ManageSpaceActivity screen = (ManageSpaceActivity) next();
        RecyclerView rows = screen.findViewById(R.id.manage_space_list);
        String banners = screen.getString(R.string.space_banner);
        // The wait covers both the row count and a non-empty banner rightInfo, so the assertions
        // below do not read a count that has not been filled in yet.
        waitFor(() -> rows.getAdapter().getItemCount() > 5 && !row(rows, banners).rightInfo.isEmpty());
        // The expected count of two matches the two banners the banner test sees on its list
        // before adding one.
        assertEquals("2", row(rows, banners).rightInfo);
        assertEquals("Riverside", row(rows, screen.getString(R.string.space_name)).rightInfo);
        Screens.close(screen);
        // Once the screen is closed, it must no longer be subscribed.
        assertFalse(Screens.subscribed(screen));
    }

    /** The next screen the app opens, as a device hands it over: its intent crosses a parcel, so extras arrive as copies. */
    private static Activity openNext() throws Exception {
        // The intent is written into a parcel and read back as a new Intent. setDataPosition(0)
        // rewinds the parcel before the read; without it, createFromParcel would start reading at
        // the end of the written data.
        Parcel parcel = Parcel.obtain();
        Screens.next().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Screens.open(Intent.CREATOR.createFromParcel(parcel));
    }

    /** Space management as the admin opens it, then the screen its row opens. */
    private static Activity manage(int row) throws Exception {
        // Always signs in as the admin first. The row argument is a string resource id, resolved
        // to the visible row title before clicking.
        Screens.signIn("13800000001", "admin123");
        Activity manage = Screens.open(ManageSpaceActivity.class);
        Screens.clickRow(manage, R.id.manage_space_list, manage.getString(row));
        return Screens.open(Screens.next());
    }

    private static BannerResponse banners() {
        // Asks the server directly for online home banners, so the counts can be checked
        // independently of what the list shows.
        return Screens.ok(new HubGetBannerRequest().addParams("status", "online").addParams("banner_type", "home"), BannerResponse.class);
    }

    /** The banner editor with a picked, cropped image, the title and the link typed. */
    private static void fillBanner(Activity editor, String title, String link) throws Exception {
        Screens.click(editor, R.id.banner_upload);
        // The upload click starts a picker for a result. Its intent is taken here, so the reply
        // below answers exactly that request.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        File picked = Screens.png(new File(editor.getCacheDir(), "boats.png"));
        // Returns RESULT_OK with one picked path under the "intent_img_list_select" extra.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("intent_img_list_select", new ArrayList<>(List.of(picked.getPath()))));
        // Handling the picked image starts a second activity for a result, which Screens.cropped
        // answers with the same file.
        Screens.cropped(editor, shadowOf(editor).getNextStartedActivityForResult().intent, picked);
        Screens.type(editor, R.id.banner_image_item_title, title);
        Screens.type(editor, R.id.banner_upload_url, link);
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void anAdminAddsEditsAndDeletesAHomeBanner() throws Exception {
        // External storage is reported as mounted before any screen opens, so the editor finds it
        // mounted during the image pick and crop.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity list = manage(R.string.space_banner);
        RecyclerView rows = list.findViewById(R.id.banner_list);
        // The list starts with the two seeded banners; the counts below are measured against this.
        Screens.await(() -> rows.getAdapter().getItemCount() == 2);
        // Submitting on the list screen opens the add editor.
        Screens.submit(list);
        Activity add = Screens.open(Screens.next());
        fillBanner(add, "Boat race", "boats on sunday");
        // The first link is not built from the share post URL, so saving is refused with the
        // banner_url_invalid toast and the editor stays open.
        Screens.submit(add);
        Screens.await(() -> Screens.toasted(R.string.banner_url_invalid));
        // A link starting with NetworkController's share post URL is accepted on the next submit.
        Screens.type(add, R.id.banner_upload_url, NetworkController.INSTANCE.getSharePostUrl() + "boats");
        Screens.submit(add);
        // The editor finishes only on a successful save. The row then appears and the server count
        // becomes 2 + 1 = 3.
        Screens.await(add::isFinishing);
        Screens.await(() -> Screens.row(rows, "Boat race") != null);
        assertEquals(3, banners().getBanners().size());

        // a long press offers edit and delete
        assertTrue(Screens.row(rows, "Boat race").performLongClick());
        // The long-press dialog's edit_title entry opens the editor prefilled with the banner's
        // current title, as the next assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_title).performClick();
        Activity edit = Screens.open(Screens.next());
        assertEquals("Boat race", ((TextView) edit.findViewById(R.id.banner_image_item_title)).getText().toString());
        Screens.type(edit, R.id.banner_image_item_title, "Boat race at noon");
        Screens.submit(edit);
        Screens.await(() -> Screens.row(rows, "Boat race at noon") != null);
        assertTrue(banners().getBanners().stream().anyMatch(b -> b.title.equals("Boat race at noon")));

        assertTrue(Screens.row(rows, "Boat race at noon").performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_title).performClick();
        // Deleting asks for confirmation; the positive button carries it out.
        Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> Screens.row(rows, "Boat race at noon") == null);
        // Back to two banners, the state the other tests expect.
        assertEquals(2, banners().getBanners().size());
        list.onBackPressed();
        Screens.close(list);
        assertFalse(Screens.subscribed(list));
    }

    @Test
    public void statisticsShowTodaysCountersAndOneCounterDayByDay() throws Exception {
        Activity counters = manage(R.string.space_statistics);
        RecyclerView rows = counters.findViewById(R.id.rv);
        // The list is expected to show four counter rows once loaded.
        Screens.await(() -> rows.getAdapter().getItemCount() == 4);
        // The first entry of the 7d statistics is taken as today's, the values the counter list
        // shows.
        Statistics today = Screens.ok(new SpaceStatisticsRequest().addParams("period", "7d"), SpaceStatisticsResponse.class).getStatistics().get(0);
        // The adapter's item at index 2 is expected to be the topics counter; the title check
        // below confirms it is the right row.
        TodayStatistics topics = (TodayStatistics) ((MoreAdapter) rows.getAdapter()).getData(2);
        assertEquals(counters.getString(R.string.statistics_topics), topics.getTitle());
        assertEquals(today.getData().getTopics_count(), (int) topics.getNum());

        Screens.clickRow(counters, R.id.rv, counters.getString(R.string.statistics_topics));
        Activity days = Screens.open(Screens.next());
        // The day-by-day screen repeats today's topics total and has 7 rows, one per day of the 7d
        // period.
        assertEquals(String.valueOf(today.getData().getTopics_count()), ((TextView) days.findViewById(R.id.item_total_num)).getText().toString());
        assertEquals(7, ((RecyclerView) days.findViewById(R.id.rv)).getAdapter().getItemCount());

        // a refresh that fails (the counters are for admins only) leaves no stale rows on the list
        Screens.signIn("13800000003", "user1234");
        SwipeRefreshLayout refresh = counters.findViewById(R.id.sr);
        Screens.pull(refresh);
        // After the failed refresh, the laid-out child count must equal the adapter's item count.
        Screens.await(() -> !refresh.isRefreshing() && rows.getChildCount() == rows.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void theTrashRestoresOneDeletedTopicAndPurgesAnother() throws Exception {
        Screens.signIn("13800000004", "user5678");
        // Topics are published in the first board the server lists.
        String board = Screens.ok(new BoardsRequest(), BoardsResponse.class).getBoards().get(0).id;
        // nine older ones first: the trash lists ten a page
        List<String> chairs = new ArrayList<>();
        // Each chair is published, then deleted at once, so it lands in the trash.
        for (int i = 0; i < 9; i++) {
            chairs.add(Screens.ok(new PublishTopicRequest(board).addParams("title", "Old chair " + i).addParams("body", "<p>Free.</p>"), TopicDetailResponse.class).getId());
            Screens.ok(new DeleteTopicRequest(chairs.get(i)), GeneralResponse.class);
        }
        List<String> ids = new ArrayList<>();
        for (String title : new String[]{"Spare tyre", "Garden hose"}) {
            String id = Screens.ok(new PublishTopicRequest(board).addParams("title", title).addParams("body", "<p>Free.</p>"), TopicDetailResponse.class).getId();
            Screens.ok(new DeleteTopicRequest(id), GeneralResponse.class);
            ids.add(id);
        }
        // Eleven topics are now in the trash, more than the ten on a page, so the list has a next
        // page to ask for.
        Activity trash = manage(R.string.space_trash);
        RecyclerView rows = trash.findViewById(R.id.rv);
        // Waits until at least one full page has loaded.
        Screens.await(() -> rows.getAdapter().getItemCount() >= 10);
        // the chairs past the first page are restored elsewhere before the list asks for them: the next page is empty
        List<Object> shown = ((MoreAdapter) rows.getAdapter()).getList();
        // Only chairs absent from the loaded page are recovered. Those on the page stay, so the
        // rows shown remain valid.
        for (String chair : chairs) {
            if (shown.stream().noneMatch(t -> t instanceof Topic && ((Topic) t).id.equals(chair))) {
                Screens.ok(new RecoverTopicRequest(chair), GeneralResponse.class);
            }
        }
        // Scrolling to the last loaded row starts the load of the next page. The wait ends once
        // loading stops, and the refresh layout must still be visible afterwards.
        rows.scrollToPosition(shown.size() - 1);
        Screens.await(() -> !((MySpaceTrashActivity) trash).isLoadMore());
        assertEquals(View.VISIBLE, trash.findViewById(R.id.sr).getVisibility());

        // Scrolls back to the top, so the rows long-pressed below are found from the start of the
        // list.
        rows.scrollToPosition(0);
        Screens.longPressRow(trash, R.id.rv, "Spare tyre");
        ShadowDialog.getLatestDialog().findViewById(R.id.recover).performClick();
        Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> Screens.row(trash.findViewById(R.id.rv), "Spare tyre") == null);
        // The recovered topic can be fetched again by its id.
        assertEquals("Spare tyre", Screens.ok(new TopicDetailRequest("", ids.get(0)), TopicDetailResponse.class).getTitle());

        Screens.longPressRow(trash, R.id.rv, "Garden hose");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> Screens.row(trash.findViewById(R.id.rv), "Garden hose") == null);
        // The request is built with RequestLogic directly, so the 404 response code of the purged
        // topic can be read.
        assertEquals(404, new RequestLogic.Builder().setRequest(new DeleteTopicDetailRequest(ids.get(1))).build()
                .executeSync(TopicDetailResponse.class).respCode);
    }

    @Test
    public void anAdminPicksAModeratorForABoardDropsHimAgainAndPlacesANewBoard() throws Exception {
        Screens.signIn("13800000001", "admin123");
        // Creates the board on the server first. cloneBoard gives the Board that the edit screen
        // receives as an extra.
        Board kayaks = Screens.ok(new HubCreateBoardRequest().addParams("name", "Kayaks"), CreateBoardResponse.class).cloneBoard();
        // the app is at home first (the first screen holds the app's one logout subscription)
        Screens.home();
        // Opens the board editor for an existing board, passing the board and the edit_board
        // toolbar title as extras.
        Activity edit = Screens.open(new Intent(Screens.app(), CreateBoardActivity.class)
                .putExtra(Constants.INSTANCE.getINTENT_BOARD(), kayaks)
                .putExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE(), Screens.app().getString(R.string.edit_board)));
        String moderators = edit.getString(R.string.board_user);
        // Ben is picked, and stays listed after a pull though the board has no moderators yet
        Screens.clickRow(edit, R.id.create_board_list, moderators);
        // openNext, so the board extra arrives as a parcel copy, as on a device.
        Activity pick = openNext();
        SwipeRefreshLayout refresh = pick.findViewById(R.id.refresh_layout);
        // Waits for the first load of the moderator list before submitting.
        Screens.await(() -> !refresh.isRefreshing());
        // Submitting on the moderator screen opens a user search; choosing a user there returns to
        // the moderator list.
        Screens.submit(pick);
        Activity at = openNext();
        Screens.type(at, R.id.search_edit, "Ben");
        Screens.clickRow(at, R.id.search_list, "Ben");
        Screens.await(() -> Screens.row(pick.findViewById(R.id.create_board_user_list), "Ben") != null);
        // A pull refreshes from the server, where the board still has no moderators, yet the
        // picked row must stay.
        Screens.pull(refresh);
        Screens.await(() -> !refresh.isRefreshing() && Screens.row(pick.findViewById(R.id.create_board_user_list), "Ben") != null);
        pick.onBackPressed();
        // Running the looper delivers the back navigation before the editor is used again.
        shadowOf(Looper.getMainLooper()).idle();
        // opened again, the list shows Ben
        Screens.clickRow(edit, R.id.create_board_list, moderators);
        Activity drop = openNext();
        SwipeRefreshLayout loading = drop.findViewById(R.id.refresh_layout);
        Screens.await(() -> !loading.isRefreshing());
        // On reopening, the moderator list view is visible.
        assertEquals(View.VISIBLE, drop.findViewById(R.id.create_board_user_list).getVisibility());
        // ...and once he is dropped again, saving the board makes no one moderator
        Screens.longPressRow(drop, R.id.create_board_user_list, "Ben");
        // Dropping a moderator asks for confirmation.
        Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> Screens.row(drop.findViewById(R.id.create_board_user_list), "Ben") == null);
        drop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.submit(edit);
        // The editor finishes after a successful save; the server then reports no moderators for
        // the board.
        Screens.await(edit::isFinishing);
        assertTrue(Screens.ok(new HubBoardModeratorsRequest(kayaks.id), BoardModeratorsResponse.class).getModerators().isEmpty());
        // (each moderators screen's subscription replaces the one before, so the last one is checked)
        for (Activity screen : new Activity[]{edit, drop}) {
            Screens.close(screen);
            assertFalse(Screens.subscribed(screen));
        }

        // the place of a new board is picked among the boards listed
        Activity place = Screens.open(new Intent(Screens.app(), CreateBoardPositionActivity.class)
                .putExtra(Constants.INSTANCE.getINTENT_BOARD_ADAPTER_POSITION(), 6).putExtra(Constants.INSTANCE.getINTENT_BOARD_POSITION(), 1));
        RecyclerView boards = place.findViewById(R.id.create_board_position_list);
        Screens.await(() -> Screens.row(boards, "Kayaks") != null);
        // The first child is the new_board entry, shown above the listed boards.
        assertTrue(Screens.shows(boards.getChildAt(0), place.getString(R.string.new_board)));
        // the other tests find the boards as seeded
        Screens.ok(new com.calmevel.morecore.network.request.HubDeleteBoardRequest(kayaks.id),
                com.calmevel.morecore.network.response.GeneralResponse.class);
    }

    /**
     * cell scrolls to each adapter position in turn and runs the looper, so that position's view
     * is bound. It then checks the MyCell tags of all current children. It returns null for a null
     * RecyclerView or when no title matches, which lets callers poll it inside waitFor.
     */
    static View cell(RecyclerView rv, String title) {
        if (rv == null) return null;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < rv.getChildCount(); c++) {
                Object tag = rv.getChildAt(c).getTag();
                if (tag instanceof MyCell && title.equals(((MyCell) tag).title)) return rv.getChildAt(c);
            }
        }
        return null;
    }

    /**
     * row reads the adapter data, not the views, so it finds items that are not laid out. It
     * throws an AssertionError when no UserListItem has the given title.
     */
    static UserListItem row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            Object item = ((com.mellarix.library.MoreAdapter) rv.getAdapter()).getData(i);
            if (item instanceof UserListItem && title.equals(((UserListItem) item).title)) return (UserListItem) item;
        }
        throw new AssertionError("no row " + title);
    }
}
