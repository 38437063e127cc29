package com.calmevel.yunying;

import static com.calmevel.yunying.Screens.*;
import static org.junit.Assert.assertEquals;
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
import android.view.Menu;

import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Topic;
import com.calmevel.morecore.network.request.FavTopicRequest;
import com.calmevel.morecore.network.request.TopicsRequest;
import com.calmevel.morecore.network.response.TopicsResponse;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.StarredTopicRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.ui.me.AboutOurActivity;
import com.calmevel.yunying.ui.me.FavTopicActivity;
import com.calmevel.yunying.ui.me.MyInvitationActivity;
import com.calmevel.yunying.ui.me.MyProfileActivity;
import com.calmevel.yunying.ui.me.MyProfileBioActivity;
import com.calmevel.yunying.ui.me.MyProfileInfoActivity;
import com.calmevel.yunying.ui.me.MyProfileNameActivity;
import com.calmevel.yunying.ui.me.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs G1–G12 (me and profile) walked through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    private static void submit(Activity editor) {
        Menu menu = ((SoleToolbar) editor.findViewById(com.calmevel.moreviewtype.R.id.toolbar)).getMenu();
        ((android.support.v7.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(0), 0);
    }

    private static PopupMenu menuOf(MyProfileActivity profile) {
        try {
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
        for (int cell : new int[]{R.string.starred, R.string.drafts, R.string.setting, R.string.manage_space}) {
            await(() -> row(home.findViewById(R.id.fragment_my_rv), app().getString(cell)) != null);
        }
        shadowOf(app()).clearNextStartedActivities();
        // row 0 is the space card, row 1 my header
        assertTrue(((android.view.ViewGroup) home.findViewById(R.id.fragment_my_rv)).getChildAt(1).performClick());
        assertEquals(MyProfileActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void anotherUsersProfileShowsThemAndTheirTopicsAndBlocksThem() throws Exception {
        signIn("13800000003", "user1234");
        home();
        Intent intent = new Intent(app(), MyProfileActivity.class).putExtra(Constants.INSTANCE.getINTENT_USERNAME(), "Dan");
        MyProfileActivity profile = (MyProfileActivity) open(intent);
        await(() -> profile.findViewById(R.id.my_profile_rv) != null
                && ((android.view.ViewGroup) profile.findViewById(R.id.my_profile_rv)).getChildCount() > 1);
        await(() -> shown(profile, R.id.action_blockedUser));
        menuOf(profile).getMenu().performIdentifierAction(R.id.action_blockedUser, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(profile, R.id.action_unblockedUser));
        menuOf(profile).getMenu().performIdentifierAction(R.id.action_unblockedUser, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(profile, R.id.action_blockedUser));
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
        clickRow(info, R.id.profile_list, "Daniel");

        clickRow(info, R.id.profile_list, app().getString(R.string.bio));
        Activity bio = open(next());
        assertTrue(bio instanceof MyProfileBioActivity);
        type(bio, R.id.input_text, "Walks by the river.");
        submit(bio);
        await(bio::isFinishing);
        assertEquals("Walks by the river.", GlobalController.INSTANCE.getUserInfo().getBio());

        name = open(new Intent(app(), MyProfileNameActivity.class));
        type(name, R.id.input_text, "Dan");
        submit(name);
        await(name::isFinishing);
    }

    @Test
    public void starredTopicsAreListedAndUnstarredByALongPress() throws Exception {
        signIn("13800000002", "mod12345");
        Topic topic = new RequestLogic.Builder().setRequest(new TopicsRequest().addParams("type", "latest"))
                .build().executeSync(TopicsResponse.class).getTopics().get(0);
        new RequestLogic.Builder().setRequest(new StarredTopicRequest().addParams("topic_id", topic.id))
                .build().executeSync(GeneralResponse.class);
        Activity fav = open(FavTopicActivity.class);
        clickRow(fav, R.id.recycler_view, topic.title);
        assertEquals(topic.id, next().getStringExtra(Constants.INSTANCE.getINTENT_TOPIC_ID()));
        longPressRow(fav, R.id.recycler_view, topic.title);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> toasted(R.string.unstar_success));
        assertTrue(new RequestLogic.Builder().setRequest(new FavTopicRequest()).build()
                .executeSync(TopicsResponse.class).getTopics().isEmpty());
    }

    @Test
    public void myInvitationCodeIsCopiedAndOpensRegistrationWhenEntered() throws Exception {
        signIn("13800000003", "user1234");
        Activity mine = open(MyInvitationActivity.class);
        android.support.v7.widget.RecyclerView list = mine.findViewById(R.id.invitation_list);
        String share = app().getString(R.string.share);
        await(() -> find(list, share) != null);
        assertTrue(find(list, share).performClick());
        String url = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        String code = url.substring(url.indexOf("invitation=") + 11);

        PreferencesStore.INSTANCE.clearSession();
        Activity invitation = open(com.calmevel.yunying.launch.InvitationActivity.class);
        type(invitation, R.id.et_my_invitation, code);
        Intent register = next();
        // the launcher's permission screen comes first on a fresh device
        while (!register.getComponent().getClassName().endsWith("UserRegisterActivity")) register = next();
        assertEquals(code, register.getStringExtra(Constants.INSTANCE.getINTENT_INVITATION()));
    }

    @Test
    public void aboutShowsTheVersionAndOffersFeedbackByMail() throws Exception {
        Activity about = open(AboutOurActivity.class);
        assertTrue(((android.widget.TextView) about.findViewById(R.id.tv_app_version)).getText().toString().contains("1.19.84301"));
        click(about, R.id.send_feed_back);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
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
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.banned_one_day).performClick());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(profile, R.id.action_unbannedUser));
        menuOf(profile).getMenu().performIdentifierAction(R.id.action_unbannedUser, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(profile, R.id.action_bannedUser));
    }

    /** The menu is inflated once the profile has loaded; till then the item is not there. */
    private boolean shown(MyProfileActivity profile, int item) {
        MenuItem menuItem = menuOf(profile).getMenu().findItem(item);
        return menuItem != null && menuItem.isVisible();
    }

    @Test
    public void doNotDisturbIsKeptForTheCurrentSpace() throws Exception {
        signIn("13800000003", "user1234");
        home();
        Activity settings = open(SettingActivity.class);
        android.view.ViewGroup list = settings.findViewById(R.id.setting_list);
        await(() -> row(list, app().getString(R.string.disturb)) != null);
        android.widget.Switch sw = row(list, app().getString(R.string.disturb)).findViewById(R.id.sw);
        sw.performClick();
        await(() -> toasted(R.string.disturb_true));
        assertTrue(PreferencesStore.INSTANCE.getDisturb(GlobalController.INSTANCE.getCurrentSpace()));
    }
}
