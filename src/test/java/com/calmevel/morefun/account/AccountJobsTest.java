/*
 * Runs the account flows (sign-in, registration with a verification code, nickname check,
 * third-party sign-in and binding) against a running server. Results are observed the way the app
 * would show them: through the OperationListener, which appends "succeed" or "failed" to outcome;
 * through activities started from a bare test Activity; through toasts; and through
 * PreferencesStore. The operations answer asynchronously, so each step polls with await, which
 * also idles the main looper so that posted callbacks run. Verification codes are read from the
 * server's log file, whose path comes from a system property. register chains the helpers into a
 * complete new account and is reused by several tests.
 */
package com.calmevel.morefun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.eventbus.bus.ThirdPartyLoginEvent;
import com.calmevel.morecore.global.ActivityTask;
import com.calmevel.morecore.model.Account;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.RegistrationsRequest;
import com.calmevel.morecore.network.request.SessionsRequest;
import com.calmevel.morecore.network.request.UserExitRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morefun.MoreFun;
import com.calmevel.morefun.R;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.yunying.function.login.ResetPwdActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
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

/**
 * The account jobs of LoginRegisterOperation and AccountOperation against the stand-in server (stubs/server),
 * which `mvn test` starts on the manifest's web_server_url; the verification codes it sends are read from
 * its log file (-Dstand-in.log).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Starts from the clock's last eight digits so new phone numbers differ between runs. The
     * counter is shared by register, weChat and the nickname check.
     */
    private static long nextPhone = System.currentTimeMillis() % 100000000L;

    private Application app;
    private Activity activity;
    /**
     * Cleared with setLength(0) before each step and compared as a whole string, so a doubled
     * callback would show up as "succeedsucceed".
     */
    private final StringBuilder outcome = new StringBuilder();
    private final OperationListener listener = new OperationListener() {
        @Override
        public void succeed() {
            outcome.append("succeed");
        }

        @Override
        public void failed() {
            outcome.append("failed");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the manifest names no versionName; requests send the app version
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        MoreCore.INSTANCE.init(app);
        MoreFun.INSTANCE.init(app);
        ErrorInfo.INSTANCE.setContext(app);
        // A bare Activity serves as the context passed to the operations and records the
        // activities they start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds, idling the main looper each turn.
     * The final check fails with "no answer in time".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private static Account account(String phone, String password) {
        Account account = new Account();
        account.setPhoneNum(phone);
        account.setPassword(password);
        return account;
    }

    /** Asks for a code through the app and takes it from the server's log. */
    private String authCode(Account account, String action, String reason) throws Exception {
        outcome.setLength(0);
        LoginRegisterOperation.INSTANCE.getAuthCode(account, action, listener);
        await(() -> outcome.length() > 0);
        assertEquals("succeed", outcome.toString());
        outcome.setLength(0);
        // The log prefix includes the phone number and the reason text, so codes for other phones
        // or actions are ignored.
        String line = "verification code for " + account.getPhoneNum() + " (" + reason + "): ";
        List<String> log = Files.readAllLines(Path.of(System.getProperty("stand-in.log")));
        String code = null;
        // The last matching line wins, so when a phone has asked more than once the newest code is
        // used.
        for (String l : log) if (l.startsWith(line)) code = l.substring(line.length());
        assertNotNull("no code in the server log", code);
        return code;
    }

    /** A new user registered the way the app does it: code, verify, nickname screen's request, register. */
    private Account register() throws Exception {
        String register = Constants.INSTANCE.getCODE_ACTION_REGISTER();
        // Builds "139" plus eight digits, e.g. nextPhone 12345678 gives 13912345678. The modulo
        // keeps it to eight digits as the counter grows.
        Account account = account(String.format("139%08d", nextPhone++ % 100000000L), "secret2");
        account.setAuthCode(authCode(account, register, "registration"));
        LoginRegisterOperation.INSTANCE.verifyCode(account, register, activity, listener);
        // A correct code makes verifyCode start the nickname screen, which is the signal waited
        // for here.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getAction().endsWith(".function.login.ModifyNicknameActivity"));
        // The request that verifyCode prepared travels in the intent extra and is handed back for
        // the registration call.
        RegistrationsRequest request =
                (RegistrationsRequest) next.getSerializableExtra(Constants.INSTANCE.getINTENT_REGISTER_TYPE());
        account.setUserName("u" + account.getPhoneNum());
        outcome.setLength(0);
        LoginRegisterOperation.INSTANCE.userRegister(account, request, activity, listener);
        // Waits for the stored token as well as the listener, so the user-info check below sees
        // the new session.
        await(() -> outcome.length() > 0 && PreferencesStore.INSTANCE.getToken() != null);
        assertEquals("succeed", outcome.toString());
        assertEquals(account.getUserName(), PreferencesStore.INSTANCE.getUserInfo().getUsername());
        return account;
    }

    @Test
    public void loginStoresTheSessionAndOpensHomeOrShowsTheServerError() throws Exception {
        LoginRegisterOperation.INSTANCE.login(account("13800000003", "user1234"), activity, listener);
        // Success both reports to the listener and starts HomeActivity, so the wait covers both.
        await(() -> outcome.length() > 0 && shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("succeed", outcome.toString());
        assertNotNull(PreferencesStore.INSTANCE.getToken().token);
        assertEquals("Cleo", PreferencesStore.INSTANCE.getUserInfo().getUsername());
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith(".HomeActivity"));

        outcome.setLength(0);
        LoginRegisterOperation.INSTANCE.login(account("13800000003", "wrong1"), activity, listener);
        await(() -> outcome.length() > 0);
        // An extra idle lets the toast that follows the failure run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed", outcome.toString());
        assertEquals(app.getString(R.string.morefun_wrong_password), ShadowToast.getTextOfLatestToast());
        // No screen is started on a failed sign-in.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeIsToldAndARightOneLeadsThroughTheNicknameScreenToASession() throws Exception {
        String register = Constants.INSTANCE.getCODE_ACTION_REGISTER();
        Account account = account("13900000000", "secret2");
        String code = authCode(account, register, "registration");
        // Picks whichever of the two fixed codes differs from the real one, so the attempt is
        // always wrong.
        account.setAuthCode(code.equals("000000") ? "000001" : "000000");
        LoginRegisterOperation.INSTANCE.verifyCode(account, register, activity, listener);
        await(() -> outcome.length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.morefun_auth_code_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers a fresh phone, so the wrong attempt above on the fixed number doesn't affect
        // it.
        register();
    }

    @Test
    public void bindingWeChatRefreshesTheUserOrShowsTheServerError() throws Exception {
        register();
        // Each call uses a new uid from nanoTime, so it doesn't clash with an earlier bind.
        AccountOperation.INSTANCE.bindWeChat("wx-access", "wx-refresh", "wx-" + System.nanoTime());
        await(() -> PreferencesStore.INSTANCE.getUserInfo().isBindWechat());

        // A second bind for an account that is already bound is refused, and the server's error
        // shows as the already-bound toast.
        AccountOperation.INSTANCE.bindWeChat("wx-access", "wx-refresh", "wx-" + System.nanoTime());
        String message = app.getString(R.string.morefun_already_bound);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNicknameCheckTheServerRefusesIsToldAsAFailure() throws Exception {
        LoginRegisterOperation.INSTANCE.login(account("13800000004", "user5678"), activity, listener);
        await(() -> outcome.length() > 0);
        // the session ends at the server (signed out elsewhere) while the app still holds its token
        assertEquals(0, new RequestLogic.Builder().setRequest(new UserExitRequest()).build()
                .executeSync(GeneralResponse.class).respCode);
        outcome.setLength(0);
        // Takes the name from the shared counter, so the refusal comes from the ended session
        // rather than from a taken name.
        LoginRegisterOperation.INSTANCE.checkNickname("free" + nextPhone++, listener);
        await(() -> outcome.length() > 0);
        assertEquals("failed", outcome.toString());
    }

    /** A WeChat sign-in as WXEntryActivity posts it: a new uid, with the avatar at headerUrl. */
    private static ThirdPartyLoginEvent weChat(String headerUrl) {
        // The uid and name come from the shared counter, so every sign-in is new to the server.
        long id = nextPhone++;
        return new ThirdPartyLoginEvent(SessionsRequest.Companion.getWECHAT(), "wx-access", "wx-refresh", "wx-" + id, "w" + id, headerUrl);
    }

    @Test
    public void aThirdPartySignInWhoseAvatarCannotBeFetchedSignsInWithoutOne() throws Exception {
        File picture = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 64x48 PNG to the cache so the avatar at its file URI can be read.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThirdLoginOperation.INSTANCE.thirdLogin(weChat(picture.toURI().toString()), activity, listener);
        await(() -> outcome.length() > 0);
        assertEquals("succeed", outcome.toString());
        // The avatar was fetched and uploaded, so the stored URL is not empty.
        assertNotEquals("", PreferencesStore.INSTANCE.getUserInfo().getAvatar().getUrl());

        outcome.setLength(0);
        // Points the avatar at a path on the preview host that serves no file.
        ThirdLoginOperation.INSTANCE.thirdLogin(weChat(NetworkController.INSTANCE.getPreviewHost() + "files/gone.jpg"), activity, listener);
        // Waits for "succeed" specifically; the equality check then shows that no "failed" came
        // before it.
        await(() -> outcome.indexOf("succeed") >= 0);
        assertEquals("succeed", outcome.toString());
        assertEquals("", PreferencesStore.INSTANCE.getUserInfo().getAvatar().getUrl());
    }

    @Test
    public void theUnbindDialogOffersBackBesideConfirm() {
        // With true, setWeChat opens the unbind confirmation dialog as the latest dialog.
        AccountOperation.INSTANCE.setWeChat(true, activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.morecore_sure), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.back), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    /** Whether ActivityTask still holds the screen for a sign-in to finish. */
    private static boolean held(Activity screen) throws ReflectiveOperationException {
        // Reads ActivityTask's private static activityList by reflection.
        java.lang.reflect.Field list = ActivityTask.class.getDeclaredField("activityList");
        list.setAccessible(true);
        return ((List<?>) list.get(null)).contains(screen);
    }

    @Test
    public void aSignInScreenLeftIsNoLongerHeld() throws Exception {
        ActivityController<ResetPwdActivity> screen = Robolectric.buildActivity(ResetPwdActivity.class).setup();
        // Setting up the screen adds it to the list, and finishing and destroying it must remove
        // it.
        assertTrue(held(screen.get()));
        screen.get().finish();
        screen.pause().stop().destroy();
        assertFalse(held(screen.get()));
    }
}
