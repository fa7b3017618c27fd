/*
 * Encrypts a string in one step and turns the bytes into text. Both the key and the text are
 * encoded as UTF-8, so the key's byte count must be 16, 24 or 32, and a key with non-ASCII
 * characters has more bytes than characters.
 */
package com.sdk.libproject.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login's encryption of the account and password: AES/ECB/PKCS5Padding with the 16-character
 * key that the caller takes from the app key, sent as Base64 without line breaks.
 */
public class LibCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
            // Padding rounds up to the next 16-byte block: a 5-byte input gives 16 bytes, and a
            // 16-byte input gives 32.
            return cipher.doFinal(plain.getBytes(UTF8));
        } catch (Exception e) {
            // Any failure, such as a key of the wrong length, comes out as one unchecked exception
            // that carries the cause.
            throw new IllegalArgumentException("cannot encrypt with this key", e);
        }
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
