/*
 * Static helpers around Android's MediaExtractor and MediaCodec APIs. They open an extractor, find
 * and optionally select the first audio or video track, and build AVC and AAC encoder formats.
 * They also look up a codec name, check a clip window against the track duration, and measure the
 * gap between samples. The helpers share no state. The caller owns each extractor, and
 * getMediaFromat and getSampleTimes change its selected track and read position.
 */
package com.dw.mediacodec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecUtil {
    /**
     * True only if the clip end is strictly before the track duration, all in microseconds. For
     * example, with a duration of 10000000, start 8000000 and clip 2000000, the sum is 10000000
     * and the result is false.
     */
    public static boolean checkClip(MediaFormat oriFormat, long start, long clipDutationUs) {
        if (oriFormat == null) {
            return false;
        }
        return start + clipDutationUs < oriFormat.getLong(MediaFormat.KEY_DURATION);
    }

    /**
     * Needs a selected track, and size must hold the largest sample. Video skips the first sample
     * when its flags equal exactly SAMPLE_FLAG_SYNC, and audio skips it when its time is 0; the
     * method then returns the absolute gap between the next two timestamps. With video samples at
     * 0, 33333 and 66666 and a sync first frame, the result is 66666 - 33333 = 33333. The
     * extractor is left two or three samples ahead.
     */
    public static long getSampleTimes(MediaExtractor oriVideoExtractor, Integer size, boolean videoTrack) {
        ByteBuffer buffer1 = ByteBuffer.allocate(size);
        oriVideoExtractor.readSampleData(buffer1, 0);
        if (videoTrack && oriVideoExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
            oriVideoExtractor.advance();
        } else if (!videoTrack && oriVideoExtractor.getSampleTime() == 0) {
            oriVideoExtractor.advance();
        }
        oriVideoExtractor.readSampleData(buffer1, 0);
        long videosamplsttimes = oriVideoExtractor.getSampleTime();
        oriVideoExtractor.advance();
        oriVideoExtractor.readSampleData(buffer1, 0);
        long videosamplstend = oriVideoExtractor.getSampleTime();
        videosamplstend = Math.abs(videosamplstend - videosamplsttimes);
        return videosamplstend;
    }

    /**
     * 创建 MediaExtractor
     *
     * @throws IOException
     */
    public static MediaExtractor createExtractor(String path) throws IOException {
        MediaExtractor oriVideoExtractor = new MediaExtractor();
        try {
            oriVideoExtractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            // Releases the native extractor before rethrowing, so a failed open does not leak it.
            oriVideoExtractor.release();
            throw e;
        }
        return oriVideoExtractor;
    }

    /**
     * 从视频中得到对应的Format
     */
    public static MediaFormat getMediaFromat(MediaExtractor oriVideoExtractor, boolean videoTrack, boolean isAllowSelect) {
        // Scans tracks in index order and returns the first one whose MIME type matches the
        // requested kind; if none matches it returns null and selects nothing.
        for (int i = 0; i < oriVideoExtractor.getTrackCount(); i++) {
            MediaFormat format = oriVideoExtractor.getTrackFormat(i);
            if (isSupportFormat(oriVideoExtractor.getTrackFormat(i), videoTrack)) {
                if (isAllowSelect) {
                    oriVideoExtractor.selectTrack(i);
                }
                return format;
            }
        }
        return null;
    }

    private static boolean isSupportFormat(MediaFormat format, boolean isVideo) {
        if (format != null) {
            String mine = format.getString(MediaFormat.KEY_MIME);
            String target = isVideo ? "video/" : "audio/";
            return mine.startsWith(target);
        }
        return false;
    }

    public static MediaFormat createVideoOutputFormat(Integer vebitate, Integer frameRate, Integer width, Integer height) {
        // The surface colour format means the encoder takes frames from an input Surface rather
        // than from byte buffers.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface); //颜色空间
        format.setInteger(MediaFormat.KEY_BIT_RATE, vebitate); //比特率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate); //帧速率
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        // A key frame roughly every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);//关键帧间隔时间 单位s
        //级别
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
        return format;
    }

    public static MediaFormat createAudioOutputFormat(Integer sampleRate, Integer bitRate, Integer channel
    ) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                sampleRate, channel);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // Requests the HE-AAC object type rather than the default.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
        return format;
    }

    public static String getCodecName(MediaFormat format, boolean isEncoder) {
        // ALL_CODECS also lists codecs outside the regular set. The find methods return null when
        // no codec supports the format.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        String encoderCodec = null;
        if (isEncoder) {
            encoderCodec = mediaCodecList.findEncoderForFormat(format);
        } else {
            encoderCodec = mediaCodecList.findDecoderForFormat(format);
        }
        return encoderCodec;
    }

    /**
     * 获取Format 的 mime
     */
    public static String getMimeType(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }
}
