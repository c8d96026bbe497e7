package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric cipher of requests and answers: AES/CBC with a random IV, keyed by the MD5 of the
 * key text (the random keys of CommonUtils and NetworkUtil). The text is IV then cipher text, in
 * Base64 without line breaks.
 */
public final class CipherUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private CipherUtils() {
    }

    /** The encrypted text, or null when text or key is null. */
    public static String encrypt(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A new random IV per call means the same text encrypts differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(UTF8));
            // The layout is 16 IV bytes followed by the cipher text; decrypt reads the IV from the
            // first 16.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Only encrypt throws; decrypt never does.
            throw new IllegalStateException("AES unavailable", e);
        }
    }

    /**
     * The plain text. Text that is already plain JSON, or that this key cannot decrypt, is
     * returned unchanged, so a caller may decrypt an answer twice.
     */
    public static String decrypt(String text, String key) {
        if (text == null || key == null) {
            return text;
        }
        String t = text.trim();
        // The Base64 alphabet has no '{' or '[', so text starting with one is plain JSON and
        // passes through.
        if (t.length() == 0 || t.startsWith("{") || t.startsWith("[")) {
            return text;
        }
        try {
            byte[] in = Base64.decode(t, Base64.DEFAULT);
            // Sixteen bytes or fewer can't hold an IV plus a block.
            if (in.length <= 16) {
                return text;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (Exception e) {
            // Bad Base64, a wrong key or bad padding each return the input unchanged.
            return text;
        }
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        // MD5 yields 16 bytes, so the cipher is always AES-128 whatever the key text's length.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8)), "AES");
    }
}
