/*
 * Reads media metadata and wraps a native transcoder. getMediaInfo checks that the path names an
 * existing regular file, builds a TMediaInfo holding default values and lets nativeGetMediaInfo
 * fill it in place, so any field the native call leaves alone keeps its default. TTranscoder keeps
 * one static callback shared by every instance, and doCallback forwards to it. triming hands its
 * argument array to nativeTriming and returns that int unchanged.
 */
package com.dw.bcap.videoengine;

import android.text.TextUtils;

import java.io.File;

public final class TMediaKit {
    public static final int T_CODEC_UNSUPPORT = 0x0000;

    public static final int TVIDEO_CODEC_H264 = 0x001C;
    public static final int TVIDEO_CODEC_H265 = 0x00AE;
    public static final int TVIDEO_CODEC_MPEG4 = 0x000D;
    public static final int TVIDEO_CODEC_H263 = 0x0005;

    public static final int TAUDIO_CODEC_AMR_NB = 0x12000;
    public static final int TAUDIO_CODEC_AMR_WB = 0x12001;
    public static final int TAUDIO_CODEC_MP3 = 0x15001;
    public static final int TAUDIO_CODEC_AAC = 0x15002;
    public static final int TAUDIO_CODEC_QCELP = 0x15018;

    /**
     * Returns null for a null or empty path, a missing path or a directory. Otherwise it returns
     * an object, because nothing about the native call's outcome is checked here.
     */
    public static TMediaInfo getMediaInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        TMediaInfo ret = new TMediaInfo();
        nativeGetMediaInfo(ret, path);
        return ret;
    }

    private native static void nativeGetMediaInfo(TMediaInfo mediaInfo, String path);

    /**
     * The constructor is private, so Java code outside TMediaKit cannot build one; getMediaInfo
     * creates it with defaults for the native side to overwrite.
     */
    public static final class TMediaInfo {
        public int mDuration;
        public boolean mHasVideo;

        public int mVideoCodec;
        public int mVideoDuration;

        public int mVideoWidth;
        public int mVideoHeight;
        public int mVideoBitrate;
        public int mVideoRotation;
        public int mVideoFPSNum;
        public int mVideoFPSDen;

        public boolean mHasAudio;

        public int mAudioCodec;
        public int mAudioDuration;
        public int mAudioChannel;
        public int mAudioSampleRate;
        public int mAudioBitrate;
        public int mAudioBitDepth;

        public String mCreationTime;

        private TMediaInfo() {
            mDuration = 0;
            mHasVideo = false;
            mVideoCodec = 0;
            mVideoDuration = 0;

            mVideoWidth = 0;
            mVideoHeight = 0;
            mVideoBitrate = 0;
            mVideoRotation = 0;
            mVideoFPSNum = 0;
            // The frame-rate denominator starts at -1 rather than 0. A caller computing num / den
            // on an untouched result gets 0 / -1 = 0 instead of an ArithmeticException.
            mVideoFPSDen = -1;

            mHasAudio = false;
            mAudioCodec = 0;
            mAudioDuration = 0;
            mAudioChannel = 0;
            mAudioSampleRate = 0;
            mAudioBitrate = 0;
            mAudioBitDepth = 0;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("[MEDIA INFO]: ");
            buffer.append("file " + "duration = " + mDuration + ", creation_time = " + mCreationTime);
            buffer.append(", has_video = " + mHasVideo + ", has_audio = " + mHasAudio);
            // Video and audio detail lines appear only when the matching has-flag is set. With
            // both flags false, the output is one summary line with duration, creation time and
            // the two flags.
            if (mHasVideo) {
                buffer.append("\n" + "video_codec = " + mVideoCodec + ", video_duration = " + mVideoDuration);
                buffer.append(", width = " + mVideoWidth + ", height = " + mVideoHeight);
                buffer.append(", rotation = " + mVideoRotation + ", bitrate = " + mVideoBitrate);
                buffer.append(", fps num = " + mVideoFPSNum + ", den = " + mVideoFPSDen);
            }
            if (mHasAudio) {
                buffer.append("\n" + "audio_codec = " + mAudioCodec + ", audio_duration = " + mAudioDuration);
                buffer.append(", channel = " + mAudioChannel + ", samplerate = " + mAudioSampleRate + ", bitrate = " + mAudioBitrate + ", depth = " + mAudioBitDepth);
            }
            return buffer.toString();
        }
    }

    public static final class TTranscoder {
        public static final int TRANSCODER_MSG_PROCESS = 0x01;

        /**
         * Static, so setProgressCallback replaces the callback for all TTranscoder instances at
         * once; passing null turns notifications off.
         */
        private static TTranscoderCallback sCallback;

        public interface TTranscoderCallback {
            int onNotifyCallback(int msg, int arg1, int arg2);
        }

        public static void setProgressCallback(TTranscoderCallback callback) {
            sCallback = callback;
        }

        /**
         * Does nothing when no callback is set, and discards the int the callback returns.
         */
        public static void doCallback(int msg, int arg1, int arg2) {
            if (null != sCallback) {
                sCallback.onNotifyCallback(msg, arg1, arg2);
            }
        }

        native int nativeTriming(String[] args);

        public int triming(String[] args) {
            return nativeTriming(args);
        }
    }

}
