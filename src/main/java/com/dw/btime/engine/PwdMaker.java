/*
 * Wraps the app's string encoding helpers: a padded form of dcp5b64E and dcp5b64D, phone encoding
 * through Policy, and RSA encryption with a public key. The padding is cut from slices of
 * randomStr, so encode and decode must be given the same randomStr and key.
 */
package com.dw.btime.engine;

import android.text.TextUtils;

import com.dw.encrypt.jni.Policy;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class PwdMaker {
    /**
     * Puts the first fifth of randomStr before text and the slice from three fifths to four fifths
     * after it, then encodes the result. With a 10-character randomStr, characters 0 to 1 go
     * before and 6 to 7 go after. Any empty input or any exception gives null.
     */
    public static String encode(String text, final String randomStr, String key){
        String out = null;
        try{
            if(text != null && text.length()>0 && !TextUtils.isEmpty(randomStr) && !TextUtils.isEmpty(key)) {
                String startStr = randomStr.substring(0, randomStr.length() / 5);
                String endStr = randomStr.substring(randomStr.length() * 3 / 5, randomStr.length() * 4 / 5);
                text = startStr + text + endStr;
                out = dcp5b64E(text, key);
            }
        } catch (Exception e){
        }
        return out;
    }

    public static String decode(String code, String randomStr, String key){
        String out = null;
        try{
            if(code != null && code.length()>0 && !TextUtils.isEmpty(randomStr)) {
                if(TextUtils.isEmpty(key)){
                    return  null;
                }
                String startStr = randomStr.substring(0, randomStr.length()/5);
                String endStr = randomStr.substring(randomStr.length()*3/5, randomStr.length()*4/5);
                out = dcp5b64D(code, key);
                // The decoded text must carry both slices, or the result is null. On a match, both
                // slices are cut off, leaving the text that was passed to encode.
                if(out != null && out.startsWith(startStr) && out.endsWith(endStr)){
                    out = out.substring(startStr.length(), out.length()-endStr.length());
                }else{
                    out = null;
                }
            }
        } catch (Exception e){
        }
        return out;
    }

    public static String encodePhone(String phone){
        String out = null;
        if(phone != null && phone.length()>0) {
            out = Policy.encodePhone(phone);
        }
        return out;
    }

    public static String decodePhone(String code){
        String out = null;
        if(code != null && code.length()>0) {
            out = Policy.decodePhone(code);
        }
        return out;
    }

    /**
     * The key string is turned into bytes by Policy.b64D and read as an X.509 public key. PKCS#1
     * v1.5 padding limits one call to the key size minus 11 bytes, for example 245 UTF-8 bytes for
     * a 2048-bit key; longer input throws.
     */
    public static String encrypt(String str, String publicKey) throws Exception{
        //base64编码的公钥
        byte[] decoded = Policy.b64D(publicKey);
        PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        //RSA加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        String outStr = Policy.b64E(cipher.doFinal(str.getBytes(StandardCharsets.UTF_8)), false);
        return outStr;
    }

    public static String dcp5b64E(String text, final String key){
        return Policy.dcp5b64E(text, key);
    }

    public static String dcp5b64D(String text, final String key){
        return Policy.dcp5b64D(text, key);
    }
}
