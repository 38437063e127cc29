package com.calmevel.morecore.network.request;

import com.calmevel.morecore.network.koalahttp.KoalaRequestType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Base of every request: where it goes (url, method), its string params and, for uploads, the
 * file parts. KoalaHttpLoader turns it into an HTTP call.
 */
public class BaseRequest implements Serializable {

    private String url = "";
    private KoalaRequestType method = KoalaRequestType.GET;
    private Map<String, String> params = new LinkedHashMap<>();
    private List<Request> extras = new ArrayList<>();

    /**
     * One file part of a multipart upload. The body is not kept when the request is serialized.
     */
    public static class Request implements Serializable {
        public String name;
        public String fileName;
        public transient RequestBody body;

        public Request(String name, String fileName, RequestBody body) {
            this.name = name;
            this.fileName = fileName;
            this.body = body;
        }
    }

    public BaseRequest() {
    }

    public BaseRequest(String url, KoalaRequestType method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public KoalaRequestType getMethod() {
        return method;
    }

    public void setMethod(KoalaRequestType method) {
        this.method = method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * A null value is left out, so the param is not sent at all.
     */
    public BaseRequest addParams(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public BaseRequest addExtra(Request extra) {
        extras.add(extra);
        return this;
    }

    public List<Request> getExtras() {
        return extras;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }
}
