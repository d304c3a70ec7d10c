/*
 * Compresses text with GZIP into raw bytes or a single-line Base64 string. The string form wraps
 * the byte form and turns its null result into an empty string, so callers cannot tell empty input
 * from a failure.
 */
package com.dw.core.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩
 */
public class GzipUtils {

    /**
     * UTF-8 文本压缩后的字节；空文本或失败返回 null
     */
    public static byte[] compressGzipToBytes(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes(Charset.forName("UTF-8")));
            // Closing the GZIP stream writes its trailer, so the byte array is read only after
            // close.
            gzip.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 压缩后转成 Base64 字符串（不换行）；空文本或失败返回 ""
     */
    public static String compressGzip(String text) {
        byte[] bytes = compressGzipToBytes(text);
        if (bytes == null) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
