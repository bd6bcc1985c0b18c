/*
 * Lets callers pass a URL on without a null check; non-null URLs come back unchanged.
 */
package com.dortefen.xinche.utils;

public class UrlUtils {

    /**
     * A null URL becomes "".
     */
    public static String nvl(String url) {
        return url == null ? "" : url;
    }
}
