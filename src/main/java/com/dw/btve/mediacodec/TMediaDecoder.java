/*
 * Decodes the video track of a file into an OpenGL texture through a SurfaceTexture, and hands the
 * caller one frame's info per readVideoFrame call. open(file, textureId) configures the codec on a
 * Surface built over that texture, and start() launches a DecodeThread. That thread pulls
 * compressed samples from the TInputDelegate into codec input buffers and records each sample's
 * TFrameInfo in a timestamp-sorted list. readVideoFrame, on the caller's thread, pops the earliest
 * recorded info, waits for an output buffer, renders it (or skips it before the last seek point)
 * and returns the info. mDecoderMutex serializes codec input work against seek, flush and stop;
 * mInputMutex parks and wakes the thread.
 */
package com.dw.btve.mediacodec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class TMediaDecoder {
    public static boolean DEBUG = false;
    private static final String LOG_TAG = TMediaDecoder.class.getSimpleName();

    /**
     * Sample infos kept in ascending mStamp order; the decode thread adds to it and the caller's
     * thread removes from it, both only while holding mListMutex.
     */
    private List<TFrameInfo> mFrameInfoList;
    private Object mListMutex;
    /**
     * Held by the decode thread for each input step and by seek, flush and stop, so the codec is
     * never flushed or stopped in the middle of queueing input.
     */
    private Object mDecoderMutex;
    /**
     * Monitor the decode thread waits on while paused or after input end; seek, stop and resume
     * notifyAll on it.
     */
    private Object mInputMutex;
    private Surface mRenderSurface;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Set by the SurfaceTexture frame-available callback on another thread and cleared by render
     * after latching the frame, hence volatile.
     */
    private volatile boolean mFrameReady;
    /**
     * Becomes true only when open is given a non-null surface; output buffers are never drawn
     * otherwise.
     */
    private boolean mRender;
    /**
     * Seek target passed to seek; frames whose stamp plus span ends before it are decoded but not
     * drawn.
     */
    private long mLastSeekPos;
    private MediaCodec mDecoder;
    private DecodeThread mDecodeThread;
    private TInputDelegate mInputDelegate;
    // decode thread has started
    private volatile boolean mThreadStarted;

    private volatile boolean mDecoderPaused;
    /**
     * True once input has been queued or output dequeued since the last flush or stop; flush calls
     * MediaCodec.flush only while it is set.
     */
    private volatile boolean mDecoderCanFlush = false;
    /**
     * Once set, readVideoFrame returns the end info at once until seek clears it.
     */
    private volatile boolean mVideoEnd;

    public TMediaDecoder(TInputDelegate input) {
        mFrameInfoList = new ArrayList<TFrameInfo>();
        mListMutex = new Object();
        mDecoderMutex = new Object();
        mInputMutex = new Object();
        TUtils.check(input);
        mInputDelegate = input;
    }

    /**
     * Background producer that feeds the codec's input side until stop sets mStopedOuter; it is
     * not joined anywhere.
     */
    class DecodeThread extends Thread {
        // set once the input delegate reports the end of the input
        private volatile boolean mInputEnd;
        // decode thread stoped from outer
        private volatile boolean mStopedOuter;
        /**
         * Input buffer already dequeued but not yet filled; it survives loop passes so a "not
         * ready" read retries the same buffer, and flush resets it because flushed indices are no
         * longer valid.
         */
        public int mInputIndex = -1;

        private DecodeThread() {
        }

        @Override
        public void run() {
            TFrameInfo frameInfo = null;
            while (true) {
                // Paused: block until resume, seek or stop calls notifyAll.
                if (mDecoderPaused) {
                    synchronized (mInputMutex) {
                        try {
                            mInputMutex.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                synchronized (mDecoderMutex) {
                    // stop sets this flag before taking mDecoderMutex, so a pass that gets the
                    // lock after the codec was stopped exits here instead of touching it.
                    if (mStopedOuter) {
                        return;
                    }

                    try {
                        if (mInputIndex < 0) {
                            // Waits up to 10 ms (10000 µs); a negative result leaves the index at
                            // -1 and the next pass tries again.
                            mInputIndex = mDecoder.dequeueInputBuffer(10000);
                        }

                        if (mInputIndex >= 0) {
                            mDecoderCanFlush = true;
                            if (frameInfo == null) {
                                frameInfo = new TFrameInfo();
                            }
                            ByteBuffer buffer = mDecoder.getInputBuffers()[mInputIndex];
                            // Delegate results handled: 0 means the buffer was filled and
                            // frameInfo describes it, -1 means data is not ready yet, -2 means
                            // input is exhausted; any other value keeps the buffer for the next
                            // pass.
                            int ret = mInputDelegate.readInputData(buffer, frameInfo);
                            if (ret == 0) {
                                TUtils.logI(LOG_TAG, DEBUG, "[veaio][decoder]input: "
                                        + frameInfo);

                                mDecoder.queueInputBuffer(mInputIndex, frameInfo.mOffset,
                                        frameInfo.mSize, 0, frameInfo.mFlag);
                                // Recorded only after queueing, so each info in the list matches
                                // input the codec already holds.
                                addFrame(frameInfo);
                                frameInfo = null;
                                mInputIndex = -1;
                            } else if (ret == -1) {
                                TUtils.logI(LOG_TAG, DEBUG, "[veaio][decoder]input not ready");
                                try {
                                    // wait(2) releases mDecoderMutex for up to 2 ms so seek or
                                    // flush can run between retries.
                                    mDecoderMutex.wait(2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // retry right away with the same input buffer
                                continue;
                            } else if (ret == -2) {
                                TUtils.logI(LOG_TAG, DEBUG, "[veaio][decoder]input end");
                                // The end of input is passed to the codec as an empty buffer
                                // carrying only the end-of-stream flag.
                                mDecoder.queueInputBuffer(mInputIndex, 0, 0, 0,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                mInputIndex = -1;
                                mInputEnd = true;
                                frameInfo = null;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                synchronized (mInputMutex) {
                    // After input end or while paused, park until seek, resume or stop; a stopped
                    // thread is not parked so it can reach its exit check.
                    if ((mInputEnd || mDecoderPaused) && !mStopedOuter) {
                        try {
                            mInputMutex.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    // Sleeps 1 ms when a buffer is still held and 5 ms otherwise.
                    Thread.sleep(mInputIndex >= 0 ? 1 : 5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Inserts before the first entry with a larger stamp, so equal stamps keep arrival order; e.g.
     * stamps [0,33,66] plus 50 gives index 2 and [0,33,50,66], while 100 finds no larger stamp and
     * is appended.
     */
    private void addFrame(TFrameInfo frame) {
        synchronized (mListMutex) {
            int count = mFrameInfoList.size();
            TUtils.logI(LOG_TAG, DEBUG,
                    "[VEAIO]add frame(" + frame.mStamp + "," + frame.mSpan + "). count=" + (count + 1));

            int index = -1;
            for (int i = 0; i < count; i++) {
                TFrameInfo pos = mFrameInfoList.get(i);
                if (pos.mStamp > frame.mStamp) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                mFrameInfoList.add(frame);
            } else {
                mFrameInfoList.add(index, frame);
            }
        }
    }

    private int listCount() {
        synchronized (mListMutex) {
            return mFrameInfoList.size();
        }
    }

    /**
     * Returns the smallest-stamp info, or null when the list is empty.
     */
    private TFrameInfo removeHeadFrame() {
        TFrameInfo info = null;

        synchronized (mListMutex) {
            if (mFrameInfoList.size() > 0) {
                info = mFrameInfoList.remove(0);
            }

            if (info != null) {
                TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]pop frame(" + info.mStamp + "," + info.mSpan
                        + "). count=" + mFrameInfoList.size());
            } else {
                TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]pop frame(null). count="
                        + mFrameInfoList.size());
            }
        }

        return info;
    }

    /**
     * Drops the largest-stamp info, or returns null when empty; the logged count is the size
     * before removal.
     */
    private TFrameInfo removeLastFrame() {
        TFrameInfo info = null;

        synchronized (mListMutex) {
            int size = mFrameInfoList.size();
            if (size > 0) {
                info = mFrameInfoList.remove(size - 1);
            }

            if (info != null) {
                TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]remove frame(" + info.mStamp + ","
                        + info.mSpan + "). count=" + size);
            } else {
                TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]remove frame(null). count="
                        + mFrameInfoList.size());
            }
        }

        return info;
    }

    private void clearFrameList() {
        synchronized (mListMutex) {
            TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]clear frame list. count=" + mFrameInfoList.size());
            mFrameInfoList.clear();
        }
    }

    /**
     * Releases the output buffer, drawing it only when rendering is enabled and decide is true.
     * When drawing to the SurfaceTexture it sleeps in 1 ms steps until the frame-available
     * callback fires, then latches the image into the texture and copies its transform into
     * texMtx. A negative index is ignored.
     */
    private void render(int bufferIndex, boolean decide, float[] texMtx) {
        TUtils.check(mDecoder);
        if (bufferIndex < 0)
            return;

        boolean needRender = mRender && decide;
        mDecoder.releaseOutputBuffer(bufferIndex, needRender);
        if (mSurfaceTexture != null && needRender) {
            while (!mFrameReady) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mSurfaceTexture.updateTexImage();
            if (texMtx != null) {
                mSurfaceTexture.getTransformMatrix(texMtx);
            }
            // Cleared so the next render waits for a fresh frame callback.
            mFrameReady = false;
        }
    }

    private void relaseSurface() {
        if (mRenderSurface != null) {
            mRenderSurface.release();
            mRenderSurface = null;
        }
    }

    /**
     * The extractor is used only to read the chosen track's format and is released in finally even
     * if configuring fails; an existing codec is reconfigured rather than recreated.
     */
    private void open(String file, Surface renderSurface) throws IOException {
        if (renderSurface != null) {
            mRender = true;
        }

        MediaExtractor extractor = TUtils.createMediaExtractor(file);
        try {
            int trackIndex = TUtils.getMediaTrack(extractor, true);
            TUtils.check(trackIndex == -1);

            MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            TUtils.logI(LOG_TAG, DEBUG, "[veaio] media format:" + mime);

            if (mDecoder == null) {
                mDecoder = TUtils.createCodec(mediaFormat.getString(MediaFormat.KEY_MIME), true);
            }
            mDecoder.configure(mediaFormat, renderSurface, null, 0);

            extractor.unselectTrack(trackIndex);
        } finally {
            extractor.release();
        }
    }

    /**
     * updateTexImage runs inside readVideoFrame, so readVideoFrame must be called on the thread
     * whose GL context owns textureId.
     */
    public void open(String file, int textureId) throws IOException {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter open file = " + file + ", texture = "
                + textureId);
        TUtils.check(!TUtils.fileExist(file));

        mSurfaceTexture = new SurfaceTexture(textureId);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                TUtils.logI(LOG_TAG, DEBUG, "[veaio]one frame ready");
                mFrameReady = true;
            }
        });

        // Any previous Surface is released before being replaced by one over the new
        // SurfaceTexture.
        relaseSurface();
        mRenderSurface = new Surface(mSurfaceTexture);
        open(file, mRenderSurface);
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit open");
    }

    /**
     * Pairs the earliest recorded input info with the next output buffer, renders it, and returns
     * that info; end is reported with TFrameInfo.endInfo().
     */
    public TFrameInfo readVideoFrame(float[] texMtx) {
        TUtils.check(mDecoder);
        TUtils.check(mDecodeThread);

        if (mVideoEnd) {
            return TFrameInfo.endInfo();
        }

        while (true) {
            TFrameInfo info = removeHeadFrame();
            boolean end = false;
            if (info != null) {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int bufferIndex;
                while (true) {
                    // Every negative result (timeout or an output format or buffers change notice)
                    // is retried after 2 ms, so this blocks until a real buffer arrives.
                    bufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 10000);
                    if (bufferIndex >= 0) {
                        break;
                    }

                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mDecoderCanFlush = true;

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 4) {
                    mVideoEnd = true;
                    TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]decoder end, flag: " + bufferInfo.flags
                            + ", list count: " + listCount());
                } else if (mDecodeThread.mInputEnd && listCount() == 0) {
                    mVideoEnd = true;
                    TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]decoder end, flag: " + bufferInfo.flags
                            + ", list count: " + listCount());
                }

                // Only a buffer whose flags equal exactly END_OF_STREAM counts as a pure end
                // marker; it is released undrawn and the end info is returned in place of this
                // info.
                if (mVideoEnd && MediaCodec.BUFFER_FLAG_END_OF_STREAM == bufferInfo.flags) {
                    end = true;
                }

                boolean decide = true;
                // E.g. seek to 1,000,000 µs: a frame at 960,000 with span 33,333 ends at 993,333,
                // so it is released undrawn but still returned.
                if (info.mStamp + info.mSpan < mLastSeekPos) {
                    decide = false;
                }

                if (end) {
                    decide = false;
                }

                render(bufferIndex, decide, texMtx);
                if (!end) {
                    if (mVideoEnd) {
                        // On the final frame its span is stretched over the remaining recorded
                        // frames: stamp 900 and last frame stamp 966 span 33 give 966 - 900 + 33 =
                        // 99.
                        TFrameInfo lastFrame = removeLastFrame();
                        if (lastFrame != null) {
                            info.mSpan = lastFrame.mStamp - info.mStamp + lastFrame.mSpan;
                        }
                    }
                    TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]out: " + info + ", count = " + listCount());
                    return info;
                } else {
                    TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]decoder just end");
                }
            } else if (mDecodeThread.mInputEnd) {
                mVideoEnd = true;
            } else {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                continue;
            }

            return TFrameInfo.endInfo();
        }
    }

    /**
     * The codec is started before the thread so its first dequeueInputBuffer sees a running codec;
     * the thread is started only while mThreadStarted is false.
     */
    public void start() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter start");
        TUtils.check(mDecoder);

        mDecoder.start();

        mDecodeThread = new DecodeThread();
        mDecodeThread.setName("QBBVideoDecoder");
        mDecodeThread.setPriority(Thread.NORM_PRIORITY);
        if (!mThreadStarted) {
            mDecodeThread.start();
            mThreadStarted = true;
        }

        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit start");
    }

    public void stop() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter stop");
        if (mDecodeThread != null) {
            // Only flags the thread; it exits on its next check under mDecoderMutex.
            mDecodeThread.mStopedOuter = true;
            mDecodeThread = null;
        }

        mThreadStarted = false;
        // Clearing the pause and notifying lets a parked thread wake and see the stop flag.
        mDecoderPaused = false;
        synchronized (mInputMutex) {
            mInputMutex.notifyAll();
        }

        if (mDecoder != null) {
            synchronized (mDecoderMutex) {
                mDecoder.stop();
            }
        }
        mDecoderCanFlush = false;

        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit stop");
    }

    public void close() {
        TUtils.logI(LOG_TAG, DEBUG, "enter close");
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }

        clearFrameList();
        relaseSurface();

        if (mSurfaceTexture != null) {
            // The listener is cleared before release so no callback sets mFrameReady on a released
            // texture.
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit close");
    }

    /**
     * Flushes codec and list, stores the target for the skip test in readVideoFrame, clears both
     * end flags and wakes the thread to read input again.
     */
    public void seek(long us) {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter seek " + us + ", paused " + mDecoderPaused);
        TUtils.check(mDecoder);
        synchronized (mDecoderMutex) {
            flush();
            mLastSeekPos = us;
            mVideoEnd = false;
            if (mDecodeThread != null) {
                mDecodeThread.mInputEnd = false;
            }
            synchronized (mInputMutex) {
                mInputMutex.notifyAll();
            }
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit seek ");
    }

    public void flush() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter flush");
        TUtils.check(mDecoder);

        // Flush, list clear and index reset happen under one lock so the decode thread cannot
        // queue input in between.
        synchronized (mDecoderMutex) {
            if (mDecoderCanFlush) {
                TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]do flush");
                // Skipped when nothing was queued or dequeued since the last flush or stop.
                mDecoder.flush();
                mDecoderCanFlush = false;
            }
            clearFrameList();
            if (mDecodeThread != null) {
                mDecodeThread.mInputIndex = -1;
            }
        }

        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit flush");
    }

    /**
     * The thread sees the flag at the top of its loop or after its input step and then waits on
     * mInputMutex.
     */
    private void pause() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter pause");
        TUtils.check(mDecoder);
        synchronized (mDecoderMutex) {
            mDecoderPaused = true;
        }
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit pause");
    }

    private void resume() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter resume");
        TUtils.check(mDecoder);
        // Cleared before notifyAll so the woken thread does not park again at once.
        mDecoderPaused = false;

        synchronized (mInputMutex) {
            mInputMutex.notifyAll();
        }

        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit resume");
    }
}
