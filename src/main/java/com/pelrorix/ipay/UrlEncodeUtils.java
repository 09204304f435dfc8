/*
 * Encodes text in HTML form style with UTF-8, so "a b&c" becomes "a+b%26c".
 */
package com.pelrorix.ipay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodeUtils {
    /** UTF-8 URL 编码 */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
