/*
 * Wraps the native Policy routines for phone encoding and decoding, base64, and the paired
 * dcp5b64E/dcp5b64D transforms. It also RSA-encrypts text with a base64-encoded public key. The
 * two phone helpers return null for null or empty input without calling into Policy.
 */
package com.dw.btime.base_library.utils;

import com.dw.encrypt.jni.Policy;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class DWPwdMaker {
    public static String encodePhone(String s) {
        return s != null && s.length() > 0 ? Policy.encodePhone(s) : null;
    }

    public static String decodePhone(String s) {
        return s != null && s.length() > 0 ? Policy.decodePhone(s) : null;
    }

    public static String encrypt(String rawText, String publicKey) throws Exception {
        // The key text is base64-decoded by Policy into the DER bytes that X509EncodedKeySpec
        // expects (an X.509 SubjectPublicKeyInfo).
        final byte[] decoded = Policy.b64D(publicKey);
        PublicKey keyEncode = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyEncode);
        // With PKCS#1 v1.5 padding, the UTF-8 input can be at most the key size in bytes minus 11,
        // for example 245 bytes for a 2048-bit key; longer input makes doFinal throw. The
        // ciphertext is returned base64-encoded by Policy.b64E with its flag set to false.
        return Policy.b64E(cipher.doFinal(rawText.getBytes(StandardCharsets.UTF_8)), false);
    }

    public static String dcp5b64E(String id, String key) {
        return Policy.dcp5b64E(id, key);
    }

    public static String dcp5b64D(String id, String key) {
        return Policy.dcp5b64D(id, key);
    }

}
