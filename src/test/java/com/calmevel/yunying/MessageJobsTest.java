/*
 * End-to-end Robolectric tests of the messaging screens: notifications and join requests on the
 * notify tab, private letters with text, image, voice and video, and push notifications. Each test
 * signs in through the shared login helper, sends server requests through Screens, and opens
 * activities. It then drives the main looper with await until a condition holds. Assertions cover
 * view text gathered by allTexts, the local message and conversation stores, and shadow state such
 * as started intents, toasts, dialogs and notifications. Steps within one test depend on the
 * server state that earlier requests in the same test created.
 */
package com.calmevel.yunying;

import static com.calmevel.yunying.HomeAndTopicJobsTest.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.VideoView;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.ConversationMessage;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.network.request.HubAddSpaceRequest;
import com.calmevel.morecore.network.request.JoinSpaceRequest;
import com.calmevel.morecore.network.request.PublishReplyRequest;
import com.calmevel.morecore.network.request.UserTopicRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.network.response.JoinSpaceResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.network.response.TopicsResponse;
import com.calmevel.morecore.store.db.ConversationDatabase;
import com.calmevel.morecore.store.db.MessageDatabase;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morefun.account.LoginRegisterOperation;
import com.calmevel.morecore.network.request.SendPLRequest;
import com.calmevel.morecore.network.response.SendPLResponse;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.yunying.function.im.PrivateLetterActivity;
import com.calmevel.yunying.function.im.PrivateLetterFragment;
import com.calmevel.yunying.function.im.PrivateLetterImageActivity;
import com.calmevel.yunying.function.im.PrivateLetterVideoActivity;
import com.calmevel.yunying.utils.STSUtils;
import com.calmevel.yunying.ui.message.InformDetailActivity;
import com.calmevel.yunying.ui.message.InformFragment;
import com.calmevel.yunying.ui.message.JoinSpacePeopleActivity;
import com.calmevel.yunying.ui.message.MessageFragment;
import com.mellarix.library.MoreAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Notify tab jobs (F1 notifications, F2 a notification opened, F3 join requests, J1 leaving the space)
 * through the app's screens against the stand-in server that `mvn test` starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Set in setUp before each test and used as the context for intents, strings and system
     * services.
     */
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so this shadow setup is repeated for
        // every test.
        app = RuntimeEnvironment.getApplication();
        // Sets versionName on the shadow package manager's entry for this package, so code that
        // reads the app's package info gets a version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // Grants storage, camera and microphone up front, so the photo, camera and voice paths run
        // without stopping at a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Overload for waits with no list to lay out again.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        await(null, done);
    }

    /** Waits while the main loop runs; a list on a screen opened later is laid out again each turn here. */
    static void await(View list, BooleanSupplier done) throws InterruptedException {
        // At most 200 turns. Each turn advances the paused looper clock by 50 ms and sleeps 25 ms
        // of real time, so the wait covers up to 10 s of looper time and about 5 s of wall time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Runs every main-thread task that falls due within the next 50 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (list != null) {
                View root = list.getRootView();
                // Measures the whole window at its current size with EXACTLY specs, then lays it
                // out. A RecyclerView then binds rows for items added since the last layout, so
                // getChildCount and getChildAt see them.
                root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                root.layout(0, 0, root.getWidth(), root.getHeight());
            }
            // Real sleep gives background threads, such as network calls, wall-clock time to
            // finish, since idling only runs the main looper.
            Thread.sleep(25);
        }
        // On timeout, the failure message lists every text under the list's window to show what
        // was on screen.
        assertTrue("not in time" + (list == null ? "" : ": " + allTexts(list.getRootView())), done.getAsBoolean());
    }

    /**
     * One scenario whose steps build on each other. Leaving and asking to rejoin creates the join
     * request, and the reply creates the reply notification that the notify tab then lists.
     */
    @Test
    public void adminSeesJoinRequestAndRepliesOnTheNotifyTabAndApprovesTheRequest() throws Exception {
        // J1: Dan leaves the space; with none left the app turns to the landing screen
        login("13800000004", "user5678");
        // A bare Activity serves only as the context for leaveSpace; its finishing is the sign
        // that the leave completed.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRegisterOperation.INSTANCE.leaveSpace(settings);
        await(settings::isFinishing);
        assertNull(GlobalController.INSTANCE.getCurrentSpace());
        // The landing screen is started by an action string rather than a component, so the action
        // is compared.
        assertEquals(app.getPackageName() + ".landing.LandingActivity", shadowOf(settings).getNextStartedActivity().getAction());
        // ...and asks to join again, while Cleo replies to Ada's topic
        Screens.ok(new HubAddSpaceRequest("riverside").addParams("reason", "Back for the boats"), GeneralResponse.class);
        // The session's id is needed to list the admin's topics.
        SessionResponse ada = login("13800000001", "admin123");
        // The first of the admin's topics becomes the target of every reply in this test.
        String topic = Screens.ok(new UserTopicRequest(ada.getId()), TopicsResponse.class).getTopics().get(0).id;
        // Switching accounts makes the next reply come from another user, so it shows up as a
        // notification for the admin.
        login("13800000003", "user1234");
        Screens.ok(new PublishReplyRequest(topic).addParams("body", "Count me in"), GeneralResponse.class);

        // F1: Ada's notify tab lists the join request first, then Cleo's reply
        login("13800000001", "admin123");
        // The fragment-name extra makes HomeActivity show MessageFragment, which is then looked up
        // by a tag equal to its class name.
        FragmentActivity home = (FragmentActivity) Screens.open(new Intent(app, HomeActivity.class)
                .putExtra(Constants.INSTANCE.getINTENT_KEY_FRAGMENT_NAME(), MessageFragment.class.getName()));
        Fragment message = home.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getName());
        RecyclerView informs = message.getView().findViewById(R.id.recyclerview);
        // Two rows are expected: the join request and the reply.
        await(() -> informs.getChildCount() > 1);
        // The first child fragment of MessageFragment is the notifications pane.
        assertTrue(message.getChildFragmentManager().getFragments().get(0) instanceof InformFragment);
        // space_join is formatted with "1" because exactly one join request is pending.
        assertTrue(allTexts(informs.getChildAt(0)).contains(home.getString(R.string.space_join, "1")));
        assertTrue(allTexts(informs.getChildAt(1)).contains("Cleo : Count me in"));

        // F3: the join row opens the requests screen, where Ada accepts Dan
        informs.getChildAt(0).performClick();
        // performClick only records the intent in the shadow, so the requests screen is built from
        // it by Screens.open.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(JoinSpacePeopleActivity.class.getName(), next.getComponent().getClassName());
        Activity people = Screens.open(next);
        RecyclerView rows = people.findViewById(R.id.join_people_list);
        // Passing rows makes await lay out the newly opened screen's window each turn, so its list
        // gets rows.
        await(rows, () -> rows.getChildCount() > 0);
        assertEquals(home.getString(R.string.space_join, "1"),
                ((TextView) people.findViewById(com.calmevel.moreviewtype.R.id.toolbar_title)).getText().toString());
        TextView allow = rows.getChildAt(0).findViewById(R.id.allow);
        assertEquals(people.getString(R.string.accept), allow.getText().toString());
        allow.performClick();
        // Approval is done once the row's button label changes from accept to approved.
        await(rows, () -> people.getString(R.string.approved).equals(
                ((TextView) rows.getChildAt(0).findViewById(R.id.allow)).getText().toString()));
        // Confirms on the server side that no join requests remain after the approval.
        assertTrue(Screens.ok(new JoinSpaceRequest(), JoinSpaceResponse.class).getRequests().isEmpty());

        // F2: the reply row opens the notification's detail
        informs.getChildAt(1).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(InformDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Screens.open(next);
        // The trailing "|" from allTexts matches a TextView whose whole text is the replier's
        // name, not a longer text that starts with it.
        await(() -> allTexts(detail.getWindow().getDecorView()).contains("Cleo|"));
        assertTrue(allTexts(detail.getWindow().getDecorView()).contains("Count me in"));

        // a pull lists the notifications once, and so does a sign-in event that comes later
        InformFragment inform = (InformFragment) message.getChildFragmentManager().getFragments().get(0);
        // The notification pane's SwipeRefreshLayout, used for the pulls below.
        android.support.v4.widget.SwipeRefreshLayout spinner = inform.getView().findViewById(R.id.fragment_notification_sr);
        Screens.pull(spinner);
        await(() -> !spinner.isRefreshing());
        // The item count after one pull is the baseline for the sign-in event below.
        int listed = informs.getAdapter().getItemCount();
        // A SessionEvent triggers another load. The unchanged count afterwards shows that the load
        // replaces the list instead of appending a second copy.
        com.calmevel.morecore.eventbus.EventBus.getDefault().post(new com.calmevel.morecore.eventbus.bus.SessionEvent(null, true));
        // Delivers the posted event on the main thread before waiting for the refresh to stop.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !spinner.isRefreshing());
        assertEquals(listed, informs.getAdapter().getItemCount());

        // F2 for a reply to Ada's reply: a name picked without tapping reply on a row asks whom to reply to
        String adaReply = Screens.ok(new PublishReplyRequest(topic).addParams("body", "Bring chairs"),
                com.calmevel.morecore.network.response.PublishReplyResponse.class).getId();
        // The admin's reply id, taken from PublishReplyResponse, is sent as parent_id below, which
        // makes the next reply a child reply.
        login("13800000003", "user1234");
        Screens.ok(new PublishReplyRequest(topic).addParams("body", "Chairs are in").addParams("parent_id", adaReply), GeneralResponse.class);
        login("13800000001", "admin123");
        Screens.pull(spinner);
        // Rows are searched by text, because new notifications can change their order.
        await(informs, () -> Screens.row(informs, "Cleo : Chairs are in") != null);
        Screens.row(informs, "Cleo : Chairs are in").performClick();
        Activity childDetail = Screens.open(shadowOf(home).getNextStartedActivity());
        // A user built by hand is posted with the child-reply source, as if it were picked from
        // the name chooser without first tapping reply on a row.
        User cleo = new User();
        cleo.id = "cleo";
        cleo.username = "Cleo";
        com.calmevel.morecore.eventbus.EventBus.getDefault().post(new com.calmevel.morecore.eventbus.bus.AtChooseEvent(cleo, Constants.INSTANCE.getAT_FROM_CHILD_REPLY()));
        shadowOf(Looper.getMainLooper()).idle();
        // Sending with a picked name but no chosen reply target must show the reply_null_at toast.
        childDetail.findViewById(R.id.inform_input_reply_send).performClick();
        await(() -> Screens.toasted(R.string.reply_null_at));

        // once the server has ended the session, a pull it refuses stops the spinner
        Screens.expireSession();
        Screens.pull(spinner);
        await(() -> !spinner.isRefreshing());

        // closed screens leave the event bus
        Fragment chat = message.getChildFragmentManager().getFragments().get(1);
        Screens.close(childDetail);
        Screens.close(detail);
        Screens.close(home);
        // Every closed activity and fragment, including the two panes of the message tab, must
        // have left the event bus.
        for (Object closed : new Object[]{childDetail, detail, inform, chat, home}) {
            assertTrue(closed + " still subscribed", !Screens.subscribed(closed));
        }
    }

    @Test
    public void aLetterTypedOnTheLetterScreenIsSentListedAndItsConversationShowsOnTheChatTab() throws Exception {
        // Signing in as the recipient first yields the id and avatar that the sender's screen
        // needs.
        SessionResponse dan = login("13800000004", "user5678");
        // The admin's session becomes the partner of the second letter screen opened below.
        User ada = partner(login("13800000001", "admin123"));
        login("13800000003", "user1234");
        // The recipient is built by hand with a fixed display name that the chat tab later shows.
        User partner = new User();
        partner.id = dan.getId();
        partner.username = "Dan";
        partner.avatar = dan.getAvatar();
        // F5: Cleo writes to Dan and sends; a second tap before the answer sends nothing more
        Activity letter = Robolectric.buildActivity(PrivateLetterActivity.class,
                new Intent(app, PrivateLetterActivity.class).putExtra(Constants.INSTANCE.getINTENT_USER(), partner)).setup().get();
        // nanoTime makes the text unique, so stored messages from other runs cannot satisfy the
        // checks.
        String text = "Picnic at noon " + System.nanoTime();
        ((EditText) letter.findViewById(R.id.private_letter_reply_edit)).setText(text);
        letter.findViewById(R.id.send_layout).performClick();
        // A second tap before the server answers; the count of one below shows it sent nothing
        // more.
        letter.findViewById(R.id.send_layout).performClick();
        // before the answer comes, she is on to her letters with Ada, whose list the answer leaves alone
        ActivityController<PrivateLetterActivity> screen = Robolectric.buildActivity(PrivateLetterActivity.class,
                new Intent(app, PrivateLetterActivity.class).putExtra(Constants.INSTANCE.getINTENT_USER(), ada)).setup();
        // The second screen opens before the first send is answered, so the answer must not land
        // in its list.
        Activity other = screen.get();
        RecyclerView list = letter.findViewById(R.id.fragment_private_letter_rv);
        // Waits until the letter shows in the list and is the newest message stored under the
        // conversation key "D" plus the recipient's id.
        await(list, () -> allTexts(list).contains(text) && MessageDatabase.getAllMessage("D" + dan.getId(), null).size() > 0
                && text.equals(MessageDatabase.getAllMessage("D" + dan.getId(), null).get(0).text));
        // Runs any remaining main-thread work, so a late duplicate would be in the adapter before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one adapter entry holds the text despite the double tap.
        assertEquals(1, ((MoreAdapter) list.getAdapter()).getList().stream().filter(m -> text.equals(((ConversationMessage) m).text)).count());
        // The answer left the conversation with the admin empty.
        assertEquals(0, ((RecyclerView) other.findViewById(R.id.fragment_private_letter_rv)).getAdapter().getItemCount());
        // The stored copy is marked outgoing.
        assertEquals(ConversationMessage.OUT_MESSAGE, MessageDatabase.getAllMessage("D" + dan.getId(), null).get(0).type);
        // The input is cleared once the letter is sent.
        assertEquals("", ((EditText) letter.findViewById(R.id.private_letter_reply_edit)).getText().toString());
        // a pull on the empty conversation with Ada loads nothing and stops
        SwipeRefreshLayout refresh = other.findViewById(R.id.listView);
        // With no older messages, the pull stops at once, so isRefreshing is false without
        // waiting.
        Screens.pull(refresh);
        assertFalse(refresh.isRefreshing());

        // F4: the chat tab lists the conversation with Dan; a tap opens the letters again
        FragmentActivity home = (FragmentActivity) Screens.open(new Intent(app, HomeActivity.class)
                .putExtra(Constants.INSTANCE.getINTENT_KEY_FRAGMENT_NAME(), MessageFragment.class.getName()));
        // This RecyclerView on the message tab lists conversations.
        RecyclerView chats = home.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getName())
                .getView().findViewById(R.id.fragment_notification_rv);
        // The recipient's display name appears as a whole TextView, hence the "|" suffix.
        await(chats, () -> allTexts(chats).contains("Dan|"));
        assertTrue(allTexts(chats).contains(text));
        // The only conversation is at position 0; the tap records an intent for the letter screen.
        chats.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivateLetterActivity.class.getName(), next.getComponent().getClassName());

        // leaving the letter screen to Ada ends its own subscriptions and its list's
        Fragment messages = ((FragmentActivity) other).getSupportFragmentManager().findFragmentByTag(PrivateLetterFragment.class.getName());
        // The back press and then pause, stop and destroy take the second screen through its full
        // teardown. The fragment was fetched beforehand because its manager is gone after destroy.
        other.onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(Screens.subscribed(other));
        assertFalse(Screens.subscribed(messages));
    }

    /**
     * Copies id, username and avatar from a session into a User, the form the letter screen takes
     * as its INTENT_USER extra.
     */
    private static User partner(SessionResponse session) {
        User user = new User();
        user.id = session.getId();
        user.username = session.getUsername();
        user.avatar = session.getAvatar();
        return user;
    }

    /** The first view with the given id in a list's rows, laid out again while the main loop runs. */
    private static View inRows(RecyclerView list, int id) throws InterruptedException {
        // A one-element array lets the lambda pass its result out.
        View[] found = {null};
        await(list, () -> {
            // Scans attached rows and stops at the first match.
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                found[0] = list.getChildAt(i).findViewById(id);
                // A match with no click listener is dropped and the scan goes on; a later turn
                // retries after the row is bound.
                if (found[0] != null && !found[0].hasOnClickListeners()) found[0] = null;
            }
            return found[0] != null;
        });
        // Never null here, because await fails the test when no clickable view turns up.
        return found[0];
    }

    @Test
    public void anImageInALetterOpensFullScreenAndIsSaved() throws Exception {
        // The recipient, built from their own session.
        User dan = partner(login("13800000004", "user5678"));
        login("13800000003", "user1234");
        Activity letter = Robolectric.buildActivity(PrivateLetterActivity.class,
                new Intent(app, PrivateLetterActivity.class).putExtra(Constants.INSTANCE.getINTENT_USER(), dan)).setup().get();
        // Tapping the photo button starts a picker for a result; its intent is needed to deliver
        // the result back.
        letter.findViewById(R.id.layout_pick_photo).performClick();
        Intent picker = shadowOf(letter).getNextStartedActivityForResult().intent;
        // Screens.png writes a small image file for the picked photo.
        File picked = Screens.png(new File(app.getCacheDir(), "letter.png"));
        // Delivers the picked path in the extra under which the letter screen reads selected
        // images.
        shadowOf(letter).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("intent_img_list_select", new ArrayList<>(List.of(picked.getPath()))));
        // a draft typed while the photo goes out stays in the input
        EditText input = letter.findViewById(R.id.private_letter_reply_edit);
        // Typed after picking, while the image upload is still in progress.
        input.setText("See you there");
        MoreAdapter sent = (MoreAdapter) ((RecyclerView) letter.findViewById(R.id.fragment_private_letter_rv)).getAdapter();
        // Waits until the first adapter item, the image letter, is no longer loading.
        await(() -> !((ConversationMessage) sent.getData(0)).loading);
        // Finishing the image send must not clear a draft typed meanwhile.
        assertEquals("See you there", input.getText().toString());

        // Clearing the record makes the next started activity the one the image tap starts.
        shadowOf(app).clearNextStartedActivities();
        inRows(letter.findViewById(R.id.fragment_private_letter_rv), R.id.pl_out_image).performClick();
        Intent zoom = shadowOf(app).getNextStartedActivity();
        // The image path handed to the viewer is the reference for comparing the saved bytes.
        String path = zoom.getStringExtra(Constants.INSTANCE.getINTENT_IMG_PATH());
        Activity viewer = Screens.open(zoom);
        assertTrue(viewer instanceof PrivateLetterImageActivity);
        // The directory listing before saving, used to find the one new file.
        File[] before = SDCardUtil.INSTANCE.getSaveImageDir().listFiles();
        // A long press on the picture opens a dialog whose save option is clicked next.
        viewer.findViewById(R.id.picture).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(com.calmevel.moreviewtype.R.id.save_layout).performClick();
        File[] after = SDCardUtil.INSTANCE.getSaveImageDir().listFiles();
        // Saving adds exactly one file.
        assertEquals(before.length + 1, after.length);
        for (File saved : after) {
            // The new file must hold the same bytes as the image the viewer showed.
            if (!List.of(before).contains(saved)) assertArrayEquals(Files.readAllBytes(Path.of(path)), Files.readAllBytes(saved.toPath()));
        }

        // an original the server no longer has is not reported as saved
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset, any toast read comes from the viewer opened next.
        ShadowToast.reset();
        // Opens the viewer on an original URL under the API base that the server does not serve.
        Screens.open(new Intent(app, PrivateLetterImageActivity.class)
                .putExtra(Constants.INSTANCE.getINTENT_ORIGINAL_IMG_PATH(), NetworkController.INSTANCE.getBaseApiUrl() + "/gone.jpg"));
        // Waits for the viewer to report an outcome as a toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast must not be the save_img success text formatted with the save directory.
        assertNotEquals(String.format(app.getString(R.string.save_img), SDCardUtil.INSTANCE.getSaveImageDir()), ShadowToast.getTextOfLatestToast());
        // No file was written for the missing original.
        assertEquals(after.length, SDCardUtil.INSTANCE.getSaveImageDir().listFiles().length);
    }

    @Test
    public void eachVoiceLetterIsRecordedToItsOwnFileAndSentOnce() throws Exception {
        User dan = partner(login("13800000004", "user5678"));
        login("13800000003", "user1234");
        Activity letter = Robolectric.buildActivity(PrivateLetterActivity.class,
                new Intent(app, PrivateLetterActivity.class).putExtra(Constants.INSTANCE.getINTENT_USER(), dan)).setup().get();
        // Switches the input from keyboard to the hold-to-talk mic.
        letter.findViewById(R.id.private_letter_mic_and_keyboard).performClick();
        View mic = letter.findViewById(R.id.tv_send_mic);
        // the host does not tell the views that their window shows, as a device does; the recording's clock runs only then
        letter.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Two recordings of 3 s each, each pressed and released once.
        for (int i = 0; i < 2; i++) {
            press(mic, MotionEvent.ACTION_DOWN);
            hold(3);
            press(mic, MotionEvent.ACTION_UP);
        }
        // one held past the minute goes out at the minute, and not again when the finger moves on and lifts
        press(mic, MotionEvent.ACTION_DOWN);
        // Held for 62 s, past the one-minute limit, so the letter goes out at the minute while the
        // finger is still down.
        hold(62);
        // A move and a release after the cutoff must not send a second copy.
        press(mic, MotionEvent.ACTION_MOVE);
        hold(3);
        press(mic, MotionEvent.ACTION_UP);
        List<ConversationMessage> voices = new ArrayList<>();
        // Gathers the letters in the adapter whose media_type is audio.
        for (Object m : ((MoreAdapter) ((RecyclerView) letter.findViewById(R.id.fragment_private_letter_rv)).getAdapter()).getList()) {
            if ("audio".equals(((ConversationMessage) m).media_type)) voices.add((ConversationMessage) m);
        }
        // Three letters: two short ones and the long one, sent once.
        assertEquals(3, voices.size());
        // Three distinct attachment keys show that each recording got its own file.
        assertEquals(3, voices.stream().map(m -> m.attachment.key).distinct().count());
        // the recorder here writes no file, so each upload fails, and each letter shows it
        await(() -> voices.stream().allMatch(m -> m.failed && !m.loading));
    }

    /**
     * Builds a touch at point (10, 10) with down and event time set to now, dispatches it to the
     * button, then recycles it.
     */
    private static void press(View button, int action) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Advances the paused main looper, running every task that falls due in that many seconds.
     */
    private static void hold(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aVideoLetterFromAnotherUserIsFetchedAndPlays() throws Exception {
        User dan = partner(login("13800000004", "user5678"));
        User cleo = partner(login("13800000003", "user1234"));
        // nanoTime keeps the key unique, so no earlier run's cache can satisfy the fetch check.
        String key = "clip" + System.nanoTime() + ".mp4";
        File dir = new File(app.getCacheDir(), "camera");
        // The thumbnail shares the video's name with a .jpg ending.
        File thumb = Screens.png(new File(dir, key.replace(".mp4", ".jpg")));
        File video = new File(dir, key);
        // Writes UTF-8 text as the video's bytes; only byte equality is checked later.
        Files.write(video.toPath(), ("stand-in video " + key).getBytes(StandardCharsets.UTF_8));
        for (File file : new File[]{thumb, video}) {
            // Uploads each file under its own name to the message store, failing the test if an
            // upload reports failure.
            STSUtils.upload("message", file.getName(), file.getPath(), new STSUtils.STSListener() {
                @Override
                public void failure() {
                    throw new AssertionError("upload failed");
                }
            });
        }
        // Sends the video letter to the conversation keyed "D" plus the recipient's id, with the
        // uploaded key and a 64 by 48 size.
        Screens.ok(new SendPLRequest("D" + dan.id).addParams("unique_id", key).addParams("media_type", "video").addParams("attachment[key]", key)
                .addParams("attachment[metadata][height]", "48").addParams("attachment[metadata][width]", "64"), SendPLResponse.class);

        // Dan's app fetches the letter and its files when it starts
        login("13800000004", "user5678");
        Screens.open(new Intent(app, HomeActivity.class));
        File fetched = new File(SDCardUtil.INSTANCE.getMessageCache(), key);
        // Waits for both files in the message cache and for the conversation stored under "D" plus
        // the sender's id.
        await(() -> fetched.exists() && new File(SDCardUtil.INSTANCE.getMessageCache(), thumb.getName()).exists()
                && ConversationDatabase.getOneConversation("D" + cleo.id) != null);
        // The fetched video has the uploaded bytes.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(fetched.toPath()));
        Activity letter = Robolectric.buildActivity(PrivateLetterActivity.class,
                new Intent(app, PrivateLetterActivity.class).putExtra(Constants.INSTANCE.getINTENT_USER(), cleo)).setup().get();
        // Clearing the record makes the next started activity the player.
        shadowOf(app).clearNextStartedActivities();
        // Taps the first clickable video thumbnail in the letter list.
        inRows(letter.findViewById(R.id.fragment_private_letter_rv), R.id.pl_video_thumb_image).performClick();
        Activity player = Screens.open(shadowOf(app).getNextStartedActivity());
        assertTrue(player instanceof PrivateLetterVideoActivity);
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The shadow shows playback started.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        // The player uses the cached file through a file URI, not a remote address.
        assertEquals("file://" + fetched.getPath(), shadowOf(view).getVideoURIString());

        // fetching a file already cached answers once; without a key and with the session ended, it fails
        java.util.concurrent.atomic.AtomicInteger answers = new java.util.concurrent.atomic.AtomicInteger();
        // Downloads a key that is already in the cache.
        STSUtils.downLoad("message", key, new STSUtils.STSListener() {
            @Override
            public void success() {
                answers.incrementAndGet();
            }
        });
        await(() -> answers.get() > 0);
        // Waits 300 ms more to catch a second callback.
        Thread.sleep(300);
        // The success callback ran exactly once.
        assertEquals(1, answers.get());
        Screens.expireSession();
        // With the session ended and no stored credentials, a download cannot get credentials.
        PreferencesStore.INSTANCE.setMessageSTSResponse(null);
        boolean[] failed = {false};
        STSUtils.downLoad("message", key, new STSUtils.STSListener() {
            @Override
            public void failure() {
                failed[0] = true;
            }
        });
        // Checked with no wait: the failure callback has already run by the time downLoad returns.
        assertTrue(failed[0]);
    }

    @Test
    public void messageAndNotificationPushesShowAndOpenHomeUnlessDoNotDisturbIsOn() throws Exception {
        login("13800000003", "user1234");
        Activity home = Screens.open(new Intent(app, HomeActivity.class));
        // Push handling needs a current space, which the home screen loads.
        await(() -> GlobalController.INSTANCE.getCurrentSpace() != null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push type is checked in turn: private message and notification.
        for (String type : new String[]{"message", "notification"}) {
            // The push payload is JSON in the data extra, with the alert text and a type inside
            // extras.
            new MyPushReceiver().onReceive(app, new Intent(MyPushReceiver.ACTION_PUSH)
                    .putExtra("com.avos.avoscloud.Data", "{\"alert\":\"Ben wrote\",\"extras\":{\"type\":\"" + type + "\"}}"));
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            // The latest notification shown belongs to the push just received.
            Notification last = shown.get(shown.size() - 1);
            // The title is private_chat for messages and notification otherwise.
            assertEquals(app.getString(type.equals("message") ? R.string.private_chat : R.string.notification), shadowOf(last).getContentTitle());
            assertEquals("Ben wrote", shadowOf(last).getContentText());
            // Tapping the notification would start HomeActivity.
            assertEquals(HomeActivity.class.getName(), shadowOf(last.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Runs queued main-thread work, so the home screen's unread badge is updated before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_noti_tag).getVisibility());

        // Turns on do-not-disturb for the current space.
        PreferencesStore.INSTANCE.saveDisturb(true, GlobalController.INSTANCE.getCurrentSpace());
        int count = shadowOf(manager).getAllNotifications().size();
        new MyPushReceiver().onReceive(app, new Intent(MyPushReceiver.ACTION_PUSH)
                .putExtra("com.avos.avoscloud.Data", "{\"alert\":\"Quiet\",\"extras\":{\"type\":\"message\"}}"));
        // No notification was added for the push received while do-not-disturb is on.
        assertEquals(count, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * Depth-first text dump. Each TextView adds its text plus "|", and other views add only their
     * children's text; for example, a row with TextViews "A" and "B" yields "A|B|". A TextView
     * ends the descent, so an EditText contributes its text.
     */
    static String allTexts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        String s = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s += allTexts(((ViewGroup) view).getChildAt(i));
        return s;
    }
}
