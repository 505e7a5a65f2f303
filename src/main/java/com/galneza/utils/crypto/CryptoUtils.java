package com.galneza.utils.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /** AES (ECB, PKCS5) with the MD5 of {@code key} as the key; Base64 output. */
    public static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The 16-byte MD5 digest of the key string is the AES key, so a key string of any length
        // gives an AES-128 key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest(key), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // b & 0xff stops negative bytes from sign-extending, and %02x pads to two digits, so
            // the result is always 32 characters.
            for (byte b : digest(text)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
    }
}
