/*
 * Recognises local GIF images by their first three bytes and decodes them into animated drawables.
 * A caller is expected to call reset, then isSupport, then decode on the same instance; isSupport
 * records the detected format, which getFormat reports. Both decode paths read the whole stream
 * into a byte array with readStream, wrap it in a ByteBuffer and hand it to one
 * ByteBufferGifDecoder. Read failures are printed or logged and end in null or false rather than
 * an exception.
 */
package com.dw.core.imageloader.decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.gif.ByteBufferGifDecoder;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.imageloader.reader.StreamReader;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.utils.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BTGifDecoder implements Decoder<Drawable> {

    /**
     * Static, so every BTGifDecoder instance and the static decode(Uri) call share this one
     * decoder object.
     */
    private static ByteBufferGifDecoder gifDecoder = new ByteBufferGifDecoder();

    /**
     * Set to GIF by a successful isSupport and back to UNKNOWN by reset; it stays UNKNOWN when
     * isSupport returns false.
     */
    private int format = ImageFormat.UNKNOWN;

    @Override
    public int getFormat() {
        return format;
    }

    @Override
    public boolean isSupport(Uri uri, Request2 request2) throws FileNotFoundException {
        // Thumbnail requests are refused so that another decoder takes them; BitmapDecoder accepts
        // a GIF header only when the request is a thumbnail.
        if (request2.isThumbnail()) {
            return false;
        }
        if (uri == null) return false;

        // A bare path such as /sdcard/a.gif is rewritten as a file Uri before it is opened through
        // the content resolver.
        if (uri.toString().startsWith("/")) {
            uri = Uri.fromFile(new File(uri.toString()));
        }

        if (UriUtils.isLocalUri(uri)) {
            // A missing file makes openInputStream throw FileNotFoundException, which is not
            // caught here and reaches the caller.
            InputStream input = SimpleImageLoader.getApplicationContext().getContentResolver().openInputStream(uri);
            StreamReader stream = new StreamReader(input);
            try {
                // Two bytes and then one more are packed into a 24-bit value: bytes 47 49 46 give
                // 0x4749 << 8 | 0x46 = 0x474946.
                int header = stream.getUInt16();
                header = header << 8 | stream.getUInt8();
                // "GIF"
                if (header == 0x474946) {
                    format = ImageFormat.GIF;
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    @Override
    public Drawable decode(Uri uri, Request2 request2) {
        if (uri.toString().startsWith("/")) {
            uri = Uri.fromFile(new File(uri.toString()));
        }
        if (UriUtils.isLocalUri(uri)) {
            ContentResolver resolver = SimpleImageLoader.getApplicationContext().getContentResolver();

            InputStream in = null;
            try {
                in = resolver.openInputStream(uri);
                if (in == null) {
                    return null;
                }

                // The whole file is held in memory; a read failure gives null and no drawable is
                // built.
                byte[] data = readStream(in);

                if (data == null) {
                    return null;
                }
                ByteBuffer buffer = ByteBuffer.wrap(data);
                // Without a request the target size stays 0 by 0, the same size the static decode
                // always passes.
                int width = 0, height = 0;
                if (request2 != null) {
                    width = request2.getWidth();
                    height = request2.getHeight();
                }
                return gifDecoder.decode(buffer, width, height);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void reset() {
        format = ImageFormat.UNKNOWN;
    }

    /**
     * Copies the stream in 16 KiB chunks into a growing buffer until read returns -1; the caller
     * keeps ownership of the stream and closes it. Returns null instead of partial data on any
     * IOException, logging a warning only when the tag is loggable at WARN.
     */
    private static byte[] readStream(InputStream is) {
        final int bufferSize = 16384;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize);
        try {
            byte[] data = new byte[bufferSize];
            int bytesRead;
            while ((bytesRead = is.read(data)) != -1) {
                buffer.write(data, 0, bytesRead);
            }
            buffer.flush();
        } catch (IOException e) {
            if (Log.isLoggable("BTGifDecoder", Log.WARN)) {
                Log.w("BTGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
        return buffer.toByteArray();
    }

    /**
     * Static entry point for callers without a Request2; unlike decode(Uri, Request2) it does not
     * rewrite a path starting with / and always passes a 0 by 0 target size. Returns null when the
     * loader has no application context, before touching the resolver.
     */
    public static GifDrawable decode(Uri uri) {
        Context application = SimpleImageLoader.getApplicationContext();

        if (application == null) {
            return null;
        }

        if (UriUtils.isLocalUri(uri)) {
            ContentResolver resolver = SimpleImageLoader.getApplicationContext().getContentResolver();

            InputStream in = null;
            try {
                in = resolver.openInputStream(uri);
                if (in == null) {
                    return null;
                }

                byte[] data = readStream(in);

                if (data == null) {
                    return null;
                }
                ByteBuffer buffer = ByteBuffer.wrap(data);

                return gifDecoder.decode(buffer, 0, 0);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "BTGifDecoder";
    }
}
