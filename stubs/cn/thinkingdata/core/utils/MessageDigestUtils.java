package cn.thinkingdata.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the analytics library's digest helpers (the library can't be had): lower-case hex
 * of the MD5 or SHA-256 of the UTF-8 bytes.
 */
public class MessageDigestUtils {
    public static String calculateMD5(String text) {
        return digest("MD5", text);
    }

    public static String calculateSHA256(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
