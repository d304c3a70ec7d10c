/*
 * Turns a URI into a file name by taking the MD5 digest of its bytes in the platform default
 * charset. It reads that digest as a signed big integer, takes the absolute value and writes it in
 * base 36.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5FileNameGenerator implements IFileNameGenerator {

    @Override
    public String generator(String mainUri) {
        byte[] md5 = md5Digest(mainUri.getBytes());
        // Leading zeros vanish in base 36, so names vary in length.
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(36);
    }

    private byte[] md5Digest(byte[] bs) {
        byte[] digestResult = null;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(bs);
            digestResult = md5.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digestResult;
    }
}
