/*
 * Computes MD5 digests of strings, byte arrays and files as 32-character lowercase hex. md5crypt
 * encodes strings as UTF-8, while MD5Encode uses a given charset or the platform default. File
 * hashing streams the file in 8 KB chunks and can stop after a byte limit. Null or unreadable
 * input gives null, while md5crypt declares NoSuchAlgorithmException instead of catching it.
 */
package com.dw.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为 32 位小写十六进制字符串
 */
public class MD5Digest {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public MD5Digest() {
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so a missing algorithm is turned into an
            // unchecked exception instead of a declared one.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two hex digits, high nibble first; masking with 0x0f drops the
            // sign extension, so byte -1 maps to "ff".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * 字符串按 UTF-8 取 MD5；null 返回 null
     */
    public String md5crypt(String text) throws NoSuchAlgorithmException {
        if (text == null) {
            return null;
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        return toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    public static String MD5Encode(String text) {
        return MD5Encode(text, null);
    }

    public static String MD5Encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return toHex(newDigest().digest(data));
    }

    /**
     * @param charsetName 编码，为空时用平台默认编码
     */
    public static String MD5Encode(String text, String charsetName) {
        if (text == null) {
            return null;
        }
        try {
            // An unknown charset name throws UnsupportedEncodingException, which the catch below
            // turns into a null result.
            byte[] bytes = charsetName == null || charsetName.isEmpty() ? text.getBytes() : text.getBytes(charsetName);
            return toHex(newDigest().digest(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 整个文件的 MD5；文件不存在或读失败返回 null
     */
    public static String getFileMD5(String path) {
        return getFileMD5(path, -1);
    }

    public static String getFileMD5(File file) {
        return getFileMD5(file, -1);
    }

    /**
     * 文件前 maxBytes 字节的 MD5（maxBytes 小于 0 时取整个文件）
     */
    public static String getFileMD5(String path, long maxBytes) {
        if (path == null) {
            return null;
        }
        return getFileMD5(new File(path), maxBytes);
    }

    public static String getFileMD5(File file, long maxBytes) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // Negative maxBytes means no limit; 0 reads nothing and returns the digest of empty
            // input.
            long remaining = maxBytes < 0 ? Long.MAX_VALUE : maxBytes;
            int read;
            // Each read asks for no more than what remains, so the digest covers exactly maxBytes
            // even when that is not a multiple of 8192; e.g. 10000 is read as 8192 and then 1808.
            while (remaining > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                digest.update(buffer, 0, read);
                remaining -= read;
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
