package com.calmevel.moreviewtype.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.model.ConversationMessage;
import com.calmevel.morecore.model.EmptyState;
import com.calmevel.morecore.model.Notification;
import com.calmevel.morecore.model.NotificationContent;
import com.calmevel.morecore.model.Replies;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.network.response.AvatarResponse;
import com.calmevel.morecore.network.response.NotificationResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.moreviewtype.MoreViewType;
import com.calmevel.moreviewtype.R;
import com.facebook.soloader.SoLoader;
import com.mellarix.library.MoreAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Model items bound through MoreAdapter by the cards, and what their rows show.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Fresco's native loader has no library directory under Robolectric.
        SoLoader.setInTestMode();
        MoreCore.INSTANCE.init(RuntimeEnvironment.getApplication());
        MoreViewType.INSTANCE.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RecyclerView show(com.mellarix.library.MoreViewType<?> card, Object... items) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        MoreAdapter adapter = new MoreAdapter().register(card).attachTo(rv);
        adapter.loadData(Arrays.asList(items));
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 4000);
        return rv;
    }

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

        View row = show(new TopicViewType(), topic).getChildAt(0);

        assertEquals("Hello", text(row, R.id.topic_item_title));
        assertEquals("first lines", text(row, R.id.topic_item_desc));
        assertEquals("ann", text(row, R.id.topic_user_name));
        assertEquals("12", text(row, R.id.topic_comment));
        assertEquals("345", text(row, R.id.topic_views));
        assertEquals(View.GONE, row.findViewById(R.id.topic_item_thumb_image).getVisibility());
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

        RecyclerView rv = show(new MessageOutViewType(none, none), failed, sent);

        assertEquals("hi", text(rv.getChildAt(0), R.id.pl_out_text));
        View resend = rv.getChildAt(0).findViewById(R.id.pl_default_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());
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

        RecyclerView rv = show(new InformViewType(), replies, banned);

        View replyRow = rv.getChildAt(0);
        assertEquals(activity.getString(R.string.topic_reply, 2), text(replyRow, R.id.inform_item_inform_title));
        assertEquals("Trip", text(replyRow, R.id.inform_item_content_name));
        assertEquals("T", text(replyRow, R.id.inform_item_topic_thumb_name));
        assertEquals(2, ((android.view.ViewGroup) replyRow.findViewById(R.id.inform_item_inform_custom_layout)).getChildCount());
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
        assertEquals(activity.getString(R.string.inform_delete), text(row, R.id.inform_comment_content));

        View empty = show(new EmptyStateViewType(), new EmptyState(R.mipmap.icon_more_mem, "no topics yet")).getChildAt(0);
        assertEquals("no topics yet", text(empty, R.id.empty_text));
    }
}
