/*
 * Helpers for the request layer: finding a listener's response class and building a URL-encoded
 * query string.
 */
package com.calmevel.morecore.network.koalahttp;

import com.calmevel.morecore.network.response.BaseResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KoalaHttpUtils {

    /**
     * Reads the first type argument of the listener's direct superclass, so it works for a
     * subclass that names T, such as an anonymous new KoalaTaskListener<SubscriptionResponse>()
     * {}. It returns null when the superclass is not parameterized.
     */
    public static <T extends BaseResponse> Class<T> parserClass(KoalaTaskListener<T> listener) {
        Type type = listener.getClass().getGenericSuperclass();
        if (type != null && ParameterizedType.class.isInstance(type)) {
            Class<T> responseClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
            if (responseClass != null) {
                return responseClass;
            }
        }
        return null;
    }

    /**
     * Joins entries as key=value with & in the map's iteration order, encoding values as UTF-8 but
     * not keys. An empty map gives null, and {a: "x y"} gives a=x+y.
     */
    public static String getNameValuePair(Map<String, String> params) {

        String query = null;
        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            try {
                if (query == null) {
                    query = entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                } else {
                    query += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return query;
    }
}
