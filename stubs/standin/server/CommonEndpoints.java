/*
 * Stand-in for the platform servers' side of the SDK's shared request layer: the server's private
 * key, the reading of a keyed request (k = the request's random key, encrypted with the server's
 * public key; d = the body and its sign, encrypted with that key) and the encrypting of an answer
 * with the request's key. Other parts' endpoints use readKeyed / answerKeyed. It also serves the
 * agreement pages the privacy dialog links to.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CommonEndpoints {
    private static final String PRIVATE_KEY =
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgHYOuUIJAL59OdekHiaH0o5YoLLlPvol46+1SOGfHcHa72HOKS9j9Qk6lfPwJ/b/PHJ4z4eXplIeyhRnmxFak37/J/PQDfq/1Ddhoraa3xzBufPcpupPgNV41Ciazfw5KwpYJ4hnVfDpnUZjRklnqbXfNn50yHw7pIGHJGfFJwjF7RdkDFUPpAGSMNItCYBt8wqPd5chjaKZU0Yg5HRsawimaflhgj1WPxtr+Sb5PdaNn1UMgMGcqaWlhvSoDeSpOs2YLuf5UNGnbA3CRu98exJ/X36UPlwq2sTKHHXBwGQi72Fw0Mpy2xS1VpMkTjkJcfLDdPTUBJHyNj6V7O7oFei38iCCW/ROkBj9nnq4OHMVZe5Y/wyypKvg5LTUCDCS814bBVv8pkL0Vo/9O7otoFU+UlWaHej1lM3EI70uY6zXuFxRCJPMa556MVybXiwX56PPINsFCCHQD3Ozp8dxwfMdzC3tvKnZJPo7woIXfOmipRpAgYiFBTjvf/pxeBpit/y+oFZrPPeilwbEYkUbW4Qe5uJYuTEpwHrTBOdYejnrobNLfqamLPhKRDDd+cHygln1Dg42FqSG7od0OliejHH9GBslLMbfHeHCTZxMyMuaNgGotqm2cNDTo47wvyKMC3elzdhU6SlRRdB3uER1HIWu+abgPznVu5C+VlvEDq/T77trmwwTiAsOHIYJBNGJRnGaOUG1p4PRPKRlIEcOq1J7XVXbi5YT9PxOxd5IqAo0cWY5l+Lf/MG0lDQySCQJy6BKIJKbzendC3mkH1uHvBlqQsqqH9LqCX5Ky==";

    /** A keyed request as read: its clear query, its decrypted body and the request's key. */
    public static final class Keyed {
        public final Map<String, String> params = new LinkedHashMap<>();
        public String key;
        /** Whether d's sign is the SDK's, with the request's key (the NetworkUtil urls). */
        public boolean signed;
    }

    private CommonEndpoints() {
    }

    static void register(StandInServer s) {
        for (String page : new String[]{"/prod_use_agreement.html", "/ue_plan.html",
                "/dudai/prod_use_agreement.html", "/dudai/ue_plan.html"}) {
            // Each agreement page here is only a heading with its own file name and a fixed line,
            // where the platform serves the agreement text the privacy dialog links to.
            s.on(page, r -> new StandInServer.Response(200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + page.substring(page.lastIndexOf('/') + 1)
                            + "</h1><p>Stand-in page.</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** The request's parameters with d decrypted into them (its "sign" too); throws when k or d can't be read. */
    public static Keyed readKeyed(StandInServer.Request request) throws Exception {
        Keyed keyed = new Keyed();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        keyed.key = new String(rsa.doFinal(Base64.getDecoder().decode(request.param("k"))), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> e : request.params.entrySet()) {
            if (!e.getKey().equals("k") && !e.getKey().equals("d")) {
                keyed.params.put(e.getKey(), e.getValue());
            }
        }
        Map<String, String> body = new LinkedHashMap<>();
        StandInServer.parse(decrypt(request.param("d"), keyed.key), body);
        keyed.signed = signOk(body, keyed.key);
        keyed.params.putAll(body);
        return keyed;
    }

    /**
     * Whether params' "sign" is the SDK's: MD5 of the other params in name order ("a=1&b=2") followed
     * by the secret (the request's key for NetworkUtil urls, the app secret for CommonUtils.signParams).
     */
    public static boolean signOk(Map<String, String> params, String secret) throws Exception {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(signed + secret).equals(params.get("sign"));
    }

    /** The answer encrypted with the request's key, as the SDK decrypts it. */
    public static StandInServer.Response answerKeyed(String json, String key) throws Exception {
        return new StandInServer.Response(200, "text/plain; charset=utf-8",
                encrypt(json, key).getBytes(StandardCharsets.UTF_8));
    }

    /** AES/CBC keyed by MD5(key), the IV first, Base64. */
    public static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
        byte[] body = aes.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String text, String key) throws Exception {
        byte[] in = Base64.getDecoder().decode(text);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, 16));
        return new String(aes.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
