package com.sybetia.byapps;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Stand-in for the shop platform's sign-in service (AuthSSLManagerV2.php on the platform's auth host,
 * AppConfig.AUTH_URL), which can't be had here; AppServerStandIn serves it at PATH.
 * auth_mode=encrypt seals the auth_string it is sent (the member's login form as JSON) with AES-GCM
 * under a key made when the stand-in starts, and answers the sealed bytes as an opaque URL-safe string.
 * auth_mode=decryptClient opens such a string and answers {"user_id":...,"user_pw":...} from the
 * member id and password sealed in it; a string it cannot open gets an empty answer.
 */
public class AuthSSLStandIn {

    public static final String PATH = "/crypt/AuthSSLManagerV2.php";

    private static final SecretKey KEY;
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        try {
            KeyGenerator gen = KeyGenerator.getInstance("AES");
            gen.init(128);
            KEY = gen.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String answer(Map<String, String> in) {
        String mode = in.getOrDefault("auth_mode", ""), auth = in.getOrDefault("auth_string", "");
        try {
            if (mode.equals("encrypt")) return encrypt(auth);
            if (mode.equals("decryptClient")) {
                String form = decrypt(auth);
                return "{\"user_id\":\"" + field(form, "member_id") + "\",\"user_pw\":\"" + field(form, "member_passwd") + "\"}";
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
        return "";
    }

    private static String encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
        byte[] sealed = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
    }

    private static String decrypt(String token) throws GeneralSecurityException {
        byte[] all = Base64.getUrlDecoder().decode(token);
        if (all.length < 12) throw new IllegalArgumentException("short");
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, all, 0, 12));
        return new String(c.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    }

    /** The value of "adminLoginForm::name" in the login form JSON. */
    private static String field(String form, String name) {
        Matcher m = Pattern.compile("\"adminLoginForm::" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(form);
        return m.find() ? m.group(1) : "";
    }
}
