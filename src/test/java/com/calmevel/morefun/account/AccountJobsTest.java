package com.calmevel.morefun.account;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.model.Account;
import com.calmevel.morecore.network.request.RegistrationsRequest;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morefun.MoreFun;
import com.calmevel.morefun.R;
import com.calmevel.morefun.info.ErrorInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs of LoginRegisterOperation and AccountOperation through the network core, against a
 * local server on the manifest's web_server_url (127.0.0.1:8765).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static HttpServer server;
    /** path -> {status, body} the server answers with */
    private static final Map<String, String[]> answers = new ConcurrentHashMap<>();
    /** path -> decoded body of the last request to it */
    private static final Map<String, String> received = new ConcurrentHashMap<>();

    private Application app;
    private Activity activity;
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

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.put(path, URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), UTF_8), UTF_8));
            String[] answer = answers.getOrDefault(path, new String[]{"404", "{\"error\":{\"code\":\"not_found\"}}"});
            byte[] body = answer[1].getBytes(UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the manifest names no versionName; requests send the app version
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        MoreCore.INSTANCE.init(app);
        MoreFun.INSTANCE.init(app);
        ErrorInfo.INSTANCE.setContext(app);
        answers.clear();
        received.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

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

    @Test
    public void loginStoresTheSessionAndOpensHomeOrShowsTheServerError() throws Exception {
        answers.put("/api/v1/login", new String[]{"200", "{\"id\":\"u1\",\"username\":\"alice\",\"access_token\":{\"token\":\"tok-1\"}}"});
        LoginRegisterOperation.INSTANCE.login(account("13800000000", "secret1"), activity, listener);
        await(() -> outcome.length() > 0 && shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("succeed", outcome.toString());
        assertTrue(received.get("/api/v1/login").contains("phone_number=13800000000"));
        assertTrue(received.get("/api/v1/login").contains("password=secret1"));
        assertEquals("tok-1", PreferencesStore.INSTANCE.getToken().token);
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith(".HomeActivity"));

        outcome.setLength(0);
        answers.put("/api/v1/login", new String[]{"422", "{\"error\":{\"code\":\"wrong_password\"}}"});
        LoginRegisterOperation.INSTANCE.login(account("13800000000", "wrong"), activity, listener);
        await(() -> outcome.length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed", outcome.toString());
        assertEquals(app.getString(R.string.morefun_wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVerifiedRegistrationCodeLeadsToTheNicknameScreenWithTheRegistration() throws Exception {
        String register = Constants.INSTANCE.getCODE_ACTION_REGISTER();
        Account account = account("13900000000", "secret2");
        account.setAuthCode("123456");
        answers.put("/api/v1/verification_codes/verify", new String[]{"200", "{\"verified\":false}"});
        LoginRegisterOperation.INSTANCE.verifyCode(account, register, activity, listener);
        await(() -> outcome.length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.morefun_auth_code_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        answers.put("/api/v1/verification_codes/verify", new String[]{"200", "{\"verified\":true}"});
        LoginRegisterOperation.INSTANCE.verifyCode(account, register, activity, listener);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("succeedsucceed", outcome.toString());
        assertTrue(received.get("/api/v1/verification_codes/verify").contains("reason=registration"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getAction().endsWith(".function.login.ModifyNicknameActivity"));
        RegistrationsRequest registration =
                (RegistrationsRequest) next.getSerializableExtra(Constants.INSTANCE.getINTENT_REGISTER_TYPE());
        assertEquals("13900000000", registration.getParams().get("phone_number"));
        assertEquals("secret2", registration.getParams().get("password"));
    }

    @Test
    public void bindingWeChatRefreshesTheUserOrShowsTheServerError() throws Exception {
        answers.put("/api/v1/user/bind_wechat", new String[]{"200", "{}"});
        answers.put("/api/v1/user", new String[]{"200", "{\"id\":\"u1\",\"username\":\"alice\",\"login_methods\":[\"mobile\",\"wechat\"]}"});
        AccountOperation.INSTANCE.bindWeChat("wx-access", "wx-refresh", "wx-uid");
        await(() -> PreferencesStore.INSTANCE.getUserInfo() != null);
        assertTrue(received.get("/api/v1/user/bind_wechat").contains("uid=wx-uid"));
        assertTrue(PreferencesStore.INSTANCE.getUserInfo().isBindWechat());

        received.clear();
        answers.put("/api/v1/user/bind_wechat", new String[]{"422", "{\"error\":{\"code\":\"already_bound\"}}"});
        AccountOperation.INSTANCE.bindWeChat("wx-access", "wx-refresh", "wx-uid");
        String message = app.getString(R.string.morefun_already_bound);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(received.containsKey("/api/v1/user"));
    }

    @Test
    public void resettingThePasswordSignedOutLeadsToLoginAndClosesTheScreen() throws Exception {
        answers.put("/api/v1/user/reset_password", new String[]{"200", "{}"});
        AccountOperation.INSTANCE.resetPwd(account("13700000000", "newpass"), activity);
        await(activity::isFinishing);
        assertTrue(received.get("/api/v1/user/reset_password").contains("new_password=newpass"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith(".function.login.LoginMobileActivity"));
    }
}
