/*
 * Robolectric tests of the home screen: banners and both topic feeds, banner clicks opening a
 * topic or a board, the unread dot, tab switching, refresh after the session ends, and a push
 * notification that opens a topic in its space. Static helpers are shared with other test classes:
 * await polls by sleeping and idling the main looper, login signs in with a synchronous request
 * and stores the session, rows reads an adapter's items and row forces a full layout so a row's
 * view exists. The tests depend on server data such as the space "riverside", two named banners
 * and a topic found by searching "garden".
 */
package com.calmevel.yunying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.network.request.SearchTopicRequest;
import com.calmevel.morecore.network.request.SpaceInfoRequest;
import com.calmevel.morecore.network.response.SearchTopicResponse;
import com.calmevel.morecore.network.response.SpaceResponse;
import com.calmevel.morecore.network.response.TopicDetailResponse;
import com.calmevel.yunying.ui.home.TopicDetailActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.NotifyComeEvent;
import com.calmevel.morecore.model.Banner;
import com.calmevel.morecore.model.Board;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.MobileLoginRequest;
import com.calmevel.morecore.network.response.BannerResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.yunying.ui.board.BoardContentActivity;
import com.calmevel.yunying.ui.board.BoardFragment;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.yunying.ui.home.HomeFragment;
import com.mellarix.library.MoreAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home and topic jobs (B) through the app's screens against the stand-in server that `mvn test` starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndTopicJobsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest names no versionName; requests send the app version
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of a 20 ms sleep, about 6 s; idle() runs only tasks already due and
        // does not advance the clock, unlike waitFor's idleFor.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** Signs in as the login screen does and keeps the session. */
    public static SessionResponse login(String phone, String password) {
        // Country code 86 is sent with the phone and password; executeSync blocks until the answer
        // arrives.
        SessionResponse session = new RequestLogic.Builder().setRequest(new MobileLoginRequest()
                .addParams("country_code", "86").addParams("phone_number", phone).addParams("password", password))
                .build().executeSync(SessionResponse.class);
        // A non-zero respCode stops the test here rather than later as an empty or signed-out
        // screen.
        assertEquals(0, session.respCode);
        // The session is kept in PreferencesStore, the store the logout test reads the token back
        // from.
        PreferencesStore.INSTANCE.setSession(session);
        return session;
    }

    /** The rows of the list shown in a view. */
    static List<Object> rows(View list) {
        // The cast assumes a MoreAdapter; items come from the adapter's data, so rows not laid out
        // are included.
        MoreAdapter adapter = (MoreAdapter) ((RecyclerView) list).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) rows.add(adapter.getData(i));
        return rows;
    }

    /** The view of a list row, laid out as on a 1080x1920 screen. */
    static View row(Activity activity, RecyclerView list, int position) {
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay out a window by itself; without this measure and layout, the
        // list has no view holders and the lookup below finds nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // A position outside the laid-out 1920-pixel height has no holder, and this line then
        // throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeShowsBannersAndRecommendedAndLatestTopicsAndSwitchesTabs() throws Exception {
        login("13800000003", "user1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View recommend = home.findViewById(R.id.rv_recommend);
        View latest = home.findViewById(R.id.rv_new);
        // More than one recommended row is needed because row 0 is the BannerResponse and topics
        // begin at row 1.
        await(() -> rows(recommend).size() > 1 && rows(latest).size() > 0);
        // the space is stored for the feeds and the roles are fetched
        await(() -> GlobalController.INSTANCE.getUserRoles() != null);
        assertEquals("riverside", GlobalController.INSTANCE.getCurrentSpace().identifier);

        List<Object> shown = rows(recommend);
        List<String> banners = new ArrayList<>();
        for (Banner banner : ((BannerResponse) shown.get(0)).getBanners()) banners.add(banner.title);
        // Order matters: the banners must come in exactly this sequence.
        assertEquals(List.of("Photo walk", "New here?"), banners);
        assertTrue(shown.get(1) instanceof Topic);

        // a banner opens its target by action: a topic, or a board
        Banner first = ((BannerResponse) shown.get(0)).getBanners().get(0);
        // The banner row holds its own RecyclerView; the first page's view is the one clicked.
        View page = ((RecyclerView) row(home, (RecyclerView) recommend, 0).findViewById(R.id.banner_item_banner))
                .findViewHolderForAdapterPosition(0).itemView;
        // Clears earlier starts so the next intent read is the one this click produced.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        page.performClick();
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The target is checked by resolving the intent through the package manager, so it holds
        // whether the intent names the class or only matches it.
        assertEquals(TopicDetailActivity.class.getName(), home.getPackageManager().resolveActivity(topic, 0).activityInfo.name);
        assertEquals(first.jumpable.id, topic.getStringExtra(Constants.INSTANCE.getINTENT_TOPIC_ID()));
        // The test relies on the click reading this same Banner object: changing its type to
        // "Board" and its id to the first topic's board makes the second click take the board
        // path.
        first.jumpable.type = "Board";
        first.jumpable.id = ((Topic) shown.get(1)).board.id;
        page.performClick();
        Intent board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BoardContentActivity.class.getName(), home.getPackageManager().resolveActivity(board, 0).activityInfo.name);
        BoardContentActivity boardScreen = Robolectric.buildActivity(BoardContentActivity.class, board).setup().get();
        await(() -> rows(boardScreen.findViewById(R.id.rv)).size() > 0);
        // The board screen's first row is the Board, and its name must match the topic's board.
        assertEquals(((Topic) shown.get(1)).board.name, ((Board) rows(boardScreen.findViewById(R.id.rv)).get(0)).name);
        assertTrue(rows(latest).get(0) instanceof Topic);

        // the unread dot, then the boards tab
        EventBus.getDefault().post(new NotifyComeEvent(false));
        shadowOf(Looper.getMainLooper()).idle();
        // After the event is idled through, the unread dot must be visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_noti_tag).getVisibility());
        home.findViewById(R.id.boards).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof BoardFragment);
        // Switching tabs hides the home fragment, found by its class name as tag, instead of
        // removing it.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).isHidden());

        // once the server has ended the session, a refresh it refuses stops each list's spinner
        Screens.expireSession();
        for (android.support.v4.widget.SwipeRefreshLayout list : new android.support.v4.widget.SwipeRefreshLayout[]{
                home.findViewById(R.id.sr_recommend), home.findViewById(R.id.sr_new), boardScreen.findViewById(R.id.sr)}) {
            Screens.pull(list);
            // Each pull must end with the spinner stopped; await fails the test if any list keeps
            // refreshing.
            await(() -> !list.isRefreshing());
        }
        // closed screens leave the event bus
        Screens.close(boardScreen);
        Screens.close(home);
        // After close, neither screen may still be subscribed to the event bus.
        assertFalse(Screens.subscribed(boardScreen));
        assertFalse(Screens.subscribed(home));
    }

    @Test
    public void aPushedTopicOpensInItsOwnSpace() throws Exception {
        login("13800000003", "user1234");
        // The current space is filled from the server before the push arrives, and the test later
        // checks the space the topic opened in.
        GlobalController.INSTANCE.setCurrentSpace(new RequestLogic.Builder().setRequest(new SpaceInfoRequest()).build()
                .executeSync(SpaceResponse.class).cloneSpace());
        SearchTopicResponse found = new RequestLogic.Builder().setRequest(new SearchTopicRequest().addParams("value", "garden")
                .addParams("page", "1").addParams("per_page", "10")).build().executeSync(SearchTopicResponse.class);
        String topicId = found.getTopics().get(0).id;
        // The push payload is a JSON string under the "com.avos.avoscloud.Data" extra; its extras
        // carry the type topic, the space identifier and the topic id found above.
        Intent push = new Intent(MyPushReceiver.ACTION_PUSH).putExtra("com.avos.avoscloud.Data", "{\"alert\":\"Come along\","
                + "\"title\":\"Garden day\",\"extras\":{\"type\":\"topic\",\"space_identifier\":\"riverside\",\"topic_id\":\"" + topicId + "\"}}");
        Application app = RuntimeEnvironment.getApplication();
        new MyPushReceiver().onReceive(app, push);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last notification in the list is taken as the one this push posted.
        Notification notification = shown.get(shown.size() - 1);
        assertEquals("Garden day", shadowOf(notification).getContentTitle());
        // The intent saved in the PendingIntent is built into the detail screen directly, as
        // tapping the notification would deliver it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        // More than three rows are awaited; row 0 is the TopicDetailResponse checked below.
        await(() -> rows(detail.findViewById(R.id.topic_detail_rv)).size() > 3);
        Space entered = GlobalController.INSTANCE.getCurrentSpace();
        assertEquals("riverside", entered.identifier);
        // The entered flag shows the detail screen switched into the push's space, not only stored
        // it.
        assertTrue(entered.entered);
        assertEquals(topicId, ((TopicDetailResponse) rows(detail.findViewById(R.id.topic_detail_rv)).get(0)).getId());
    }
}
