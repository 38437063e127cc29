/*
 * Lazily builds one shared OkHttpClient with a 32 MiB response cache in the app cache folder and
 * fixed connect, read and write timeouts. IM connections get a separate client.
 */
package com.calmevel.morecore.network.koalahttp;

import com.calmevel.morecore.MoreCore;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * @ Description : okHttp 工具类
 */

public class OkHttpUtils {
    /**
     * 全局OkHttpClient单例
     */
    private static OkHttpUtils instance;
    private OkHttpClient client;

    private OkHttpUtils() {
        // MoreCore.context must be set before the first getInstance call, because the cache
        // directory comes from it.
        File cacheDir = new File(MoreCore.context.getCacheDir(), NetworkConfig.RESPONSE_CACHE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(new Cache(cacheDir, NetworkConfig.RESPONSE_CACHE_SIZE));
        builder.connectTimeout(NetworkConfig.HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(NetworkConfig.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(NetworkConfig.HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        client = builder.build();
    }

    /**
     * The second null check inside the lock stops two first callers from both building a client.
     */
    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    /**
     * Builds a new client on every call, without the cache. A timeout of zero means none, so a
     * long-lived web socket is never cut for inactivity.
     */
    public OkHttpClient getIMClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(0, TimeUnit.MILLISECONDS);
        builder.readTimeout(0, TimeUnit.MILLISECONDS);
        builder.writeTimeout(0, TimeUnit.MILLISECONDS);
        return builder.build();
    }
}
