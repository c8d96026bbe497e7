package com.qihoo.gamecenter.sdk.common.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a request's random key for the server (RSA with the server's public key, PKCS#1
 * padding, Base64 without line breaks); requests send it with crypt_type=rsa.
 */
public final class KeyEncryptor {
    private static final String SERVER_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTueyXM8xa7V+Y+CYBGYlK54fdPugQ0n2XQWueBQiCen9lKPHq2Kh/6/yRRt6dZR57jprbjm26ibntNP1PzGWY6v9VqXon8H9IqBLqwYqW5jXFFfeCZKLcY+SLomVuaqUZEaIiVIj5733GmWkrueM0rPXj1g1QbgTHZQvCbGgESwIDAQAB";
    private static KeyEncryptor instance;

    private final PublicKey publicKey;

    private KeyEncryptor() {
        try {
            // The key text is an X.509 public key in Base64. A failure here becomes an unchecked
            // exception, so getInstance throws rather than answering an encryptor without a key.
            publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)));
        } catch (Exception e) {
            throw new IllegalStateException("RSA unavailable", e);
        }
    }

    /**
     * Synchronized so that concurrent first callers build only one instance.
     */
    public static synchronized KeyEncryptor getInstance() {
        if (instance == null) {
            instance = new KeyEncryptor();
        }
        return instance;
    }

    /** The key encrypted for the server, or null for a null key. */
    public String encrypt(String key) {
        if (key == null) {
            return null;
        }
        try {
            // Each call gets a new Cipher because the one instance is shared and a Cipher is not
            // thread-safe. With PKCS#1 padding the input can be at most the modulus length in
            // bytes minus 11. Longer input fails in doFinal and surfaces as IllegalStateException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(key.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA unavailable", e);
        }
    }

    public String encryptKey(String key) {
        return encrypt(key);
    }

    public String encode(String key) {
        return encrypt(key);
    }
}
