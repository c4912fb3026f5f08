/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, two for each digest
 * byte.
 */
package com.bribeno.cs.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * @return 字符串 UTF-8 字节的小写十六进制 MD5
     */
    public static String getMessageDigest(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask makes byte -1 print as ff instead of a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
