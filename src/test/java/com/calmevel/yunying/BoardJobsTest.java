/*
 * Robolectric tests of the board flows: the Boards tab lists boards, a board opens with its topics
 * and its moderator screen, and an admin creates a board and deletes it with a long press. Network
 * answers arrive off the main thread, so the static helpers poll a condition while advancing the
 * main looper, gather every TextView's text under a view, build whichever activity was started
 * next, and find an attached list row by the Board held in its tag. setUp fills in the package
 * version and initialises MoreCore before each test; the helpers are package-visible.
 */
package com.calmevel.yunying;

import static com.calmevel.yunying.HomeAndTopicJobsTest.login;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import com.calmevel.moreviewtype.view.SoleToolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Board;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.model.UserListItem;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.BoardsRequest;
import com.calmevel.morecore.network.response.BoardsResponse;
import com.calmevel.yunying.function.manage.CreateBoardActivity;
import com.calmevel.yunying.ui.board.BoardContentActivity;
import com.calmevel.yunying.ui.board.BoardModeratorActivity;
import com.mellarix.library.MoreAdapter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Boards (jobs D1–D5) through the Boards tab and the board screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package info for the app gets a versionName, so later lookups of the app
        // version find "1.0" instead of nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        MoreCore.INSTANCE.init(app);
    }

    /** Runs the main loop while network answers arrive, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of the 200 rounds advances the looper clock by 50 ms, so delayed posts run, then
        // sleeps 50 ms of real time so background threads can deliver; the total is about 10 s.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Asserting the condition once more turns a timeout into a test failure instead of a
        // silent pass.
        assertTrue(condition.getAsBoolean());
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Depth-first: each TextView (EditText included, as it extends TextView) adds its text and
        // a newline, so contains() can match any label in the tree.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    static Activity next() {
        // Takes the oldest start not yet read; if nothing was started the intent is null and the
        // next line throws NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The activity class named by the intent is built with that same intent and taken
            // through setup, so the caller gets a resumed screen with the extras the app sent.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static View rowOf(RecyclerView rv, String boardName) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only rows currently attached as children are searched, which is why the create test
            // scrolls the new row into view first; rows are matched by the Board object kept as
            // the view's tag.
            Object tag = rv.getChildAt(i).getTag();
            if (tag instanceof Board && boardName.equals(((Board) tag).name)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + boardName);
    }

    @Test
    public void theBoardsTabOpensABoardWithItsTopicsAndModerators() throws Exception {
        login("13800000003", "user1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the work the home screen posts during setup run before the tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.boards).performClick();
        // The board list exists only after the tab is shown, hence the null check before counting
        // its three attached rows.
        waitFor(() -> home.findViewById(R.id.board_rv) != null && ((RecyclerView) home.findViewById(R.id.board_rv)).getChildCount() == 3);
        RecyclerView boards = home.findViewById(R.id.board_rv);
        String shown = texts(boards);
        for (String name : new String[]{"General", "Photography", "Help"}) assertTrue(shown, shown.contains(name));

        rowOf(boards, "General").performClick();
        Activity board = next();
        assertTrue(board instanceof BoardContentActivity);
        RecyclerView list = board.findViewById(R.id.rv);
        // More than one item is awaited because the board screen's first item is the board itself
        // (the home test reads it as a Board), so topics start after it.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        StringBuilder topics = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Items are read from the adapter's data, not from views, so topics scrolled off
            // screen count too; non-Topic items are skipped.
            Object item = ((MoreAdapter) list.getAdapter()).getData(i);
            if (item instanceof Topic) topics.append(((Topic) item).title).append('\n');
        }
        // One expected title must appear and another must not, so the list holds this board's
        // topics only.
        assertTrue(topics.toString(), topics.toString().contains("Spring garden day") && !topics.toString().contains("Night lights"));

        board.findViewById(R.id.web_master_layout).performClick();
        Activity moderators = next();
        assertTrue(moderators instanceof BoardModeratorActivity);
        shadowOf(Looper.getMainLooper()).idle();
        // The moderator's name may sit anywhere in the window, so the whole decor view's text is
        // searched.
        assertTrue(texts(moderators.getWindow().getDecorView()).contains("Ben"));
    }

    @Test
    public void anAdminCreatesABoardFromTheBoardsTabAndDeletesItWithALongPress() throws Exception {
        login("13800000001", "admin123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Roles load asynchronously after the home screen starts; the test waits for them before
        // using the toolbar's right button.
        waitFor(() -> GlobalController.INSTANCE.getUserRoles() != null);
        home.findViewById(R.id.boards).performClick();
        waitFor(() -> home.findViewById(R.id.board_rv) != null && ((RecyclerView) home.findViewById(R.id.board_rv)).getChildCount() == 3);
        home.getMyToolbar().findViewById(R.id.right_layout).performClick();
        // The cast fails at once if the toolbar button opened any other screen.
        CreateBoardActivity create = (CreateBoardActivity) next();
        RecyclerView rows = create.findViewById(R.id.create_board_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object row = rows.getChildAt(i).getTag();
            // The name row is found by comparing its UserListItem title with the board-name
            // string, not by position.
            if (row instanceof UserListItem && ((UserListItem) row).title.equals(create.getString(R.string.board_name)))
                rows.getChildAt(i).performClick();
        }
        Activity name = next();
        ((EditText) name.findViewById(R.id.create_board_text)).setText("Boats");
        ((SoleToolbar) name.findViewById(com.calmevel.moreviewtype.R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((SoleToolbar) create.findViewById(com.calmevel.moreviewtype.R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        RecyclerView boards = home.findViewById(R.id.board_rv);
        // Four items means the three existing boards plus the new one, and the create screen must
        // have finished.
        waitFor(() -> create.isFinishing() && boards.getAdapter().getItemCount() == 4);
        // The new board is the fourth item, position 3; scrolling attaches its row so rowOf can
        // find it.
        boards.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();

        rowOf(boards, "Boats").performLongClick();
        // The long press shows an AlertDialog whose delete_title view performs the deletion.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.delete_title).performClick();
        waitFor(() -> boards.getAdapter().getItemCount() == 3);
        // The server is asked directly, first page with up to 50 boards, so the check does not
        // rest on what the list shows.
        BoardsResponse left = new RequestLogic.Builder().setRequest(new BoardsRequest().addParams("page", "1")
                .addParams("per_page", "50")).build().executeSync(BoardsResponse.class);
        for (Board board : left.getBoards()) assertNotEquals("Boats", board.name);
    }
}
