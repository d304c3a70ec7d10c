/*
 * Stand-in for libveffwrapper.so, the ffmpeg wrapper and muxer (com.dw.ffwrapper.*, com.dw.mediacodec.TMCWrapper), which is not here:
 * every native method answers a plain value (0, false, null; -1 where the call would have made
 * an output file), and renders, encodes or decodes nothing.
 * Written from the native declarations of the Java classes.
 */
#include <jni.h>

/* com.dw.mediacodec.TMCWrapper */
JNIEXPORT jint JNICALL Java_com_dw_mediacodec_TMCWrapper_nativeMuxerOpen(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jobject a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_mediacodec_TMCWrapper_nativeMuxerClose(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_mediacodec_TMCWrapper_nativeWriteVideoStream(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_mediacodec_TMCWrapper_nativeWriteAudioStream(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_mediacodec_TMCWrapper_nativeAddVideoTrack(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_mediacodec_TMCWrapper_nativeAddAudioTrack(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

/* com.dw.ffwrapper.TFFWrapper */
JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TFFWrapper_stopFFmpeg(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TFFWrapper_process(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TFFWrapper_blkProcess(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return -1;
}

/* com.dw.ffwrapper.TThumbGenerator */
JNIEXPORT void JNICALL Java_com_dw_ffwrapper_TThumbGenerator_nativeInit(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2, jboolean a3)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2; (void) a3;
}

JNIEXPORT void JNICALL Java_com_dw_ffwrapper_TThumbGenerator_nativeUninit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jboolean JNICALL Java_com_dw_ffwrapper_TThumbGenerator_nativeGetThumbnailAtTime(JNIEnv *env, jobject thiz, jlong a0, jintArray a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return JNI_FALSE;
}

/* com.dw.ffwrapper.TVideoSplitter */
JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetMediaInfo(JNIEnv *env, jclass clazz, jstring a0, jobject a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetKeyFramePos(JNIEnv *env, jclass clazz, jstring a0, jint a1, jboolean a2)
{
    (void) env; (void) clazz; (void) a0; (void) a1; (void) a2;
    return 0;
}
