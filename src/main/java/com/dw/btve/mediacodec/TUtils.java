/*
 * Helpers for MediaCodec work: creating codecs, extractors and video formats, picking an extractor
 * track, choosing an AVC profile and level for an encoder format, and writing to the Android log.
 * The check overloads are the shared guard. The Object forms throw a RuntimeException on null. The
 * boolean forms throw when the expression is true, so callers pass the failure condition.
 * getCodecInfo, getInputSurface and signalInputEnd reach MediaCodec methods through findClass,
 * findMethod and invokeMethod. Those helpers print and swallow reflection exceptions and return
 * null, and the check calls that follow the lookups turn a null into a RuntimeException.
 */
package com.dw.btve.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TUtils {
    public static final int DEQUEUE_WAIT1000MICS = 10000;
    private static final String DEFAULT_LOG_TAG = "[T_MEDIA_CODEC]";

    //向上对齐到 align 的倍数 (align 须为2的幂)
    public static int align(int size, int align) {
        // Adding align - 1 and then clearing the low bits rounds up. For example, size 100 with
        // align 16 gives 115 & ~15 = 112. A size that is already a multiple, such as 112, gives
        // 127 & ~15 = 112 and stays unchanged.
        return (size + (align - 1)) & (~(align - 1));
    }

    /**
     * Throws a RuntimeException with a generic message when o is null; otherwise does nothing.
     */
    public static void check(Object o) {
        if (o == null) {
            check(o, "param invalid!!!!");
        }
    }

    public static void check(Object o, String msg) {
        if (o == null) {
            throw new RuntimeException(msg);
        }
    }

    /**
     * Unlike the Object forms, this throws when expr is true, so callers pass the condition that
     * marks bad input, as in check(width <= 0 || ...).
     */
    public static void check(boolean expr) {
        if (expr) {
            check(expr, "param invalid!!!!");
        }
    }

    public static void check(boolean expr, String msg) {
        if (expr) {
            throw new RuntimeException(msg);
        }
    }

    /**
     * A null mime throws from check before any codec is made. Creation failures surface as the
     * IOException declared by the platform factory.
     */
    public static MediaCodec createCodec(String mime, boolean bDecoder) throws IOException {
        check(mime);
        MediaCodec codec;
        if (bDecoder) {
            codec = MediaCodec.createDecoderByType(mime);
        } else {
            codec = MediaCodec.createEncoderByType(mime);
        }
        check(codec);
        return codec;
    }

    public static MediaExtractor createMediaExtractor(String filename) {
        // check(boolean) throws when its argument is true, so a null path or a path that does not
        // exist throws here before an extractor is created.
        check(!fileExist(filename));
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extractor;
    }

    public static MediaFormat createVideoFormat(String mime, int width, int height, int bitrate, int frameRate, int iFrameInteval, int colorFormat) {

        check(mime);
        // Each numeric argument except colorFormat must be positive, and any zero or negative one
        // throws. colorFormat is written to the format without a check.
        check(width <= 0 || height <= 0 || bitrate <= 0 || frameRate <= 0 || iFrameInteval <= 0);

        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        check(format);

        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInteval);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

        return format;
    }

    public static void destroyMediaExtractor(MediaExtractor extractor) {
        if (extractor != null) {
            extractor.release();
        }
    }

    public static boolean fileExist(String file) {
        if (file == null) return false;
        return new File(file).exists();
    }

    public static MediaCodecInfo getCodecInfo(MediaCodec codec) {
        check(codec);

        // Below API 18 this returns null without any reflection, so callers must handle null. It
        // also returns null when the reflective call fails, because invokeMethod swallows its
        // exceptions.
        if (!osVersionGE43()) {
            return null;
        }

        String name = "android.media.MediaCodec";
        Class clazz = findClass(name);
        check(clazz);

        Method getCodecInfoMethod = findMethod(clazz, "getCodecInfo");
        check(getCodecInfoMethod);

        Object object = invokeMethod(getCodecInfoMethod, codec);
        return (MediaCodecInfo) object;
    }

    public static Surface getInputSurface(MediaCodec codec) {
        check(codec);
        // Unlike getCodecInfo, this throws on API levels below 18 instead of returning null.
        check(!osVersionGE43());

        String name = "android.media.MediaCodec";
        Class clazz = findClass(name);
        check(clazz);
        // Throws if codec is not a MediaCodec instance. Only then is the no-argument
        // createInputSurface looked up and invoked; a failure inside that call yields null.
        check(!clazz.isInstance(codec));

        Method createInpusSurfaceMethod = findMethod(clazz, "createInputSurface");
        check(createInpusSurfaceMethod);

        Object object = invokeMethod(createInpusSurfaceMethod, codec);
        return (Surface) object;
    }

    public static int getMediaTrack(MediaExtractor ex, boolean bVideoTrack) {
        check(ex);

        int track = ex.getTrackCount();
        // Scans tracks in index order and returns the first whose MIME starts with video or audio,
        // as requested. With tracks [audio, video], a video search returns 1. A result of -1 means
        // no such track.
        for (int i = 0; i < track; i++) {
            MediaFormat mf = ex.getTrackFormat(i);
            String mime = mf.getString(MediaFormat.KEY_MIME);
            if (bVideoTrack && mime.startsWith("video")) {
                return i;
            } else if (!bVideoTrack && mime.startsWith("audio")) {
                return i;
            }
        }

        return -1;
    }

    public static boolean osVersionGE43() {
        //如果os 版本大于等于4.3返回 true, build.sdk.int >= 4.3(18);
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Reflection failures are printed and null is returned, so a null result can mean a failed
     * call or a method that returns null. For InvocationTargetException the wrapped cause is
     * printed.
     */
    public static Object invokeMethod(Method method, Object receiver, Object... args) {
        Object object = null;
        try {
            object = method.invoke(receiver, args);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.getTargetException().printStackTrace();
        }

        return object;
    }

    public static void log(String TAG, boolean bLog, int level, String msg) {
        if (!bLog) return;

        // Levels outside Log.VERBOSE to Log.ASSERT (2 to 7) fall back to Log.INFO, so passing 0
        // logs at info level.
        if (level < 2 || level > 7) {
            level = Log.INFO;
        }

        if (TAG == null) {
            TAG = DEFAULT_LOG_TAG;
        }
        Log.println(level, TAG, msg);
    }

    /**
     * A null object logs an empty message rather than the text null. The overloads without a flag
     * always log.
     */
    public static void logE(String TAG, Object obj) {
        logE(TAG, obj == null ? "" : obj.toString());
    }

    public static void logE(String TAG, boolean bLog, Object obj) {
        log(TAG, bLog, Log.ERROR, obj == null ? "" : obj.toString());
    }

    public static void logE(String TAG, String msg) {
        log(TAG, true, Log.ERROR, msg);
    }

    public static void logE(String TAG, boolean bLog, String msg) {
        log(TAG, bLog, Log.ERROR, msg);
    }

    public static void logI(String TAG, Object obj) {
        logI(TAG, obj == null ? "" : obj.toString());
    }

    public static void logI(String TAG, boolean bLog, Object obj) {
        log(TAG, bLog, Log.INFO, obj == null ? "" : obj.toString());
    }

    public static void logI(String TAG, String msg) {
        log(TAG, true, Log.INFO, msg);
    }

    public static void logI(String TAG, boolean bLog, String msg) {
        log(TAG, bLog, Log.INFO, msg);
    }

    //根据codec 支持的 profile, level 为format 设置 profile 和 level

    public static void setProfileLevel(MediaFormat format, MediaCodecInfo codecInfo, String mime) {
        // Returns early with an info log, leaving format unchanged, when the codec lists no types,
        // lacks the requested mime, or has no capabilities or profile levels for it.
        check(format);
        check(codecInfo);
        check(mime);

        String supportMime = null;
        String[] supportedTypes = codecInfo.getSupportedTypes();
        if (supportedTypes == null || supportedTypes.length == 0) {
            logI(DEFAULT_LOG_TAG, "codecInfo has no supported types");
            return;
        }
        for (String type : supportedTypes) {
            if (mime.equals(type)) {
                supportMime = type;
                break;
            }
        }

        if (supportMime == null) {
            logI(DEFAULT_LOG_TAG, "codecInfo has no type: " + mime);
            return;
        }

        MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(supportMime);
        if (caps == null) {
            logI(DEFAULT_LOG_TAG, "codecInfo has no capabilities for type: " + supportMime);
            return;
        }

        MediaCodecInfo.CodecProfileLevel[] profileLevels = caps.profileLevels;
        if (profileLevels == null || profileLevels.length == 0) {
            logI(DEFAULT_LOG_TAG, "codecInfo has no profileLevels for type: " + supportMime);
            return;
        }

        // Each holder keeps only the first level listed for its profile: level31 for
        // AVCProfileMain, levelHigh4 for AVCProfileHigh and profileMain for AVCProfileBaseline.
        // Entries for any other profile are ignored.
        Integer profileMain = null;
        Integer level31 = null;
        Integer levelHigh4 = null;
        for (MediaCodecInfo.CodecProfileLevel pl : profileLevels) {
            if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
                if (level31 == null) level31 = pl.level;
            } else if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                if (levelHigh4 == null) levelHigh4 = pl.level;
            } else if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                if (profileMain == null) profileMain = pl.level;
            }
        }

        Integer profile = null;
        Integer level = null;
        // Main wins over High, and High over Baseline, whatever the listing order. For example,
        // entries [Baseline a, High b, High c] give AVCProfileHigh with level b.
        if (level31 != null) {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
            level = level31;
        } else if (levelHigh4 != null) {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            level = levelHigh4;
        } else if (profileMain != null) {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            level = profileMain;
        }

        // Both keys are written only when one of the three profiles was found; otherwise the
        // format keeps whatever profile and level it already had.
        if (level != null) {
            logI(DEFAULT_LOG_TAG, "set encoder profile: " + profile + ", level: " + level);
            format.setInteger(MediaFormat.KEY_PROFILE, profile);
            format.setInteger(MediaFormat.KEY_LEVEL, level);
        }
    }

    public static void signalInputEnd(MediaCodec endCodec) {
        check(endCodec);
        // Like getInputSurface, this throws below API 18 and when endCodec is not a MediaCodec. It
        // then calls signalEndOfInputStream reflectively and discards the result and any failure.
        check(!osVersionGE43());

        String name = "android.media.MediaCodec";
        Class clazz = findClass(name);
        check(clazz);
        check(!clazz.isInstance(endCodec));

        Method useInputEndMethod = findMethod(clazz, "signalEndOfInputStream");
        check(useInputEndMethod);

        invokeMethod(useInputEndMethod, endCodec);
    }

    /**
     * Returns null rather than throwing when the lookup fails, after printing the exception.
     * Callers here follow it with check to throw.
     */
    public static Class findClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return clazz;
    }

    public static Method findMethod(Class clazz, String method, Class... parameTypes) {
        Method mt = null;
        try {
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types. An empty parameTypes matches a no-argument method.
            mt = clazz.getMethod(method, parameTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return mt;
    }
}
