/*
 * Drives the content requests end to end against a running, seeded server: each test builds a
 * request, runs it synchronously through RequestLogic by way of ok, and checks the parsed
 * response. ok fails the test unless respCode is 0, so every helper call is also an assertion.
 * Tests that write content first call login, which stores the session in PreferencesStore so that
 * later requests in the same test act as that user. latest walks the paged feed until meta says no
 * more, and topic picks one of its topics by title. Titles, user names and counts asserted here
 * come from the server's seed data.
 */
package com.calmevel.morecore.network.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.model.Banner;
import com.calmevel.morecore.model.Board;
import com.calmevel.morecore.model.Notification;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.response.BannerResponse;
import com.calmevel.morecore.network.response.BaseResponse;
import com.calmevel.morecore.network.response.BoardsResponse;
import com.calmevel.morecore.network.response.NotificationResponse;
import com.calmevel.morecore.network.response.PublishReplyResponse;
import com.calmevel.morecore.network.response.STSResponse;
import com.calmevel.morecore.network.response.SearchTopicResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.network.response.TopicDetailResponse;
import com.calmevel.morecore.network.response.TopicsResponse;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.yunying.utils.STSUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Topics, replies, notifications, banners, search and the STS token through the app's request classes and
 * RequestLogic, against the stand-in server (stubs/server, seeded from seed.json) that `mvn test` starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest names no versionName; the login request sends the app version
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // Runs after the versionName patch, so the version is already in place for any request
        // built after init.
        MoreCore.INSTANCE.init(app);
    }

    /**
     * Executes the request on the calling thread and asserts a zero respCode. The assertion
     * message is the server's error code when respError is set, and empty otherwise, so a failure
     * names the server's reason.
     */
    private static <T extends BaseResponse> T ok(BaseRequest request, Class<T> cls) {
        T result = new RequestLogic.Builder().setRequest(request).build().executeSync(cls);
        assertEquals(result.respError == null ? "" : result.respError.code, 0, result.respCode);
        return result;
    }

    /** Signs in as LoginRegisterOperation does and keeps the session as startHome does. */
    private static SessionResponse login(String phone, String password) {
        // Country code and phone number go as separate params, and the pair must match a seeded
        // account or ok fails the test.
        BaseRequest request = new MobileLoginRequest().addParams("country_code", "86")
                .addParams("phone_number", phone).addParams("password", password);
        SessionResponse session = ok(request, SessionResponse.class);
        // Keeping the session makes the following requests in the same test run as this user, and
        // a second login replaces it.
        PreferencesStore.INSTANCE.setSession(session);
        return session;
    }

    /** All topics of the "latest" feed (NewFragment's request), page by page while meta says more. */
    private static List<Topic> latest() {
        List<Topic> all = new ArrayList<>();
        TopicsResponse page;
        // Pages are 1-based: the first request sends page=1, and n++ leaves the next number ready
        // for the following turn.
        int n = 1;
        do {
            page = ok(new TopicsRequest().addParams("type", "latest").addParams("page", String.valueOf(n++))
                    .addParams("per_page", "10"), TopicsResponse.class);
            assertTrue("a page holds at most 10", page.getTopics().size() <= 10);
            // Only the last page may be short: with 23 topics the pages hold 10, 10 and 3, and
            // more is true on the first two only.
            assertTrue("a page before the last is full", !page.getMeta().more || page.getTopics().size() == 10);
            all.addAll(page.getTopics());
        } while (page.getMeta().more);
        return all;
    }

    private static Topic topic(List<Topic> topics, String title) {
        // Returns the first topic in list order whose title matches exactly.
        for (Topic topic : topics) if (title.equals(topic.title)) return topic;
        // AssertionError makes a missing title fail the test the same way a failed assertion does.
        throw new AssertionError("no topic " + title);
    }

    @Test
    public void theLatestTopicsComeNewestFirstPageByPage() {
        List<Topic> all = latest();
        // More than 10 topics proves that the walk crossed at least one page boundary.
        assertTrue(all.size() > 10);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < all.size(); i++) {
            // HashSet.add returns false for an id already seen, which catches a topic repeated on
            // two pages.
            assertTrue("twice: " + all.get(i).title, ids.add(all.get(i).id));
            // ts is compared as a number, not as text, so "100" correctly ranks above "99.5",
            // which a string comparison would get wrong.
            if (i > 0) assertTrue(Double.parseDouble(all.get(i - 1).ts) >= Double.parseDouble(all.get(i).ts));
        }
        // topic throws for any seeded title that is missing from the feed.
        for (String title : new String[]{"Welcome to Riverside", "Night lights", "Spring garden day"}) topic(all, title);
    }

    @Test
    public void aPublishedTopicIsStoredAndLeadsTheLatestList() {
        login("13800000003", "user1234");
        Board general = null;
        // Boards come from a single page of up to 50. If none is named General, general stays null
        // and building the publish request throws NullPointerException.
        for (Board board : ok(new BoardsRequest().addParams("page", "1").addParams("per_page", "50"), BoardsResponse.class).getBoards())
            if (board.name.equals("General")) general = board;
        BaseRequest publish = new PublishTopicRequest(general.id).addParams("title", "Kayaks for rent")
                .addParams("body", "<p>Two kayaks at the boathouse.</p>");
        TopicDetailResponse published = ok(publish, TopicDetailResponse.class);

        // The newest topic must be the one just posted, so this holds only while nothing else
        // publishes between the two calls.
        Topic first = latest().get(0);
        assertEquals(published.getId(), first.id);
        assertEquals("Kayaks for rent", first.title);
        assertEquals("General", first.board.name);
    }

    @Test
    public void aReplyToATopicIsListedInItsAuthorsNotifications() {
        Topic welcome = topic(latest(), "Welcome to Riverside");
        login("13800000004", "user5678");
        // Replies as the second account; the asserts below expect the topic's author to be the
        // account signed in next.
        PublishReplyResponse reply = ok(new PublishReplyRequest(welcome.id).addParams("body", "Thanks, Ada!"), PublishReplyResponse.class);

        // Switching the stored session to the admin account makes the notification request return
        // that user's list.
        login("13800000001", "admin123");
        NotificationResponse notes = ok(new NotificationRequest().addParams("count", "30"), NotificationResponse.class);
        // Index 0 is read as the newest, so the server must return notifications newest first.
        Notification newest = notes.getNotifications().get(0);
        assertEquals("topic_replied", newest.kind);
        assertEquals("Dan", newest.notifier.username);
        assertEquals(welcome.id, newest.content.topic.id);
        assertEquals(reply.getId(), newest.content.reply.id);
        assertEquals("Thanks, Ada!", newest.content.reply.body);
    }

    @Test
    public void theRecommendedFeedsBannersLeadToSeededTopics() {
        BannerResponse result = ok(new BannerRequest("home").addParams("count", "10"), BannerResponse.class);
        List<Topic> topics = latest();
        List<String> titles = new ArrayList<>();
        for (Banner banner : result.getBanners()) {
            titles.add(banner.title);
            assertEquals("home", banner.banner_type);
            // orElseThrow fails the test when a banner's jumpable id matches no topic in the whole
            // latest feed.
            topics.stream().filter(t -> t.id.equals(banner.jumpable.id)).findFirst().orElseThrow();
        }
        // Order counts here: the two seeded banners must come back in exactly this order.
        assertEquals(List.of("Photo walk", "New here?"), titles);
        // With count 10, the two banners fit in one response, so meta reports no more.
        assertFalse(result.getMeta().more);
    }

    @Test
    public void aSearchFindsATopicByAWordOfItsTitle() {
        SearchTopicResponse found = ok(new SearchTopicRequest().addParams("value", "fog").addParams("page", "1")
                .addParams("per_page", "10"), SearchTopicResponse.class);
        // The word matches exactly one seeded title.
        assertEquals(1, found.getTopics().size());
        assertEquals("Morning fog on the river", found.getTopics().get(0).title);
        assertEquals("riverside", found.getTopics().get(0).space.identifier);
    }

    /**
     * A topic image as the publish screens upload it (STSUtils.uploadSyncMethod, the OSS SDK's PutObject with
     * the topic STS token), then fetched from the URL the topic body carries (SDCardUtil.buildUploadImageUrl).
     */
    @Test
    public void anImageUploadedThroughStsUtilsIsFetchedBack() throws Exception {
        // The upload needs a session, because the STS token is requested as this user.
        login("13800000003", "user1234");
        byte[] image = "GIF89a stand-in image".getBytes(StandardCharsets.UTF_8);
        // The nanoTime name keeps repeated runs from reusing or overwriting an earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".gif");
        Files.write(file.toPath(), image);
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        boolean[] failed = {false};
        STSUtils.uploadSyncMethod(STSUtils.OSS_TOPIC, file.getPath(), new STSUtils.STSListener() {
            @Override
            public void failure() {
                failed[0] = true;
            }
        });
        // The upload is synchronous, so the flag is final once the call returns.
        assertFalse(failed[0]);
        // The upload leaves the topic STS response cached in PreferencesStore, and the URL below
        // is built from it.
        STSResponse sts = PreferencesStore.INSTANCE.getTopicSTSResponse();
        assertFalse(StringUtils.INSTANCE.isExpired(sts.getExpiration()));
        assertEquals("riverside", sts.getOss_dir_name());
        // The URL comes from the token's fields and the local file path; the bytes read back must
        // equal the bytes written.
        try (InputStream in = new URL(SDCardUtil.INSTANCE.buildUploadImageUrl(sts, file.getPath())).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    @Test
    public void eachLinkOfATextBecomesOneAnchor() {
        assertEquals("<a href=\"http://example.com\">example.com</a> <a href=\"http://news.org\">news.org</a> "
                        + "<a href=\"http://example.com\">example.com</a>",
                StringUtils.INSTANCE.strToLink("example.com news.org example.com"));
    }
}
