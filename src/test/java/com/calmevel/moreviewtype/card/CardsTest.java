/*
 * Exercises the app's RecyclerView cards under Robolectric. Each test builds model items, binds
 * them through a MoreAdapter with one registered card, lays the list out and reads the row views
 * by id. Helpers build users, spaces, replies, notifications and letters with fixed fields. rebind
 * gives the same row view another item, so a test can check that a card clears state left by an
 * earlier bind. setUp initialises MoreCore and MoreViewType before any card is shown, and the
 * image tests seed Fresco's disk cache directly.
 */
package com.calmevel.moreviewtype.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Conversation;
import com.calmevel.morecore.model.ConversationMessage;
import com.calmevel.morecore.model.EmptyState;
import com.calmevel.morecore.model.JoinSpace;
import com.calmevel.morecore.model.MetaData;
import com.calmevel.morecore.model.Notification;
import com.calmevel.morecore.model.NotificationContent;
import com.calmevel.morecore.model.Replies;
import com.calmevel.morecore.model.ReplyAttachment;
import com.calmevel.morecore.model.SettingItem;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.network.response.AvatarResponse;
import com.calmevel.morecore.network.response.NotificationResponse;
import com.calmevel.morecore.network.response.TopicDetailResponse;
import com.calmevel.morecore.store.db.ConversationDatabase;
import com.calmevel.morecore.store.db.helper.DBOperate;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.moreviewtype.MoreViewType;
import com.calmevel.moreviewtype.R;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.soloader.SoLoader;
import com.mellarix.library.MoreAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Model items bound through MoreAdapter by the cards, and what their rows show.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Host activity created in setUp; rows inflate against it, and the click tests read the
     * intents it started.
     */
    private Activity activity;

    /**
     * Do-nothing listener for cards whose constructors take click handlers that these tests never
     * fire.
     */
    private static final View.OnClickListener NONE = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Before
    public void setUp() {
        // Fresco's native loader has no library directory under Robolectric.
        SoLoader.setInTestMode();
        // Both singletons are initialised with the test application before any card binds.
        MoreCore.INSTANCE.init(RuntimeEnvironment.getApplication());
        MoreViewType.INSTANCE.init(RuntimeEnvironment.getApplication());
        // A fresh activity for each test, so intents started by an earlier test are not read by
        // the next one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers only the given card, so every item passed must be of the type that card binds.
     * Returns the laid-out list, so getChildAt(i) is the row of item i.
     */
    private RecyclerView show(com.mellarix.library.MoreViewType<?> card, Object... items) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        MoreAdapter adapter = new MoreAdapter().register(card).attachTo(rv);
        adapter.loadData(Arrays.asList(items));
        layOut(rv);
        return rv;
    }

    /**
     * A 320x4000 exact size lets every row of these short lists be laid out at once, so child
     * indexes match item positions.
     */
    private static void layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 4000);
    }

    /** Binds item into the row at position again, as a reused row is given another item. */
    private static View rebind(RecyclerView rv, int position, Object item) {
        // The row is captured before replacing, so the identity check below proves the same view
        // was bound again and not a new one created.
        View row = rv.getChildAt(position);
        // With no item animator, RecyclerView binds a changed item into the existing holder
        // instead of a separate one for a change animation.
        rv.setItemAnimator(null);
        ((MoreAdapter) rv.getAdapter()).replaceData(position, item);
        // A new measure and layout pass is needed for the replaced item to be bound.
        layOut(rv);
        // Fails the test if another view took the row's place, since the reuse case would then go
        // untested.
        assertSame(row, rv.getChildAt(position));
        return row;
    }

    /**
     * The id must name a TextView in the row; a missing id ends in a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static User user(String name) {
        User user = new User();
        user.id = "u-" + name;
        user.username = name;
        user.avatar = new AvatarResponse();
        user.avatar.setUrl("http://localhost/" + name + ".png");
        return user;
    }

    /**
     * Space named riverside with a fixed icon URL; only join_mode differs between calls, and it is
     * the field the privacy-icon test varies.
     */
    private static Space space(String joinMode) {
        Space space = new Space();
        space.name = "riverside";
        space.icon.setUrl("http://localhost/riverside.png");
        space.join_mode = joinMode;
        return space;
    }

    /**
     * Reply by eve with a 300x200 image attachment at imageUrl; an empty body makes an image-only
     * reply.
     */
    private static Replies reply(String body, String imageUrl) {
        Replies reply = new Replies();
        reply.body = body;
        reply.ts = "1500000000";
        reply.user = user("eve");
        reply.attachment = new ReplyAttachment();
        reply.attachment.type = "image";
        reply.attachment.url = imageUrl;
        reply.attachment.meta = new MetaData("300", "200");
        return reply;
    }

    /**
     * Wraps one notification of the given kind in a MergeNotification, the item type
     * InformViewType binds in these tests. Its content has a topic with id "t-" plus the kind and
     * title Trip, and one reply.
     */
    private static NotificationResponse.MergeNotification notification(String kind) {
        Notification notification = new Notification();
        notification.id = "n-" + kind;
        notification.kind = kind;
        notification.ts = "1500000000";
        notification.notifier = user("bob");
        notification.content = new NotificationContent();
        notification.content.topic = new Topic();
        notification.content.topic.id = "t-" + kind;
        notification.content.topic.title = "Trip";
        notification.content.reply = new Replies();
        notification.content.reply.body = "nice";
        // The same reply object serves as reply, parent reply and child reply, so whichever one a
        // kind reads has a body.
        notification.content.parent_reply = notification.content.reply;
        notification.content.child_reply = notification.content.reply;
        // MergeNotification is an inner class, so it needs an enclosing NotificationResponse
        // instance.
        NotificationResponse.MergeNotification merged = new NotificationResponse().new MergeNotification();
        merged.getMergeList().add(notification);
        return merged;
    }

    /**
     * A message on channel Dann from ann with the given media_type and no text or media fields
     * set.
     */
    private static ConversationMessage letter(String mediaType) {
        ConversationMessage letter = new ConversationMessage();
        letter.channel = "Dann";
        letter.sender = user("ann");
        letter.media_type = mediaType;
        return letter;
    }

    /** Puts an image for url into Fresco's disk cache, as a finished download does. */
    private static void cache(String url) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG is encoded and stored under the same encoded cache key that an ImageRequest
        // for url gets, so a later bind finds the image as already fetched.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ImagePipelineFactory.getInstance().getMainFileCache().insert(
                DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build(), null),
                WriterCallbacks.from(png.toByteArray()));
    }

    @Test
    public void aTopicRowShowsItsTitleAuthorAndReplyAndViewCounts() {
        Topic topic = new Topic();
        topic.id = "t1";
        topic.title = "Hello";
        topic.excerpt = "first lines";
        topic.replies_count = "12";
        topic.views_count = "345";
        topic.ts = "1500000000";
        topic.user = user("ann");
        topic.board.name = "news";

        // The topic has no thumbnail field set, so its row must hide the thumbnail view.
        View row = show(new TopicViewType(), topic).getChildAt(0);

        assertEquals("Hello", text(row, R.id.topic_item_title));
        assertEquals("first lines", text(row, R.id.topic_item_desc));
        assertEquals("ann", text(row, R.id.topic_user_name));
        assertEquals("12", text(row, R.id.topic_comment));
        assertEquals("345", text(row, R.id.topic_views));
        assertEquals(View.GONE, row.findViewById(R.id.topic_item_thumb_image).getVisibility());
        // The bound topic is kept as the row's tag.
        assertSame(topic, row.getTag());
    }

    @Test
    public void aSentMessageRowShowsItsTextAndOffersResendOnlyWhenSendingFailed() {
        ConversationMessage failed = new ConversationMessage();
        failed.media_type = "text";
        failed.text = "hi";
        failed.failed = true;
        ConversationMessage sent = new ConversationMessage();
        sent.media_type = "text";
        sent.text = "there";
        View.OnClickListener none = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // The failed message is first, then the sent one, so row 0 must offer resend and row 1
        // must not.
        RecyclerView rv = show(new MessageOutViewType(none, none), failed, sent);

        assertEquals("hi", text(rv.getChildAt(0), R.id.pl_out_text));
        View resend = rv.getChildAt(0).findViewById(R.id.pl_default_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // The resend button carries its message under icc_tag_message, so a click handler can tell
        // which message to send again.
        assertSame(failed, resend.getTag(R.id.icc_tag_message));
        assertEquals("there", text(rv.getChildAt(1), R.id.pl_out_text));
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.pl_default_resend).getVisibility());
    }

    @Test
    public void aNotificationRowSaysWhatKindItIs() {
        NotificationResponse response = new NotificationResponse();
        NotificationResponse.MergeNotification replies = response.new MergeNotification();
        for (String id : new String[]{"n1", "n2"}) {
            Notification reply = new Notification();
            reply.id = id;
            reply.kind = Constants.INSTANCE.getNOTIFICATION_TOPIC_REPLY();
            reply.ts = "1500000000";
            reply.notifier = user("bob");
            reply.content = new NotificationContent();
            reply.content.topic = new Topic();
            reply.content.topic.title = "Trip";
            reply.content.reply = new Replies();
            reply.content.reply.body = "nice";
            replies.getMergeList().add(reply);
        }
        NotificationResponse.MergeNotification banned = response.new MergeNotification();
        Notification ban = new Notification();
        ban.kind = Constants.INSTANCE.getNOTIFICATION_USER_BANNED();
        ban.ts = "1500000000";
        ban.content = new NotificationContent();
        ban.content.end_ts = 1500003600L;
        banned.getMergeList().add(ban);

        // Two reply notifications merged into one item, then a ban notification in its own item.
        RecyclerView rv = show(new InformViewType(), replies, banned);

        View replyRow = rv.getChildAt(0);
        // The title is the topic_reply string formatted with the merge count, 2 here.
        assertEquals(activity.getString(R.string.topic_reply, 2), text(replyRow, R.id.inform_item_inform_title));
        assertEquals("Trip", text(replyRow, R.id.inform_item_content_name));
        // The thumb shows the first letter of the topic title, T for Trip.
        assertEquals("T", text(replyRow, R.id.inform_item_topic_thumb_name));
        // One child view per merged notification is added to the custom layout.
        assertEquals(2, ((android.view.ViewGroup) replyRow.findViewById(R.id.inform_item_inform_custom_layout)).getChildCount());
        // The ban notification has no notifier or topic, yet its row still gets the user_banned
        // title.
        assertEquals(activity.getString(R.string.user_banned), text(rv.getChildAt(1), R.id.inform_item_inform_title));
    }

    @Test
    public void aDeletedReplySaysSoAndAnEmptyListShowsItsText() {
        Replies deleted = new Replies();
        deleted.deleted = true;
        deleted.body = "rude words";
        deleted.ts = "1500000000";
        deleted.user = user("eve");

        View row = show(new InformCommentViewType(), deleted).getChildAt(0);
        // A deleted reply shows the inform_delete string in place of its body "rude words".
        assertEquals(activity.getString(R.string.inform_delete), text(row, R.id.inform_comment_content));

        // EmptyState pairs an image resource with the text the empty row shows.
        View empty = show(new EmptyStateViewType(), new EmptyState(R.mipmap.icon_more_mem, "no topics yet")).getChildAt(0);
        assertEquals("no topics yet", text(empty, R.id.empty_text));
    }

    @Test
    public void aReusedSpaceRowInTheDrawerOrSearchShowsThePrivacyIconOnlyForAQuestionSpace() {
        // Both cards that bind Space run through the same sequence of binds on one reused row.
        for (com.mellarix.library.MoreViewType<Space> card : Arrays.<com.mellarix.library.MoreViewType<Space>>asList(
                new DrawerBodyViewType(NONE), new SearchSpaceViewType())) {
            RecyclerView rv = show(card, space("question"));
            View icon = rv.getChildAt(0).findViewById(R.id.space_type);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // Rebinding the row for a pay space must hide the icon the question space showed.
            rebind(rv, 0, space("pay"));
            assertEquals(View.GONE, icon.getVisibility());
            // Binding a question space again first means the empty join_mode case starts from a
            // visible icon.
            rebind(rv, 0, space("question"));
            rebind(rv, 0, space(""));
            assertEquals(View.GONE, icon.getVisibility());
        }
    }

    @Test
    public void aReplyRowReusedForAReplyWithTextAndImageShowsTheTextAndZoomsTheNewImage() throws Exception {
        Replies imageOnly = reply("", "http://localhost/a.png");
        // The empty body makes an image-only reply, whose text view is hidden.
        RecyclerView rv = show(new InformCommentViewType(), imageOnly);
        View row = rv.getChildAt(0);
        View image = row.findViewById(R.id.inform_comment_image);
        assertEquals(View.GONE, row.findViewById(R.id.inform_comment_content).getVisibility());
        // The card keeps the URL it requested under icc_tag_image_original_path. Caching that
        // exact URL and binding again sets icc_tag_image_path. The row therefore carries a stored
        // path from image a when it is reused for image b.
        cache((String) image.getTag(R.id.icc_tag_image_original_path));
        rebind(rv, 0, imageOnly);
        assertNotNull(image.getTag(R.id.icc_tag_image_path));

        // A reply with both text and a different image reuses the same row.
        rebind(rv, 0, reply("look", "http://localhost/b.png"));

        assertEquals(View.VISIBLE, row.findViewById(R.id.inform_comment_content).getVisibility());
        assertEquals("look", text(row, R.id.inform_comment_content));
        image.performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        // The zoom address is the new image URL followed by the resize suffix StringUtils builds
        // from the image view.
        assertEquals("http://localhost/b.png" + StringUtils.INSTANCE.buildImageResize(image),
                zoom.getStringExtra(Constants.INSTANCE.getINTENT_ORIGINAL_IMG_PATH()));
        // No stored path from the earlier image may reach the zoom screen.
        assertNull(zoom.getStringExtra(Constants.INSTANCE.getINTENT_IMG_PATH()));
    }

    @Test
    public void tappingTheImageOfARepliedReplyZoomsItsAddressWithOneResize() {
        Replies reply = reply("nice", "http://localhost/c.png");
        // This card reads the reply's topic, so a titled topic is attached.
        reply.topic = new Topic();
        reply.topic.title = "Trip";
        View image = show(new InformReplyViewType(), reply).getChildAt(0).findViewById(R.id.inform_comment_image);

        image.performClick();

        Intent zoom = shadowOf(activity).getNextStartedActivity();
        // The URL must carry the resize suffix once, not twice.
        assertEquals("http://localhost/c.png" + StringUtils.INSTANCE.buildImageResize(image),
                zoom.getStringExtra(Constants.INSTANCE.getINTENT_ORIGINAL_IMG_PATH()));
    }

    @Test
    public void aNotificationRowReusedForAReplyToAReplyOrAChildReplyMentionOpensNoTopicFromItsContent() {
        String topicReply = Constants.INSTANCE.getNOTIFICATION_TOPIC_REPLY();
        RecyclerView rv = show(new InformViewType(), notification(topicReply));
        View content = rv.getChildAt(0).findViewById(R.id.inform_item_inform_content_layout);
        // performClick returns true only when a click listener ran, so true means a topic reply's
        // content opens something.
        assertTrue(content.performClick());

        rebind(rv, 0, notification(Constants.INSTANCE.getNOTIFICATION_REPLY_REPLY()));
        // For a reply to a reply, the same reused row's content has no click listener left from
        // the topic reply.
        assertFalse(content.performClick());
        // Binding a topic reply in between gives the row its listener again, so the child-reply
        // mention case starts from a row that had one.
        rebind(rv, 0, notification(topicReply));
        rebind(rv, 0, notification(Constants.INSTANCE.getNOTIFICATION_MENTION_IN_CHILD_REPLY()));
        assertFalse(content.performClick());
    }

    @Test
    public void aJoinRequestRowReusedForARejectedRequestNoLongerSaysAccept() {
        JoinSpace pending = new JoinSpace();
        pending.user = user("dan");
        pending.state = "pending";
        JoinSpace rejected = new JoinSpace();
        rejected.user = user("kim");
        rejected.state = "rejected";
        RecyclerView rv = show(new JoinSpacePeopleViewType(), pending);
        // A pending request shows the accept label.
        assertEquals(activity.getString(R.string.accept), text(rv.getChildAt(0), R.id.allow));

        // rebind returns the reused row; for a rejected request the allow text must be empty, not
        // the accept left from before.
        assertEquals("", text(rebind(rv, 0, rejected), R.id.allow));
    }

    @Test
    public void settingRowsShowAnUnboundPhoneWithoutStoredLoginsAndKeepDoNotDisturbAsToggled() {
        Space space = space("question");
        space.id = "s1";
        // The current space is set first, and the do-not-disturb setting is then read back for
        // this same space.
        GlobalController.INSTANCE.setCurrentSpace(space);
        // The disturb item starts unchecked.
        SettingItem disturb = new SettingItem(activity.getString(R.string.disturb), false);
        RecyclerView rv = show(new SettingItemViewType(),
                new SettingItem(activity.getString(R.string.phone), "phone"), disturb);
        // No login is stored for the phone, so its status reads unbind.
        assertEquals(activity.getString(R.string.unbind), text(rv.getChildAt(0), R.id.my_item_status));
        Switch sw = rv.getChildAt(1).findViewById(R.id.sw);

        sw.performClick();
        // Binding the same SettingItem again after the click must keep the switch on, so the
        // toggle has to survive a rebind.
        rebind(rv, 1, disturb);

        assertTrue(sw.isChecked());
        // The click must also have stored do-not-disturb as on for the current space.
        assertTrue(PreferencesStore.INSTANCE.getDisturb(space));
    }

    @Test
    public void aTopicDetailWithoutBodyOrAuthorShowsItsTitleAndNoBadge() {
        TopicDetailResponse topic = new TopicDetailResponse();
        topic.setTitle("Hello");
        topic.setTs("1500000000");

        // The detail has only a title and a ts; the body card must still show the title.
        assertEquals("Hello", text(show(new TopicDetailBodyViewType(), topic).getChildAt(0), R.id.topic_detail_body_title));
        View header = show(new TopicDetailHeaderViewType(), topic).getChildAt(0);
        // With no author set, the header hides the user_status badge.
        assertEquals(View.GONE, header.findViewById(R.id.user_status).getVisibility());
    }

    @Test
    public void aLetterOfAnUnknownMediaTypeShowsAnEmptyBubble() {
        Conversation conversation = new Conversation();
        conversation.channel = "Dann";
        conversation.partner = user("ann");
        // Stored so that both letters, on channel Dann, have a conversation with ann as the
        // partner.
        ConversationDatabase.addOneConversation(conversation);
        try {
            View out = show(new MessageOutViewType(NONE, NONE), letter("location")).getChildAt(0);
            // location is not a media type the cards fill in, so the content layout gets no
            // children.
            assertEquals(0, ((ViewGroup) out.findViewById(R.id.pl_out_content_layout)).getChildCount());
            View in = show(new MessageInViewType(NONE), letter("location")).getChildAt(0);
            assertEquals(0, ((ViewGroup) in.findViewById(R.id.pl_in_content_layout)).getChildCount());
        } finally {
            // Released in finally, so the database helper is released even when an assertion
            // fails.
            DBOperate.getInstance().release();
        }
    }
}
