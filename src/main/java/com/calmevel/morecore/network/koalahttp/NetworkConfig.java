package com.calmevel.morecore.network.koalahttp;

public class NetworkConfig {
    /* Http cache name */
    public static final String RESPONSE_CACHE = "cache_response";

    /**
     * 32 * 1024 * 1024 = 33,554,432 bytes for the OkHttp disk cache.
     */
    public static final int RESPONSE_CACHE_SIZE = 32 * 1024 * 1024; // 32 MiB

    /* Http socket connection timeout value in milliseconds */
    public static final int HTTP_CONNECT_TIMEOUT = 10000;
    /* Http socket read timeout value in milliseconds */
    public static final int HTTP_READ_TIMEOUT = 15000;
    /* Http socket write timeout value in milliseconds */
    public static final int HTTP_WRITE_TIMEOUT = 15000;
}
