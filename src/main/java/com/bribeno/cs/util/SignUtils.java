/*
 * Signs with the MD5 of the content followed by the timestamp's digits, so ("abc", 123) hashes
 * "abc123".
 */
package com.bribeno.cs.util;

public class SignUtils {

    public static String sign(String content, long timestamp) {
        return MD5.getMessageDigest(content + timestamp);
    }
}
