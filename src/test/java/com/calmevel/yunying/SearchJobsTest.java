/*
 * Checks search from typed word to opened screen. Each test signs in, opens SearchActivity, sets
 * the search field, advances the main looper's clock 400 ms so time-based work queued by typing
 * can run, then polls until the topic or user page's list shows the expected rows. page and list
 * find both result pages as children of the SearchFragment tagged with its class name, which gives
 * the tests each page's RecyclerView and spinner. The first test also covers a word with no match
 * and a refused search; the second enters search from the home toolbar.
 */
package com.calmevel.yunying;

import static com.calmevel.yunying.HomeAndTopicJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calmevel.morecore.model.SearchTopic;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.yunying.function.search.SearchActivity;
import com.calmevel.yunying.function.search.SearchFragment;
import com.calmevel.yunying.function.search.SearchTopicFragment;
import com.calmevel.yunying.function.search.SearchUserFragment;
import com.calmevel.yunying.ui.home.TopicDetailActivity;
import com.calmevel.yunying.ui.me.MyProfileActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search (E1) through SearchActivity against the stand-in server that `mvn test` starts. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private static RecyclerView list(SearchActivity activity, Class<? extends Fragment> page) {
        // The RecyclerView with id search_list inside the page's view.
        return page(activity, page).getView().findViewById(R.id.search_list);
    }

    private static Fragment page(SearchActivity activity, Class<? extends Fragment> page) {
        // The SearchFragment is looked up by the tag equal to its class name; the pages are its
        // child fragments. A missing page fails the test.
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
        for (Fragment f : search.getChildFragmentManager().getFragments())
            if (page.isInstance(f)) return f;
        throw new AssertionError("no page " + page);
    }

    @Test
    public void typingAWordListsTopicsAndUsersThatLeadToTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed package's versionName is set to "1.0" before the search screen starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        HomeAndTopicJobsTest.login("13800000004", "user5678");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Both result lists are looked up once, and the same view objects are polled after each
        // new word.
        RecyclerView topics = list(activity, SearchTopicFragment.class);
        RecyclerView users = list(activity, SearchUserFragment.class);

        ((EditText) activity.findViewById(R.id.search_edit)).setText("fog");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        await(() -> HomeAndTopicJobsTest.rows(topics).size() == 1);
        SearchTopic fog = (SearchTopic) HomeAndTopicJobsTest.rows(topics).get(0);
        assertEquals("Morning fog on the river", fog.title);
        HomeAndTopicJobsTest.row(activity, topics, 0).performClick();
        // Clicking the topic row must start TopicDetailActivity with that topic's id.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(fog.id, detail.getStringExtra(Constants.INSTANCE.getINTENT_TOPIC_ID()));

        ((EditText) activity.findViewById(R.id.search_edit)).setText("Cle");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // "Cle" must narrow the user page to exactly one row.
        await(() -> HomeAndTopicJobsTest.rows(users).size() == 1);
        assertEquals("Cleo", ((User) HomeAndTopicJobsTest.rows(users).get(0)).username);
        HomeAndTopicJobsTest.row(activity, users, 0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());

        // a word nothing matches shows the empty page
        ((EditText) activity.findViewById(R.id.search_edit)).setText("zzzq");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The empty page is found two parents up from the user list. With no match it turns
        // visible and the list is set GONE.
        View empty = ((View) users.getParent().getParent()).findViewById(R.id.search_null_layout);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, users.getVisibility());

        // a search the server refuses stops both pages' spinners; the closed screen leaves the event bus
        Screens.expireSession();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("river");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Both pages are kept before the close so they can be checked after the activity is
        // destroyed.
        Fragment topicPage = page(activity, SearchTopicFragment.class);
        Fragment userPage = page(activity, SearchUserFragment.class);
        for (Fragment f : new Fragment[]{topicPage, userPage}) {
            SwipeRefreshLayout spinner = f.getView().findViewById(R.id.search_refresh);
            // Each page's spinner is polled on its own, since both pages must stop theirs even
            // though the search failed.
            await(() -> !spinner.isRefreshing());
        }
        Screens.close(activity);
        assertFalse(Screens.subscribed(topicPage));
        assertFalse(Screens.subscribed(userPage));
    }

    @Test
    public void theHomeToolbarOpensSearchWhereANewWordListsOnlyItsOwnUsers() throws Exception {
        Screens.signIn("13800000004", "user5678");
        HomeActivity home = Screens.home();
        // The search entry is the right_layout of the home shell's toolbar, visible on the home
        // tab.
        View entry = home.getMyToolbar().findViewById(com.calmevel.moreviewtype.R.id.right_layout);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // the other tabs set the shared toolbar their own way
        Screens.click(home, R.id.boards);
        await(() -> entry.getVisibility() != View.VISIBLE);
        Screens.click(home, R.id.home);
        await(() -> entry.getVisibility() == View.VISIBLE);
        // Clears earlier starts so Screens.next returns the search screen that the entry opens.
        shadowOf(Screens.app()).clearNextStartedActivities();
        entry.performClick();
        SearchActivity activity = (SearchActivity) Screens.open(Screens.next());

        RecyclerView users = list(activity, SearchUserFragment.class);
        // Two words are searched in turn, and each wait ends once that word's user is listed.
        for (String word : new String[]{"Ben", "Ada"}) {
            ((EditText) activity.findViewById(R.id.search_edit)).setText(word);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            await(() -> HomeAndTopicJobsTest.rows(users).stream().anyMatch(u -> word.equals(((User) u).username)));
        }
        // After "Ada", no "Ben" row may remain: a new word's results replace the previous ones
        // rather than adding to them.
        assertTrue(HomeAndTopicJobsTest.rows(users).stream().noneMatch(u -> "Ben".equals(((User) u).username)));
    }
}
