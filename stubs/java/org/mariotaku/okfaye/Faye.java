// Stand-in for org.mariotaku.okfaye (the OkFaye client, served by no registry): only what the
// app's WebSocketClient uses. A small Bayeux client (handshake, subscribe, connect, disconnect,
// with the extension as "ext" on every message) over an okhttp-ws WebSocketCall.
package org.mariotaku.okfaye;

import com.bluelinelabs.logansquare.LoganSquare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;
import okio.Buffer;

public class Faye {

    public static final int UNCONNECTED = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;
    public static final int DISCONNECTED = 4;

    public interface Callback<T> {
        void callback(T message);
    }

    public interface ErrorListener {
        void error(IOException e, int code, String reason);
    }

    private final Map<String, Callback<String>> channels = new ConcurrentHashMap<>();
    private volatile int state = UNCONNECTED;
    private WebSocket webSocket;
    private String clientId;
    private int messageId;
    private Extension extension;
    private ErrorListener errorListener;

    /**
     * Opens the socket of the call; the handshake follows as soon as it is open.
     */
    public static Faye create(OkHttpClient client, WebSocketCall call) {
        Faye faye = new Faye();
        faye.state = CONNECTING;
        call.enqueue(faye.listener);
        return faye;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public int getState() {
        return state;
    }

    /**
     * Messages published on the channel go to the callback as the JSON text of their data. Before
     * the handshake has finished the subscription waits and is sent right after it.
     */
    public void subscribe(String channel, Callback<String> callback) {
        channels.put(channel, callback);
        if (state == CONNECTED) {
            sendSubscribe(channel);
        }
    }

    public void disconnect() {
        if (state != CONNECTED) {
            return;
        }
        state = DISCONNECTED;
        try {
            send(message("/meta/disconnect"));
            webSocket.close(1000, "Closed");
        } catch (IOException | JSONException e) {
            reportError(e instanceof IOException ? (IOException) e : new IOException(e), 0, e.getMessage());
        }
    }

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            webSocket = socket;
            handshake();
        }

        @Override
        public void onFailure(IOException e, Response response) {
            state = DISCONNECTED;
            reportError(e, response == null ? 0 : response.code(), response == null ? e.getMessage() : response.message());
        }

        @Override
        public void onMessage(ResponseBody body) throws IOException {
            String text = body.string();
            try {
                JSONArray messages = text.trim().startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
                for (int i = 0; i < messages.length(); i++) {
                    receive(messages.getJSONObject(i));
                }
            } catch (JSONException e) {
                reportError(new IOException(e), 0, e.getMessage());
            }
        }

        @Override
        public void onPong(Buffer payload) {
        }

        @Override
        public void onClose(int code, String reason) {
            state = DISCONNECTED;
        }
    };

    private void receive(JSONObject message) throws IOException, JSONException {
        String channel = message.optString("channel");
        JSONObject advice = message.optJSONObject("advice");
        String reconnect = advice == null ? "" : advice.optString("reconnect");
        switch (channel) {
            case "/meta/handshake":
                if (message.optBoolean("successful")) {
                    clientId = message.optString("clientId");
                    state = CONNECTED;
                    for (String subscription : channels.keySet()) {
                        sendSubscribe(subscription);
                    }
                    sendConnect();
                } else {
                    reportError(null, 0, message.optString("error"));
                }
                break;
            case "/meta/connect":
                if ("handshake".equals(reconnect)) {
                    handshake();
                } else if (state == CONNECTED && !"none".equals(reconnect)) {
                    sendConnect();
                }
                break;
            case "/meta/subscribe":
                if (!message.optBoolean("successful")) {
                    channels.remove(message.optString("subscription"));
                    reportError(null, 0, message.optString("error"));
                }
                break;
            case "/meta/disconnect":
            case "/meta/unsubscribe":
                break;
            default:
                Callback<String> callback = channels.get(channel);
                if (callback != null && message.has("data")) {
                    callback.callback(message.get("data").toString());
                }
                break;
        }
    }

    private void handshake() {
        clientId = null;
        try {
            JSONObject handshake = message("/meta/handshake");
            handshake.put("version", "1.0");
            handshake.put("supportedConnectionTypes", new JSONArray().put("websocket"));
            send(handshake);
        } catch (IOException | JSONException e) {
            reportError(e instanceof IOException ? (IOException) e : new IOException(e), 0, e.getMessage());
        }
    }

    private void sendSubscribe(String channel) {
        try {
            JSONObject subscribe = message("/meta/subscribe");
            subscribe.put("subscription", channel);
            send(subscribe);
        } catch (IOException | JSONException e) {
            reportError(e instanceof IOException ? (IOException) e : new IOException(e), 0, e.getMessage());
        }
    }

    private void sendConnect() throws IOException, JSONException {
        JSONObject connect = message("/meta/connect");
        connect.put("connectionType", "websocket");
        send(connect);
    }

    /**
     * A message on the channel with the next id, the client id once there is one, and the ext.
     */
    private synchronized JSONObject message(String channel) throws IOException, JSONException {
        JSONObject message = new JSONObject();
        message.put("channel", channel);
        message.put("id", Integer.toString(++messageId, 36));
        if (clientId != null) {
            message.put("clientId", clientId);
        }
        if (extension != null) {
            message.put("ext", new JSONObject(LoganSquare.serialize(extension)));
        }
        return message;
    }

    private synchronized void send(JSONObject message) throws IOException {
        webSocket.sendMessage(RequestBody.create(WebSocket.TEXT, new JSONArray().put(message).toString()));
    }

    private void reportError(IOException e, int code, String reason) {
        if (errorListener != null) {
            errorListener.error(e, code, reason);
        }
    }
}
