/*
 * Checks for the GIF signature, decodes the bytes with android.graphics.Movie and wraps a movie of
 * positive size in a GifDrawable. A failure at any step yields null.
 */
package com.dw.core.imageloader.gif;

import android.graphics.Movie;

import java.nio.ByteBuffer;

/**
 * 把整份 GIF 数据解成 GifDrawable；不是 GIF 或解不出时返回 null
 */
public class ByteBufferGifDecoder {

    public ByteBufferGifDecoder() {
    }

    /**
     * @param width  显示宽度，0 时用原宽
     * @param height 显示高度，0 时用原高
     */
    public GifDrawable decode(ByteBuffer buffer, int width, int height) {
        if (buffer == null || !isGif(buffer)) {
            return null;
        }
        byte[] data;
        int offset;
        int length = buffer.remaining();
        // Array-backed buffers are decoded in place, starting at arrayOffset plus position. Direct
        // buffers are copied through a duplicate, which leaves the caller's position unchanged.
        if (buffer.hasArray()) {
            data = buffer.array();
            offset = buffer.arrayOffset() + buffer.position();
        } else {
            data = new byte[length];
            buffer.duplicate().get(data);
            offset = 0;
        }
        Movie movie;
        try {
            movie = Movie.decodeByteArray(data, offset, length);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return null;
        }
        return new GifDrawable(movie, width, height);
    }

    private static boolean isGif(ByteBuffer buffer) {
        // Needs at least six bytes but tests only the first three. It reads them by absolute get,
        // so the buffer position does not move.
        if (buffer.remaining() < 6) {
            return false;
        }
        int p = buffer.position();
        return buffer.get(p) == 'G' && buffer.get(p + 1) == 'I' && buffer.get(p + 2) == 'F';
    }
}
