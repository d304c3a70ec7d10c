package com.dw.btime.config.utils;

import android.content.Context;
import android.util.Log;

import com.dw.aniwebp.FrameSequence;
import com.dw.aniwebp.FrameSequenceDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebpUtils {
    /**
     * generate webp FrameSequenceDrawable from a raw resource
     *
     * @param context
     * @param id
     * @return null if context is null or id is 0 or generating failed; else the FrameSequenceDrawable
     */
    public static FrameSequenceDrawable generateWebpDrawable(Context context, int id) {
        if (context == null || id == 0) {
            return null;
        }

        try {
            // initWebpDrawable closes this stream, so it is not closed here.
            InputStream downloadLoadStream = context.getResources().openRawResource(id);
            return initWebpDrawable(downloadLoadStream);
        } catch (Exception e) {
            // A missing resource throws here; decoding failures are caught in initWebpDrawable.
            Log.e("WebpUtils", "e is " + e.getMessage());
        }
        return null;
    }

    /**
     * generate FrameSequenceDrawable from inputstream; the stream is closed afterwards.
     *
     * @param downloadLoadStream
     * @return
     */
    public static FrameSequenceDrawable initWebpDrawable(InputStream downloadLoadStream) {

        if (downloadLoadStream == null) {
            return null;
        }

        FrameSequenceDrawable result;
        try {
            FrameSequence frameSequence = FrameSequence.decodeByteArray(readStreamBytes(downloadLoadStream));
            result = new FrameSequenceDrawable(frameSequence);
        } catch (Exception e) {
            Log.e("WebpUtils", "error happens when get FrameSequenceDrawable : " + e.getMessage());
            result = null;
        } finally {
            // The stream is closed whether or not drawable creation succeeds.
            try {
                downloadLoadStream.close();
            } catch (IOException e) {
                Log.e("WebpUtils", "io not closed in right way : " + e.getMessage());
            }
        }
        return result;
    }


    /**
     * Reads in 4 KB chunks until end of stream. Returns the whole content, or null on an
     * IOException. The input stream is left open for the caller to close.
     */
    private static byte[] readStreamBytes(InputStream is) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len = 0;
        try {
            while (-1 != (len = is.read(buffer))) {
                outStream.write(buffer, 0, len);
            }
            return outStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
