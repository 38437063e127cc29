/*
 * Robolectric tests of the Me tab and profile screens: the tab's cells, other users' profiles with
 * block, ban and delete-all menus, name and bio edits, starred topics, invitation codes, the about
 * and settings screens, avatar picking with cropping, space sharing by link, QR code and chat app,
 * and do-not-disturb. Steps go through the static helpers imported from Screens, with each result
 * checked in the UI or by a direct server request. The profile's menu is read by reflection from
 * the private popupMenu field, and shown() is polled because its items exist only once the profile
 * has loaded. Tests that change account data or global switches set them back at the end.
 */
package com.calmevel.yunying;

import static com.calmevel.yunying.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.support.v7.widget.PopupMenu;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.File;

import com.yalantis.ucrop.UCropActivity;

import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.model.EmptyState;
import com.calmevel.morecore.network.request.BoardsRequest;
import com.calmevel.morecore.network.request.FavTopicRequest;
import com.calmevel.morecore.network.request.GetUserInfoRequest;
import com.calmevel.morecore.network.request.PublishTopicRequest;
import com.calmevel.morecore.network.request.SessionsRequest;
import com.calmevel.morecore.network.request.UserTopicRequest;
import com.calmevel.morecore.network.response.BoardsResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.network.response.TopicDetailResponse;
import com.calmevel.morecore.network.request.TopicsRequest;
import com.calmevel.morecore.network.response.TopicsResponse;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.StarredTopicRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.yunying.ui.me.AboutOurActivity;
import com.calmevel.yunying.ui.me.FavTopicActivity;
import com.calmevel.yunying.ui.me.MyInvitationActivity;
import com.calmevel.yunying.ui.me.MyProfileActivity;
import com.calmevel.yunying.ui.me.MyProfileAvatarActivity;
import com.calmevel.yunying.ui.me.MyProfileBioActivity;
import com.calmevel.yunying.ui.me.MyProfileInfoActivity;
import com.calmevel.yunying.ui.me.MyProfileNameActivity;
import com.calmevel.yunying.ui.me.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs G1–G12 (me and profile) walked through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    private static PopupMenu menuOf(MyProfileActivity profile) {
        try {
            // Reflection depends on the field name popupMenu; renaming it makes every call throw
            // IllegalStateException wrapping the lookup error.
            java.lang.reflect.Field field = MyProfileActivity.class.getDeclaredField("popupMenu");
            field.setAccessible(true);
            return (PopupMenu) field.get(profile);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void theMeTabShowsMyCellsAndItsHeaderOpensMyProfile() throws Exception {
        signIn("13800000001", "admin123");
        HomeActivity home = home();
        click(home, R.id.my);
        // Each cell is found by its label from string resources, so a translated label still
        // matches.
        for (int cell : new int[]{R.string.starred, R.string.drafts, R.string.setting, R.string.manage_space}) {
            await(() -> row(home.findViewById(R.id.fragment_my_rv), app().getString(cell)) != null);
        }
        shadowOf(app()).clearNextStartedActivities();
        // row 0 is the space card, row 1 my header
        assertTrue(((android.view.ViewGroup) home.findViewById(R.id.fragment_my_rv)).getChildAt(1).performClick());
        assertEquals(MyProfileActivity.class.getName(), next().getComponent().getClassName());

        // a link the tab opens names no screen; the closed home leaves the event bus
        android.support.v4.app.Fragment me = home.getSupportFragmentManager().findFragmentByTag(MyFragment.class.getName());
        // The fragment's own startActivity is used, and only the recorded intent's action is
        // checked, since the link names no component.
        me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/riverside")));
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        close(home);
        assertFalse(subscribed(home));
        // The Me fragment must leave the bus along with its closed activity.
        assertFalse(subscribed(me));
    }

    @Test
    public void anotherUsersProfileShowsThemAndTheirTopicsAndBlocksThem() throws Exception {
        signIn("13800000003", "user1234");
        home();
        Intent intent = new Intent(app(), MyProfileActivity.class).putExtra(Constants.INSTANCE.getINTENT_USERNAME(), "Dan");
        MyProfileActivity profile = (MyProfileActivity) open(intent);
        // The profile list must have more than one child before the menu is used, so the profile
        // has loaded.
        await(() -> profile.findViewById(R.id.my_profile_rv) != null
                && ((android.view.ViewGroup) profile.findViewById(R.id.my_profile_rv)).getChildCount() > 1);
        // Block, confirm, then unblock and confirm, so the test ends with the user unblocked as it
        // found them.
        await(() -> shown(profile, R.id.action_blockedUser));
        menuOf(profile).getMenu().performIdentifierAction(R.id.action_blockedUser, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(profile, R.id.action_unblockedUser));
        menuOf(profile).getMenu().performIdentifierAction(R.id.action_unblockedUser, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(profile, R.id.action_blockedUser));
        close(profile);
        assertFalse(subscribed(profile));
    }

    @Test
    public void myNameAndBioAreChangedFromMyProfileInfo() throws Exception {
        signIn("13800000004", "user5678");
        Activity info = open(MyProfileInfoActivity.class);
        clickRow(info, R.id.profile_list, app().getString(R.string.username));
        Activity name = open(next());
        assertTrue(name instanceof MyProfileNameActivity);
        type(name, R.id.input_text, "Daniel");
        submit(name);
        await(name::isFinishing);
        assertEquals("Daniel", GlobalController.INSTANCE.getUserInfo().getUsername());
        // Clicking the row labelled with the new name proves the info list shows it.
        clickRow(info, R.id.profile_list, "Daniel");

        clickRow(info, R.id.profile_list, app().getString(R.string.bio));
        Activity bio = open(next());
        assertTrue(bio instanceof MyProfileBioActivity);
        type(bio, R.id.input_text, "Walks by the river.");
        submit(bio);
        await(bio::isFinishing);
        assertEquals("Walks by the river.", GlobalController.INSTANCE.getUserInfo().getBio());
        // an emptied bio closes the screen and keeps the bio
        Activity emptied = open(new Intent(app(), MyProfileBioActivity.class));
        type(emptied, R.id.input_text, "");
        submit(emptied);
        assertTrue(emptied.isFinishing());
        // Nothing visible changes after an emptied bio, so the test idles about one second of
        // sleeps to let any late request finish before asking the server.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Walks by the river.", ok(new GetUserInfoRequest(true), SessionResponse.class).getBio());

        // The original name is restored, as the profile tests look this user up by it.
        name = open(new Intent(app(), MyProfileNameActivity.class));
        type(name, R.id.input_text, "Dan");
        submit(name);
        await(name::isFinishing);
        close(info);
        assertFalse(subscribed(info));
    }

    @Test
    public void starredTopicsAreListedAndUnstarredByALongPress() throws Exception {
        signIn("13800000002", "mod12345");
        // The first latest topic is starred by a direct request so the starred list has a known
        // entry.
        Topic topic = new RequestLogic.Builder().setRequest(new TopicsRequest().addParams("type", "latest"))
                .build().executeSync(TopicsResponse.class).getTopics().get(0);
        new RequestLogic.Builder().setRequest(new StarredTopicRequest().addParams("topic_id", topic.id))
                .build().executeSync(GeneralResponse.class);
        Activity fav = open(FavTopicActivity.class);
        clickRow(fav, R.id.recycler_view, topic.title);
        // Clicking the row must start the detail screen with that topic's id.
        assertEquals(topic.id, next().getStringExtra(Constants.INSTANCE.getINTENT_TOPIC_ID()));
        longPressRow(fav, R.id.recycler_view, topic.title);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> toasted(R.string.unstar_success));
        // An empty starred list afterwards also requires that the account had no other starred
        // topic.
        assertTrue(new RequestLogic.Builder().setRequest(new FavTopicRequest()).build()
                .executeSync(TopicsResponse.class).getTopics().isEmpty());
        close(fav);
        assertFalse(subscribed(fav));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void withCodesOnMyInvitationCodeIsCopiedFromTheMeTabAndTheLauncherAsksForIt() throws Exception {
        // The switch is turned off in finally so later tests run without invitation codes even if
        // this one fails.
        invitationCodes(true);
        try {
            signIn("13800000003", "user1234");
            // the Me tab closed before its invitation look-up answers
            HomeActivity left = home();
            click(left, R.id.my);
            close(left);
            // About one second of idling and sleeping lets the look-up answer arrive after its
            // screen closed, before a second home screen is opened.
            for (int i = 0; i < 50; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            HomeActivity home = home();
            click(home, R.id.my);
            clickRow(home, R.id.fragment_my_rv, app().getString(R.string.invitation));
            Activity mine = open(next());
            assertTrue(mine instanceof MyInvitationActivity);
            android.support.v7.widget.RecyclerView list = mine.findViewById(R.id.invitation_list);
            String share = app().getString(R.string.share);
            await(() -> find(list, share) != null);
            assertTrue(find(list, share).performClick());
            String url = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
            // "invitation=" is 11 characters long, so adding 11 to its index starts the code right
            // after the equals sign.
            String code = url.substring(url.indexOf("invitation=") + 11);

            // A3: signed out, the launcher asks for a code and the code opens registration
            PreferencesStore.INSTANCE.clearSession();
            shadowOf(app()).clearNextStartedActivities();
            open(com.calmevel.yunying.launch.CheckInvitationActivity.class);
            Activity invitation = open(next());
            assertTrue(invitation instanceof com.calmevel.yunying.launch.InvitationActivity);
            type(invitation, R.id.et_my_invitation, code);
            Intent register = next();
            // the launcher's permission screen comes first on a fresh device
            while (!register.getComponent().getClassName().endsWith("UserRegisterActivity")) register = next();
            assertEquals(code, register.getStringExtra(Constants.INSTANCE.getINTENT_INVITATION()));
        } finally {
            invitationCodes(false);
        }
    }

    @Test
    public void aboutShowsTheVersionAndOffersFeedbackByMail() throws Exception {
        Activity about = open(AboutOurActivity.class);
        // The version shown must contain the expected version string.
        assertTrue(((android.widget.TextView) about.findViewById(R.id.tv_app_version)).getText().toString().contains("1.19.84301"));
        click(about, R.id.send_feed_back);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND mail intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void settingsCleanTheCacheOpenAboutAndLogOut() throws Exception {
        signIn("13800000003", "user1234");
        Activity settings = open(SettingActivity.class);
        clickRow(settings, R.id.setting_list, app().getString(R.string.clean_cache));
        await(() -> toasted(R.string.success));
        clickRow(settings, R.id.setting_list, app().getString(R.string.about));
        assertEquals(AboutOurActivity.class.getName(), next().getComponent().getClassName());
        clickRow(settings, R.id.setting_list, app().getString(R.string.exit));
        // Exiting finishes the settings screen, and the stored token must then be gone.
        await(settings::isFinishing);
        assertNull(PreferencesStore.INSTANCE.getToken());
    }

    @Test
    public void anAdminBansAndUnbansAUserFromTheirProfile() throws Exception {
        signIn("13800000001", "admin123");
        home();
        Intent intent = new Intent(app(), MyProfileActivity.class).putExtra(Constants.INSTANCE.getINTENT_USERNAME(), "Dan");
        MyProfileActivity profile = (MyProfileActivity) open(intent);
        await(() -> shown(profile, R.id.action_bannedUser));
        menuOf(profile).getMenu().performIdentifierAction(R.id.action_bannedUser, 0);
        // A one-day ban is chosen in the dialog before it is confirmed; the unban that follows
        // leaves the user unbanned.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.banned_one_day).performClick());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(profile, R.id.action_unbannedUser));
        menuOf(profile).getMenu().performIdentifierAction(R.id.action_unbannedUser, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(profile, R.id.action_bannedUser));
    }

    @Test
    public void myAvatarIsPickedFromTheAlbumCroppedAndUploaded() throws Exception {
        // External storage is marked mounted before the avatar screen opens.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        signIn("13800000003", "user1234");
        SessionResponse me = PreferencesStore.INSTANCE.getUserInfo();
        String before = me.getAvatar().getUrl();
        // The signed-in session goes to the avatar screen as an extra.
        Activity screen = open(new Intent(app(), MyProfileAvatarActivity.class).putExtra(Constants.INSTANCE.getINTENT_SESSION(), me));
        // another screen with its own photo helper opens meanwhile; the album still answers this one
        open(com.calmevel.yunying.function.publishtopic.PublishBoardContentActivity.class);
        submit(screen);
        Context owner = org.robolectric.shadows.ShadowDialog.getLatestDialog().getContext();
        while (!(owner instanceof Activity)) owner = ((android.content.ContextWrapper) owner).getBaseContext();
        assertTrue(owner == screen);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picked = png(new File(app().getCacheDir(), "me.png"));
        // The album result delivers the PNG file's URI to the avatar screen.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the crop screen is declared, so a device opens it; it hands back the cropped file
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A resolved activity proves the crop screen is declared in the manifest.
        assertNotNull(app().getPackageManager().resolveActivity(crop, 0));
        Robolectric.buildActivity(UCropActivity.class, crop).setup();
        cropped(screen, crop, picked);
        // A new avatar URL shows the upload reached the server and the stored user info.
        await(() -> !before.equals(GlobalController.INSTANCE.getUserInfo().getAvatar().getUrl()));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void theSpaceIsSharedFromTheMeTabByLinkQrCodeAndWeChat() throws Exception {
        signIn("13800000003", "user1234");
        HomeActivity home = home();
        click(home, R.id.my);
        // the share button on the space card
        await(() -> home.findViewById(R.id.invite_btn) != null);
        assertTrue(home.findViewById(R.id.invite_btn).performClick());
        Activity share = open(next());
        // The share URL is read from NetworkController so both the clipboard and the QR checks
        // compare with the same link.
        String url = com.calmevel.morecore.network.NetworkController.INSTANCE.getShareSpaceUrl();

        clickRow(share, R.id.list, app().getString(R.string.space_share_link));
        assertEquals(url, ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        clickRow(share, R.id.list, app().getString(R.string.space_share_qcode));
        Activity qr = open(next());
        Bitmap code = ((BitmapDrawable) ((android.widget.ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // The bitmap's ARGB pixels feed ZXing's RGBLuminanceSource; HybridBinarizer turns them
        // into a binary bitmap the QR reader decodes.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        com.google.zxing.BinaryBitmap scanned = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(url, new com.google.zxing.qrcode.QRCodeReader().decode(scanned).getText());

        // Marks the chat app as installed through a system property, which is cleared at the end
        // of the test.
        install("stubs.wechat.installed", com.calmevel.morefun.R.string.morefun_wx_app_name);
        clickRow(share, R.id.list, app().getString(R.string.space_share_wx));
        open(next());
        await(() -> toasted(R.string.share_success));
        System.clearProperty("stubs.wechat.installed");
    }

    @Test
    public void anAdminDeletesAllTopicsOfAUserFromTheirProfile() throws Exception {
        // A fresh user each run keeps old topics out of the count; for example nanoTime
        // 123456789012 % 1000000 gives 789012 and the name "Sam789012".
        String name = "Sam" + System.nanoTime() % 1000000;
        // The user is created by a chat-app session request keyed by "wx-" plus the name, and
        // their session is stored so the topics below are theirs.
        SessionResponse sam = new RequestLogic.Builder().setRequest(new SessionsRequest(SessionsRequest.Companion.getWECHAT())
                .addParams("wechat[uid]", "wx-" + name).addParams("username", name)).build().executeSync(SessionResponse.class);
        PreferencesStore.INSTANCE.setSession(sam);
        BoardsResponse boards = new RequestLogic.Builder().setRequest(new BoardsRequest()).build().executeSync(BoardsResponse.class);
        // Two topics are published in the first board, matching the count of 2 awaited below.
        for (String title : new String[]{"Old chairs", "Old tables"}) {
            new RequestLogic.Builder().setRequest(new PublishTopicRequest(boards.getBoards().get(0).id).addParams("title", title)
                    .addParams("body", "<p>Free to collect.</p>")).build().executeSync(TopicDetailResponse.class);
        }
        signIn("13800000001", "admin123");
        home();
        MyProfileActivity profile = (MyProfileActivity) open(new Intent(app(), MyProfileActivity.class)
                .putExtra(Constants.INSTANCE.getINTENT_USERNAME(), name));
        // The menu item and both topics must be present before deleting.
        await(() -> shown(profile, R.id.action_delete_all_topic) && topics(profile) == 2);
        menuOf(profile).getMenu().performIdentifierAction(R.id.action_delete_all_topic, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> topics(profile) == 0);
        // the no-topic card takes their place
        assertTrue(((com.mellarix.library.MoreAdapter) ((android.support.v7.widget.RecyclerView) profile.findViewById(R.id.my_profile_rv))
                .getAdapter()).getList().stream().anyMatch(item -> item instanceof EmptyState));
        // The server must also list no topics for this user.
        assertTrue(new RequestLogic.Builder().setRequest(new UserTopicRequest(sam.getId())).build()
                .executeSync(TopicsResponse.class).getTopics().isEmpty());
    }

    private static long topics(MyProfileActivity profile) {
        // Counts only Topic items, so the header and any EmptyState card are ignored.
        return ((com.mellarix.library.MoreAdapter) ((android.support.v7.widget.RecyclerView) profile.findViewById(R.id.my_profile_rv))
                .getAdapter()).getList().stream().filter(item -> item instanceof Topic).count();
    }

    /** The menu is inflated once the profile has loaded; till then the item is not there. */
    private boolean shown(MyProfileActivity profile, int item) {
        // findItem returns null until the menu is inflated, and a hidden item counts as not shown.
        MenuItem menuItem = menuOf(profile).getMenu().findItem(item);
        return menuItem != null && menuItem.isVisible();
    }

    @Test
    public void doNotDisturbIsKeptForTheCurrentSpace() throws Exception {
        signIn("13800000003", "user1234");
        home();
        Activity settings = open(SettingActivity.class);
        android.view.ViewGroup list = settings.findViewById(R.id.setting_list);
        // The do-not-disturb row appears once settings has loaded.
        await(() -> row(list, app().getString(R.string.disturb)) != null);
        android.widget.Switch sw = row(list, app().getString(R.string.disturb)).findViewById(R.id.sw);
        sw.performClick();
        await(() -> toasted(R.string.disturb_true));
        // The setting is stored per space and read back for the current one.
        assertTrue(PreferencesStore.INSTANCE.getDisturb(GlobalController.INSTANCE.getCurrentSpace()));
    }
}
