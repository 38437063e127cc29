/*
 * Runs a request synchronously and turns the outcome into an instance of resultClass. No response,
 * an IOException, an unparsable body and an HTTP error each give a fresh instance with respCode
 * and respError set. A good body is parsed, stamped with the request, the OK code and the headers,
 * and then finished with onResponseFinish. A 401 while a token is stored posts a LogoutEvent.
 */
package com.calmevel.morecore.network.koalahttp;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.LogoutEvent;
import com.calmevel.morecore.model.Token;
import com.calmevel.morecore.network.request.BaseRequest;
import com.calmevel.morecore.network.response.BaseResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Logger;
import com.calmevel.morecore.utils.StringUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ Description : For Internet Communication
 */

class RequestHandler {

    /**
     * Returns null when resultClass is null or cannot be built with a no-argument constructor;
     * every other return gives an instance carrying the request.
     */
    public static <T extends BaseResponse> T generalRequestSync(Class<T> resultClass, BaseRequest request) {
        Response response;
        int code;
        try {
            Logger.INSTANCE.d(request.getTag() + " ---> Request --->", KoalaGson.toJson(request));
            response = KoalaHttpLoader.getInstance().syncTask(request);
            // A null Response from syncTask is reported as NO_RESPONSE rather than as a network
            // error.
            if (response == null) {
                if (resultClass != null) {
                    try {
                        T t = resultClass.newInstance();
                        if (t != null) {
                            t.baseRequest = request;
                            t.respCode = NetworkConstants.NO_RESPONSE;
                            t.respError = new KoalaError("NO_RESPONSE");
                        }
                        return t;
                    } catch (Exception e) {
                        return null;
                    }
                }
                return null;
            }
            // The body is read fully into a string before the response is closed; the status and
            // headers stay readable afterwards.
            String dataStr = response.body().string();
            response.close();
            Logger.INSTANCE.d(request.getTag() + " ---> response --->", dataStr);
            if (response.isSuccessful()) {
                if (resultClass == null) {
                    return null;
                }
                // A successful empty body, such as a 204 reply, still yields an OK instance, but
                // without headers and without onResponseFinish.
                if (StringUtils.INSTANCE.isEmpty(dataStr)) {
                    try {
                        T t = resultClass.newInstance();
                        if (t != null) {
                            t.baseRequest = request;
                            t.respCode = NetworkConstants.OK;
                        }
                        return t;
                    } catch (Exception e) {
                        return null;
                    }
                }
                // A Gson failure comes back from KoalaGson as null, which is mapped to
                // PARSER_ERROR.
                T t = KoalaGson.fromJson(resultClass, dataStr);
                if (t == null) {
                    try {
                        t = resultClass.newInstance();
                        if (t != null) {
                            t.baseRequest = request;
                            t.respCode = NetworkConstants.PARSER_ERROR;
                            t.respError = new KoalaError("PARSER_ERROR");
                        }
                        return t;
                    } catch (Exception e) {
                        return null;
                    }
                }
                t.baseRequest = request;
                t.respCode = NetworkConstants.OK;
                // Only a parsed success carries the response headers.
                t.headers = response.headers();
                t.onResponseFinish();
                return t;
            } else {
                if (resultClass == null) {
                    return null;
                }
                T respBean;
                try {
                    respBean = resultClass.newInstance();
                } catch (Exception e) {
                    return null;
                }
                if (respBean == null) {
                    return null;
                }
                respBean.baseRequest = request;
                code = response.code();
                // respCode holds the raw HTTP status here, for example 404, rather than one of the
                // negative local codes.
                respBean.respCode = code;
                respBean.respError = new KoalaError();
                // The logout event is only posted while a token is stored, so a 401 after logout
                // posts nothing.
                if (code == KoalaHttpStatus.USER_LOGOUT) {    //401代表user退登录
                    Token mToken = PreferencesStore.INSTANCE.getToken();
                    if (mToken != null) //user处于登录状态
                        EventBus.getDefault().post(new LogoutEvent());   //下线通知
                }
                // The hard-coded user lookup URL reports errors as a top-level error_code field,
                // which becomes the error code.
                if (request.getUrl().equals("https://api.weibo.com/2/users/show.json")) {
                    try {
                        JSONObject jsonObject = new JSONObject(dataStr);
                        respBean.respError = new KoalaError(jsonObject.optString("error_code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other services are read as a KoalaError wrapper whose nested error replaces
                    // the default. If the body does not parse, the default error gets the code
                    // NO_RESPONSE.
                    KoalaError error = KoalaGson.fromJson(KoalaError.class, dataStr);
                    if (error != null) {
                        respBean.respError = error.error;
                    } else
                        respBean.respError.code = "NO_RESPONSE";
                }
                return respBean;
            }
        } catch (IOException e) {
            // An IOException from the call or from reading the body becomes NETWORK_ERROR.
            if (resultClass != null) {
                try {
                    T info = resultClass.newInstance();
                    if (info != null) {
                        info.baseRequest = request;
                        info.respCode = NetworkConstants.NETWORK_ERROR;
                        info.respError = new KoalaError("NETWORK_ERROR");
                    }
                    return info;
                } catch (Exception e1) {
                    return null;
                }
            }
        }
        // Reached only when an IOException occurs and resultClass is null.
        return null;
    }

}
