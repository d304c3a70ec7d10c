/*
 * Runs a MediaCodec video encoder fed through an input surface and copies each encoded output
 * buffer into a reusable byte array. Calls go open (which returns the surface to draw into),
 * start, repeated readVideoFrame with getVideoBuffer to read the bytes, signalInputEnd, then stop
 * and close. Each readVideoFrame overwrites mBuffer and returns a TFrameInfo giving size, offset
 * and kind of the data now in it.
 */
package com.dw.btve.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class TMediaEncoder {
    public static boolean DEBUG = false;
    private static String LOG_TAG = TMediaEncoder.class.getSimpleName();

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    /**
     * Set once an end-of-stream buffer is read; later reads return the end info without touching
     * the codec, and open resets it.
     */
    private boolean mEnded;
    /**
     * Only grows, to the largest output capacity seen; its contents hold until the next
     * readVideoFrame.
     */
    private byte[] mBuffer;

    public TMediaEncoder() {
        TUtils.logI(LOG_TAG, DEBUG, "media encoder constructor");
    }

    public Surface open(String mimeType, int width, int height, int bitRate, int frameRate,
            int iFrameInterval, int profileIndex, int levelIndex) throws IOException {
        TUtils.check(mimeType);
        mEnded = false;

        mEncoder = TUtils.createCodec(mimeType, false);
        TUtils.check(mEncoder);

        // The returned value is not used.
        TUtils.getCodecInfo(mEncoder);

        MediaFormat mediaFormat = TUtils.createVideoFormat(mimeType, width, height, bitRate,
                frameRate, iFrameInterval, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        mInputSurface = TUtils.getInputSurface(mEncoder);
        TUtils.check(mInputSurface);

        return mInputSurface;
    }

    public void start() {
        TUtils.logI(LOG_TAG, DEBUG, "enter start");
        TUtils.check(mEncoder);
        mEncoder.start();
        TUtils.logI(LOG_TAG, DEBUG, "exit start");
    }

    public void stop() {
        TUtils.logI(LOG_TAG, DEBUG, "enter stop");
        TUtils.check(mEncoder);
        mEncoder.stop();
        TUtils.logI(LOG_TAG, DEBUG, "exit stop");
    }

    public void signalInputEnd() {
        TUtils.logI(LOG_TAG, DEBUG, "enter signalInputEnd");
        TUtils.check(mEncoder);
        TUtils.signalInputEnd(mEncoder);
        TUtils.logI(LOG_TAG, DEBUG, "exit signalInputEnd");
    }

    public byte[] getVideoBuffer() {
        return mBuffer;
    }

    public TFrameInfo readVideoFrame() {
        TUtils.check(mEncoder);

        if (mEnded) {
            TUtils.logI(LOG_TAG, DEBUG, "encoder already end");
            return TFrameInfo.endInfo();
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int retryCount = 0;
        while (true) {
            int bufferIndex = mEncoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (bufferIndex >= 0) {
                ByteBuffer byteBuffer = mEncoder.getOutputBuffers()[bufferIndex];
                if (mBuffer == null || mBuffer.length < byteBuffer.capacity()) {
                    mBuffer = new byte[byteBuffer.capacity()];
                }
                byteBuffer.position(bufferInfo.offset);
                // Bytes land at the same offset in mBuffer as in the codec buffer, so the returned
                // mOffset indexes both; sizing to capacity keeps offset plus size in range.
                byteBuffer.get(mBuffer, bufferInfo.offset, bufferInfo.size);
                mEncoder.releaseOutputBuffer(bufferIndex, false);

                TFrameInfo info;
                // Codec config data (flag 2) is reported with configInfo.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 2) {
                    info = TFrameInfo.configInfo(bufferInfo.size);
                    info.mOffset = bufferInfo.offset;
                } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 4
                        && bufferInfo.size == 0) {
                    info = TFrameInfo.endInfo();
                    mEnded = true;
                    TUtils.logI(LOG_TAG, DEBUG, "encoder end");
                } else {
                    // End flag with data: this frame is still returned, and the next call returns
                    // the end info.
                    mEnded = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 4;
                    info = TFrameInfo.mutableInfo();
                    // Key frames (sync flag 1) get mFlag 1, all others 0.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == 1) {
                        info.mFlag = 1;
                    } else {
                        info.mFlag = 0;
                    }
                    info.mSize = bufferInfo.size;
                    info.mOffset = bufferInfo.offset;
                }

                TUtils.logI(LOG_TAG, DEBUG, "out: " + info);
                return info;
            } else {
                // At most 10 dequeue attempts of up to 10 ms each plus nine 1 ms waits, roughly
                // 109 ms, before giving up with notReadyInfo.
                retryCount++;
                if (retryCount == 10) {
                    TUtils.logI(LOG_TAG, DEBUG, "encoder not ready");
                    return TFrameInfo.notReadyInfo();
                }

                try {
                    synchronized (this) {
                        // wait(1) on this object acts as a 1 ms pause; an interrupt returns
                        // notReadyInfo.
                        this.wait(1);
                    }
                } catch (InterruptedException e) {
                    return TFrameInfo.notReadyInfo();
                }
            }
        }
    }

    public void close() {
        TUtils.logI(LOG_TAG, DEBUG, "enter close");

        TUtils.check(mEncoder);
        // The codec is released before its input surface.
        mEncoder.release();
        mEncoder = null;

        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit close");
    }
}
