package com.calmevel.morecore.network.response;

import com.calmevel.morecore.network.koalahttp.KoalaError;
import com.calmevel.morecore.network.request.BaseRequest;

import okhttp3.Headers;

/**
 * Base of every response. Gson fills the subclass fields from the body; RequestHandler sets the
 * outcome fields below, which Gson neither reads nor writes.
 */
public class BaseResponse {

    public transient int respCode;
    public transient KoalaError respError;
    public transient Headers headers;
    public transient BaseRequest baseRequest;

    /**
     * Called once the body has been parsed on a successful response.
     */
    public void onResponseFinish() {
    }
}
