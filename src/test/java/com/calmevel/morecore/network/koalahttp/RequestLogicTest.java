/*
 * Tests RequestLogic against a local HttpServer on a free loopback port. The server records each
 * request as one line in seen and picks its status and body from the path. The tests check how
 * requests are encoded: a query string for GET, a form body for POST and a Bearer header from the
 * stored session. They also check how the outcomes map to respCode and respError, and that a 401
 * posts a LogoutEvent only while a token is stored.
 */
package com.calmevel.morecore.network.koalahttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.Subscription;
import com.calmevel.morecore.eventbus.bus.LogoutEvent;
import com.calmevel.morecore.network.request.BaseRequest;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.network.response.SubscriptionResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestLogicTest {
    private HttpServer server;
    private String base;
    /**
     * Each entry reads "METHOD URI BODY AUTH". A missing Authorization header is appended as the
     * word null.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        MoreCore.INSTANCE.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the OS choose a free port. The actual port is read back after start to build
        // base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            String path = exchange.getRequestURI().getPath();
            // /unauthorized gives 401, /invalid gives 422 and every other path gives 200.
            int status = path.equals("/unauthorized") ? 401 : path.equals("/invalid") ? 422 : 200;
            // /ok returns a subscriptions list and /garbage returns text that is not JSON. A 401
            // or 422 gets a JSON error code, and anything else gets an empty body.
            String reply = path.equals("/ok") ? "{\"subscriptions\":[\"/users/1\"]}" : path.equals("/garbage") ? "not json"
                    : status == 401 ? "{\"error\":{\"code\":\"unauthorized\"}}" : status == 422 ? "{\"error\":{\"code\":\"invalid_param\"}}" : "";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // In HttpServer a length of -1 means the response has no body, while 0 would mean a
            // chunked body of unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Stores a new session that has only its token set. RequestLogic then sends that token as the
     * Bearer value.
     */
    private static void login(String token) {
        SessionResponse session = new SessionResponse();
        session.getAccess_token().token = token;
        PreferencesStore.INSTANCE.setSession(session);
    }

    private <T extends com.calmevel.morecore.network.response.BaseResponse> T sync(String path, KoalaRequestType method, Class<T> cls) {
        return new RequestLogic.Builder().setTaskId(path).setRequest(new BaseRequest(base + path, method)).build().executeSync(cls);
    }

    @Test
    public void executeSendsTokenAndParamsAndAnswersOnTheMainThread() throws Exception {
        login("tok");
        final List<Object> calls = new ArrayList<>();
        // The expected URI "/ok?page=1" shows that a parameter with a null value is dropped. The
        // GET body is empty, which leaves two spaces before "Bearer" in the recorded line.
        BaseRequest request = new BaseRequest(base + "/ok", KoalaRequestType.GET).addParams("page", "1").addParams("after", null);
        new RequestLogic.Builder().setTaskId("subscriptions").setRequest(request).setListener(new KoalaTaskListener<SubscriptionResponse>() {
            @Override
            protected void onResponse(SubscriptionResponse result) {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off main");
            }

            @Override
            protected void onFinish() {
                calls.add("finish");
            }
        }).build().execute();
        // Polls at most 200 times at 20 ms each, about 4 s. Each pass idles the looper so
        // callbacks posted to the main thread can run, until both onResponse and onFinish are
        // recorded.
        for (int i = 0; i < 200 && calls.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If onResponse ran off the main thread, this entry is the string "off main" and the cast
        // fails.
        SubscriptionResponse result = (SubscriptionResponse) calls.get(0);
        assertEquals(0, result.respCode);
        assertEquals("/users/1", result.getSubscriptions().get(0));
        assertEquals("finish", calls.get(1));
        assertEquals("GET /ok?page=1  Bearer tok", seen.get(0));

        BaseRequest post = new BaseRequest(base + "/empty", KoalaRequestType.POST).addParams("text", "a b").addParams("n", "2");
        new RequestLogic.Builder().setRequest(post).build().executeSync(GeneralResponse.class);
        // POST parameters go form-encoded into the body in the order they were added, with a space
        // encoded as %20.
        assertEquals("POST /empty text=a%20b&n=2 Bearer tok", seen.get(1));
    }

    @Test
    public void outcomesMapToRespCodeAndRespError() throws Exception {
        assertEquals(NetworkConstants.OK, sync("/empty", KoalaRequestType.GET, GeneralResponse.class).respCode);
        // The line ends with " null" because no session token is stored at this point, so no
        // header is sent.
        assertTrue("no Authorization header without a stored token", seen.get(0).endsWith(" null"));

        GeneralResponse garbage = sync("/garbage", KoalaRequestType.GET, GeneralResponse.class);
        // A body that cannot be parsed yields the PARSER_ERROR code both as respCode and as the
        // respError code string.
        assertEquals(NetworkConstants.PARSER_ERROR, garbage.respCode);
        assertEquals("PARSER_ERROR", garbage.respError.code);

        GeneralResponse invalid = sync("/invalid", KoalaRequestType.PATCH, GeneralResponse.class);
        // The HTTP status itself becomes respCode, and the error code comes from the JSON body.
        assertEquals(422, invalid.respCode);
        assertEquals("invalid_param", invalid.respError.code);

        int closedPort;
        // Binding an ephemeral port and closing it leaves a port that should refuse connections,
        // which gives NETWORK_ERROR.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        GeneralResponse offline = new RequestLogic.Builder().setRequest(new BaseRequest("http://127.0.0.1:" + closedPort + "/x", KoalaRequestType.GET))
                .build().executeSync(GeneralResponse.class);
        assertEquals(NetworkConstants.NETWORK_ERROR, offline.respCode);
        assertEquals("NETWORK_ERROR", offline.respError.code);
    }

    @Test
    public void unauthorizedLogsOutOnlyWhileATokenIsStored() {
        final int[] logouts = {0};
        Subscription<LogoutEvent> logout = new Subscription<LogoutEvent>() {
            @Override
            public void handleMessage(LogoutEvent event) {
                logouts[0]++;
            }
        };
        EventBus.getDefault().register(logout);
        try {
            // No token is stored yet, so the 401 is still reported but posts no LogoutEvent.
            GeneralResponse anonymous = sync("/unauthorized", KoalaRequestType.GET, GeneralResponse.class);
            assertEquals(401, anonymous.respCode);
            assertEquals("unauthorized", anonymous.respError.code);
            // Idling runs any LogoutEvent delivery queued for the main thread before the count is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, logouts[0]);

            login("tok");
            // With a token stored, this 401 posts exactly one LogoutEvent; the request uses DELETE
            // rather than GET.
            sync("/unauthorized", KoalaRequestType.DELETE, GeneralResponse.class);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, logouts[0]);
        } finally {
            EventBus.getDefault().unregister(logout);
        }
    }
}
