/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lower-case hex digits. Any failure is rethrown
 * as an unchecked exception.
 */
package com.pelrorix.ipay;

import java.security.MessageDigest;

public class Md5Util {
    /** @return UTF-8 字节的 MD5，32 位小写十六进制 */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
