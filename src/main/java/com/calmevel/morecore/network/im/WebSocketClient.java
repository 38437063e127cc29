/*
 * Keeps one shared Faye connection for instant messages. connect and initSubscription need a
 * stored token. The subscription list is fetched in the background, and on an OK reply initFaye
 * builds the web socket call and Faye client, sets an extension with the token and current space,
 * and subscribes the shared callback to each channel. disconnect tears down on a new thread and
 * clears the singleton, so the next getInstance starts fresh.
 */
package com.calmevel.morecore.network.im;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.LoadMediaEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.ConversationMessage;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.model.Token;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.morecore.network.koalahttp.KoalaGson;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.koalahttp.OkHttpUtils;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.SubscriptionRequest;
import com.calmevel.morecore.network.response.SubscriptionResponse;
import com.calmevel.morecore.store.db.MessageDatabase;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Logger;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ws.WebSocketCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mariotaku.okfaye.Faye;

public class WebSocketClient {

    /**
     * Empty, so errors that Faye reports get no handling in this class.
     */
    private Faye.ErrorListener errorListener = new Faye.ErrorListener() {
        @Override
        public void error(IOException e, int code, String reason) {
        }
    };

    private Faye.Callback<String> callback = new Faye.Callback<String>() {
        @Override
        public void callback(String message) {
            try {
                JSONObject object = new JSONObject(message);
                // optString returns an empty string for a missing key, so a frame with no type
                // matches neither branch and is dropped.
                String type = object.optString("type");
                String messageStr = object.optString("message");
                boolean repeat;
                if ("message".equals(type)) {
                    // KoalaGson.fromJson gives null for empty or unparsable text, and a null bean
                    // posts no event.
                    final ConversationMessage bean = KoalaGson.fromJson(ConversationMessage.class, messageStr);
                    repeat = MessageDatabase.isRepeat(bean);
                    // Only messages not flagged by MessageDatabase.isRepeat are posted.
                    if (!repeat && bean != null) {
                        EventBus.getDefault().post(new LoadMediaEvent(bean, true));
                        Logger.INSTANCE.d("IMFaye", " new Message: " + bean.text + " type:" + bean.media_type + " from " + bean.sender.username);
                    }
                } else if ("subscribe".equals(type)) {
                    JSONArray subs = object.optJSONArray("subscriptions");
                    for (int i = 0; i < subs.length(); i++) {
                        //订阅其他channel
                        WebSocketClient.this.subscribe(subs.getString(i));
                        Logger.INSTANCE.d("IMFaye", " new subscribe : " + subs.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * disconnect sets this back to null, so a later getInstance builds a new client.
     */
    private static WebSocketClient instance = null;

    /**
     * The unlocked null test skips locking once the instance is built; the second test inside the
     * lock stops two first callers from both constructing it.
     */
    public static WebSocketClient getInstance() {
        if (instance == null) {
            synchronized (WebSocketClient.class) {
                if (instance == null) {
                    instance = new WebSocketClient();
                }
            }
        }
        return instance;
    }

    private Faye faye;
    private WebSocketCall call;
    private boolean fromFaye;

    private OkHttpClient client;
    private Request request;

    /**
     * The IM client has no timeouts; it and the request are reused by every initFaye call.
     */
    private WebSocketClient() {
        client = OkHttpUtils.getInstance().getIMClient();
        request = new Request.Builder().url(NetworkController.INSTANCE.getImUrl()).build();
    }

    public boolean isConnected() {
        // False before initFaye, after disconnect, or in any Faye state other than CONNECTED.
        return faye != null && faye.getState() == Faye.CONNECTED;
    }

    /**
     * Does nothing without a stored token; only a reply whose respCode is OK leads to initFaye.
     */
    public void initSubscription() {
        Token session = PreferencesStore.INSTANCE.getToken();
        if (session != null) {
            SubscriptionRequest request = new SubscriptionRequest();
            new RequestLogic.Builder().setTaskId("initSubscription").setRequest(request).setListener(new KoalaTaskListener<SubscriptionResponse>(KoalaTaskListener.MODE.BACKGROUND) {
                @Override
                protected void onResponse(SubscriptionResponse result) {
                    if (result.respCode == NetworkConstants.OK) {
                        initFaye(result.getSubscriptions());
                    }
                }
            }).build().execute();
        }
    }

    /**
     * Each call replaces call and faye with new objects. Any exception is printed and swallowed,
     * so the fields may be left partly set.
     */
    private void initFaye(List<String> channel) {
        try {
            call = WebSocketCall.create(client, request);
            faye = Faye.create(client, call);
            FayeExtension extension = new FayeExtension();
            // Version v1, the stored access token and, if a space is selected, its id go into the
            // extension.
            extension.version = "v1";
            extension.accessToken = PreferencesStore.INSTANCE.getToken().token;
            Space space = GlobalController.INSTANCE.getCurrentSpace();
            if (space != null) {
                extension.space_id = space.id;
            }
            faye.setExtension(extension);
            faye.setErrorListener(errorListener);
            for (String channelName : channel) {
                faye.subscribe(channelName, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs initFaye to have set faye; it is null before then and after disconnect.
     */
    public void subscribe(String channel) {
        faye.subscribe(channel, callback);
    }

    public void connect() {
        Token session = PreferencesStore.INSTANCE.getToken();
        if (session != null) {
            initSubscription();
        }
    }

    public void disconnect() {
        // Runs on a new thread so disconnecting and cancelling stay off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (faye != null) {
                    // Only a connected client is told to disconnect, but the call is cancelled and
                    // all three fields are cleared whenever faye was set.
                    if (faye.getState() == Faye.CONNECTED) {
                        faye.disconnect();
                    }
                    if (call != null) {
                        call.cancel();
                    }
                    call = null;
                    faye = null;
                    instance = null;
                }
            }
        }).start();
    }

}
