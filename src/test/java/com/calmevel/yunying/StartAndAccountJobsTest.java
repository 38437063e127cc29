/*
 * Walks the start and account flows through real activities, using the Screens helpers imported
 * statically. A test opens a screen, types and clicks, takes the next started intent with next()
 * and opens it. It then checks the token and user info in PreferencesStore. Verification codes
 * come from code(phone, purpose, action), wrapped around the click that requests the code. Tests
 * that change a seeded user change it back, and tests that fake an installed WeChat or Weibo set a
 * system property with install and clear it at the end.
 */
package com.calmevel.yunying;

import static com.calmevel.yunying.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.yunying.controller.PermissionsActivity;
import com.calmevel.yunying.function.login.AuthCodeActivity;
import com.calmevel.yunying.function.login.MobileSettingActivity;
import com.calmevel.yunying.function.manage.AccountBindActivity;
import com.calmevel.yunying.launch.InvitationActivity;
import com.calmevel.yunying.ui.me.SettingActivity;
import com.calmevel.yunying.function.login.LoginMobileActivity;
import com.calmevel.yunying.function.login.ModifyNicknameActivity;
import com.calmevel.yunying.function.login.ResetPwdActivity;
import com.calmevel.yunying.function.login.StartUseActivity;
import com.calmevel.yunying.function.login.UserRegisterActivity;
import com.calmevel.yunying.launch.CheckInvitationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs A1–A12 (start and account) walked through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountJobsTest {
    /**
     * The counter starts from nanoTime modulo 100000000, so the numbers differ from run to run. It
     * is shared by all tests and grows by one on each call.
     */
    private static long nextPhone = System.nanoTime() % 100000000L;

    private static String newPhone() {
        // The prefix "137" is followed by eight zero-padded digits; a counter of 42 gives
        // "13700000042". The modulo keeps the suffix at eight digits.
        return String.format("137%08d", nextPhone++ % 100000000L);
    }

    @Test
    public void launchWithoutSessionAsksTheServerAndOpensHomeWhenNoCodeIsNeeded() throws Exception {
        // The flag is set first, so the test can check that the gate clears it.
        PreferencesStore.INSTANCE.setInvitation(true);
        Activity gate = open(CheckInvitationActivity.class);
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(PreferencesStore.INSTANCE.getInvitation());
        // The gate finishes after starting HomeActivity.
        assertTrue(gate.isFinishing());
    }

    @Test
    public void aNewNumberSignsUpThroughCodeAndNickname() throws Exception {
        // A fresh number, so the start screen routes to registration instead of login, as the
        // assertion below checks.
        String phone = newPhone();
        Activity start = open(StartUseActivity.class);
        type(start, R.id.login_phone_num, phone);
        click(start, R.id.btn_start_submit);
        Activity register = open(next());
        assertTrue(register instanceof UserRegisterActivity);
        type(register, R.id.register_phone_pwd, "secret2");
        // The "registration" code is captured around the submit click that requests it.
        String code = code(phone, "registration", () -> click(register, R.id.btn_register_submit));
        Activity auth = open(next());
        assertTrue(auth instanceof AuthCodeActivity);
        type(auth, R.id.auth_phone_code, code);
        click(auth, R.id.btn_auth_submit);
        Activity nickname = open(next());
        assertTrue(nickname instanceof ModifyNicknameActivity);
        // The nickname is "n" plus the number from its sixth digit on, so it is unique like the
        // number.
        type(nickname, R.id.nickname_username, "n" + phone.substring(5));
        click(nickname, R.id.btn_nickname_submit);
        // The token is only set once the nickname is submitted, so the test waits for it.
        await(() -> PreferencesStore.INSTANCE.getToken() != null);
        assertEquals("n" + phone.substring(5), PreferencesStore.INSTANCE.getUserInfo().getUsername());
        assertEquals(phone, PreferencesStore.INSTANCE.getUserInfo().getPhone_number());
        // the closed screens leave the event bus
        close(register);
        close(start);
        assertFalse(subscribed(register));
        assertFalse(subscribed(start));
    }

    @Test
    public void aKnownNumberLogsInWithItsPassword() throws Exception {
        Activity start = open(StartUseActivity.class);
        type(start, R.id.login_phone_num, "13800000003");
        click(start, R.id.btn_start_submit);
        Activity login = open(next());
        assertTrue(login instanceof LoginMobileActivity);
        type(login, R.id.login_phone_pwd, "user1234");
        click(login, R.id.btn_login_submit);
        Intent home = next();
        // The home screen is recognised by its intent action, not by a component.
        assertTrue(home.getAction().endsWith(".HomeActivity"));
        assertEquals("Cleo", PreferencesStore.INSTANCE.getUserInfo().getUsername());
        close(login);
        assertFalse(subscribed(login));
    }

    @Test
    public void aForgottenPasswordIsResetByCodeAndLeadsBackToLogin() throws Exception {
        // The login screen opens directly, with the phone number as an extra, skipping the start
        // screen.
        Intent intent = new Intent(app(), LoginMobileActivity.class).putExtra(Constants.INSTANCE.getINTENT_PHONE_NUM(), "13800000004");
        Activity login = open(intent);
        click(login, R.id.login_mobile_find_pwd);
        Activity auth = open(next());
        assertTrue(auth instanceof AuthCodeActivity);
        // The "reset_password" code is captured around the click that requests it on the code
        // screen.
        type(auth, R.id.auth_phone_code, code("13800000004", "reset_password", () -> click(auth, R.id.auth_get_auth_code)));
        click(auth, R.id.btn_auth_submit);
        Activity reset = open(next());
        assertTrue(reset instanceof ResetPwdActivity);
        // the same password again, so the seeded user keeps it
        type(reset, R.id.reset_pwd_pwd, "user5678");
        type(reset, R.id.reset_pwd_pwd_again, "user5678");
        click(reset, R.id.reset_pwd_submit);
        Activity again = open(next());
        assertTrue(again instanceof LoginMobileActivity);
        // Resetting returns to login without signing in, so no token is stored.
        assertNull(PreferencesStore.INSTANCE.getToken());
    }

    @Test
    public void myNumberIsChangedByCodeFromTheBindingsInSettings() throws Exception {
        signIn("13800000004", "user5678");
        Activity settings = open(SettingActivity.class);
        clickRow(settings, R.id.setting_list, app().getString(R.string.bind_account));
        Activity bindings = open(next());
        clickRow(bindings, R.id.integration_account_bind, app().getString(R.string.phone));
        Activity mobile = open(next());
        assertTrue(mobile instanceof MobileSettingActivity);
        // to a new number and back, so the seeded user keeps hers
        for (String number : new String[]{newPhone(), "13800000004"}) {
            click(mobile, R.id.btn_change_phone_num);
            // The change button opens a dialog. The test types the number, requests and types the
            // code, then confirms with the positive button.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.bind_phone)).setText(number);
            String code = code(number, "change_phone_number", () -> dialog.findViewById(R.id.bind_phone_code_btn).performClick());
            ((TextView) dialog.findViewById(R.id.bind_phone_code)).setText(code);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The screen's number label must show the new number before the next round starts.
            await(() -> number.contentEquals(((TextView) mobile.findViewById(R.id.tv_unbind_phone_num)).getText()));
        }
        close(mobile);
        close(bindings);
        assertFalse(subscribed(mobile));
        assertFalse(subscribed(bindings));
    }

    @Test
    public void weChatSignsInANewUserFromTheStartScreen() throws Exception {
        // install fakes an installed WeChat through the system property; it is cleared again at
        // the end of the test.
        install("stubs.wechat.installed", com.calmevel.morefun.R.string.morefun_wx_app_name);
        Activity start = open(StartUseActivity.class);
        click(start, R.id.login_wx);
        open(next());
        await(() -> PreferencesStore.INSTANCE.getToken() != null && start.isFinishing());
        assertTrue(PreferencesStore.INSTANCE.getUserInfo().isBindWechat());
        System.clearProperty("stubs.wechat.installed");
    }

    @Test
    public void weiboSignsInANewUserFromTheStartScreenOnceItIsInstalled() throws Exception {
        Activity start = open(StartUseActivity.class);
        click(start, R.id.login_wb);
        // Without Weibo installed, the click only shows the failure toast and starts no activity.
        await(() -> toasted(com.calmevel.morefun.R.string.morefun_share_wb_fail));
        assertNull(shadowOf(app()).getNextStartedActivity());

        install("stubs.weibo.installed", com.calmevel.morefun.R.string.morefun_wb_app_name);
        click(start, R.id.login_wb);
        open(next());
        await(() -> PreferencesStore.INSTANCE.getToken() != null && start.isFinishing());
        assertTrue(PreferencesStore.INSTANCE.getUserInfo().isBindWeibo());
        System.clearProperty("stubs.weibo.installed");
    }

    @Test
    public void weChatIsBoundAndUnboundFromTheBindings() throws Exception {
        install("stubs.wechat.installed", com.calmevel.morefun.R.string.morefun_wx_app_name);
        signIn("13800000002", "mod12345");
        Activity bindings = open(AccountBindActivity.class);
        // The list is kept to look up the WeChat row's text after each change.
        android.view.ViewGroup list = bindings.findViewById(R.id.integration_account_bind);
        String weChatRow = app().getString(R.string.wechat);
        clickRow(bindings, R.id.integration_account_bind, weChatRow);
        open(next());
        await(() -> PreferencesStore.INSTANCE.getUserInfo().isBindWechat());
        await(() -> shows(row(list, weChatRow), app().getString(R.string.bind)));

        clickRow(bindings, R.id.integration_account_bind, weChatRow);
        // A second click on the bound row asks for confirmation before unbinding.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> !PreferencesStore.INSTANCE.getUserInfo().isBindWechat());
        await(() -> shows(row(list, weChatRow), app().getString(R.string.unbind)));
        System.clearProperty("stubs.wechat.installed");
    }

    @Test
    public void deniedPermissionsCloseTheInvitationScreen() throws Exception {
        // Opening the invitation screen first starts PermissionsActivity.
        Activity invitation = open(InvitationActivity.class);
        Intent ask = next();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // Sends back result code 1 with no data, and the invitation screen must then finish.
        shadowOf(invitation).receiveResult(ask, 1, null);
        assertTrue(invitation.isFinishing());
    }
}
