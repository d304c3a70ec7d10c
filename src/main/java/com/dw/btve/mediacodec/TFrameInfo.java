package com.dw.btve.mediacodec;

/**
 * One compressed frame passed between the codecs and the native side: where it sits in its
 * buffer (mOffset, mSize), its time stamp and duration in microseconds (mStamp, mSpan) and its
 * flags. mType tells a frame from the codec config data, the end of the stream and a read
 * that found nothing ready.
 */
public class TFrameInfo {
    public static final int TYPE_FRAME = 0;
    public static final int TYPE_CONFIG = 1;
    public static final int TYPE_END = 2;
    public static final int TYPE_NOT_READY = 3;

    public int mType = TYPE_FRAME;
    public int mOffset;
    public int mSize;
    public long mStamp;
    public long mSpan;
    public int mFlag;

    public TFrameInfo() {
    }

    private TFrameInfo(int type) {
        mType = type;
    }

    /** Codec config data (for example SPS/PPS) of the given size. */
    public static TFrameInfo configInfo(int size) {
        TFrameInfo info = new TFrameInfo(TYPE_CONFIG);
        info.mSize = size;
        return info;
    }

    /** The stream has ended. */
    public static TFrameInfo endInfo() {
        return new TFrameInfo(TYPE_END);
    }

    /** A frame whose fields the caller fills in. */
    public static TFrameInfo mutableInfo() {
        return new TFrameInfo(TYPE_FRAME);
    }

    /** No frame is ready yet; read again later. */
    public static TFrameInfo notReadyInfo() {
        return new TFrameInfo(TYPE_NOT_READY);
    }

    @Override
    public String toString() {
        return "TFrameInfo{type=" + mType + ", offset=" + mOffset + ", size=" + mSize
                + ", stamp=" + mStamp + ", span=" + mSpan + ", flag=" + mFlag + "}";
    }
}
