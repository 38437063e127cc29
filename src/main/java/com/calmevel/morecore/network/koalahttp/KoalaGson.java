/*
 * Wraps one shared Gson behind synchronized static methods. fromJson returns null for empty input
 * or any parse exception instead of throwing.
 */
package com.calmevel.morecore.network.koalahttp;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * @ Description : For Internet Communication
 */

public class KoalaGson {

    private static Gson gson = new Gson();

    public static synchronized <T> T fromJson(Class<T> cls, String srcStr) {
        T object = null;
        // TextUtils.isEmpty is true both for null and for a zero-length string.
        if (!TextUtils.isEmpty(srcStr)) {
            try {
                object = gson.fromJson(srcStr, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static synchronized String toJson(Object src) {
        return gson.toJson(src);
    }
}
