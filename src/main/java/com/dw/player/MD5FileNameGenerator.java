/*
 * Turns a string into a file name by hashing its platform-default bytes with MD5 and writing the
 * 16-byte digest as a base-36 number.
 */
package com.dw.player;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5FileNameGenerator{

    public String generator(String value) {
        byte[] md5 = md5Digest(value.getBytes());
        // BigInteger reads the digest as signed, so abs() keeps a minus sign out of the name.
        return new BigInteger(md5).abs().toString(36);
    }

    private byte[] md5Digest(byte[] src) {
        byte[] b = null;
        MessageDigest messageDigest = null;
        try {

            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(src);

            b = messageDigest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return b;


    }
}
