/*
 * Builds and runs one HTTP call for a BaseRequest and returns the OkHttp Response to the caller.
 * Because syncTask ends in execute(), it blocks the calling thread until the server answers, so it
 * belongs on a worker. Network failures surface as IOException. The token is read from
 * PreferencesStore on each call, so a new login takes effect on the next request.
 */
package com.calmevel.morecore.network.koalahttp;

import com.calmevel.morecore.model.Token;
import com.calmevel.morecore.network.request.BaseRequest;
import com.calmevel.morecore.store.shared.PreferencesStore;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @ Description : turns a BaseRequest into an OkHttp call on the shared client. GET and DELETE
 * carry their params in the query string, other methods in a form body (multipart when the request
 * has file parts). The stored token goes along as "Authorization: Bearer <token>".
 */
class KoalaHttpLoader {

    private static KoalaHttpLoader instance;

    static KoalaHttpLoader getInstance() {
        if (instance == null) {
            synchronized (KoalaHttpLoader.class) {
                if (instance == null) {
                    instance = new KoalaHttpLoader();
                }
            }
        }
        return instance;
    }

    Response syncTask(BaseRequest request) throws IOException {
        Request.Builder builder = new Request.Builder();
        Token token = PreferencesStore.INSTANCE.getToken();
        if (token != null && token.token != null) {
            // The header is left out when no token or token string is stored, so the request goes
            // unauthenticated.
            builder.header("Authorization", "Bearer " + token.token);
        }
        KoalaRequestType method = request.getMethod();
        Map<String, String> params = request.getParams();
        if (method == KoalaRequestType.GET || method == KoalaRequestType.DELETE) {
            String url = request.getUrl();
            // When this gives null, the URL is sent unchanged.
            String query = KoalaHttpUtils.getNameValuePair(params);
            if (query != null) {
                // Appends with "&" when the URL already has a query, for example ".../list?page=1"
                // becomes ".../list?page=1&" plus the query; otherwise it adds "?".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            builder.url(url);
            // The builder defaults to GET, so only DELETE needs setting.
            if (method == KoalaRequestType.DELETE) {
                builder.delete();
            }
        } else {
            RequestBody body;
            // Without file parts a url-encoded form is sent, even when params is empty.
            if (request.getExtras().isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                body = form.build();
            } else {
                // String params go in first, then each file part with its name and file name.
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
                for (BaseRequest.Request extra : request.getExtras()) {
                    multipart.addFormDataPart(extra.name, extra.fileName, extra.body);
                }
                body = multipart.build();
            }
            // The enum constant's name is sent as the HTTP verb, so it has to spell a method
            // OkHttp accepts with a body.
            builder.url(request.getUrl()).method(method.name(), body);
        }
        // A response with an error status is still returned, not thrown.
        return OkHttpUtils.getInstance().getHttpClient().newCall(builder.build()).execute();
    }
}
