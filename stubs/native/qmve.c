/*
 * Stand-in for libqmve.so, the QM video engine (QMPlayer, QMProducer, QMNativeInput, QMVEContext), which is not here:
 * every native method answers a plain value (0, false, null; -1 where the call would have made
 * an output file), and renders, encodes or decodes nothing.
 * Written from the native declarations of the Java classes.
 */
#include <jni.h>

/* com.dranoria.media.QMNativeInput */
JNIEXPORT jint JNICALL Java_com_dranoria_media_QMNativeInput_nativeReadInput(JNIEnv *env, jobject thiz, jlong a0, jobject a1, jobject a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

/* com.dranoria.media.QMPlayer */
JNIEXPORT jlong JNICALL Java_com_dranoria_media_QMPlayer_nativeInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dranoria_media_QMPlayer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeSetDataSource(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeSetSurface(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeInvalidSurface(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativePlay(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeStop(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeGetState(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativePause(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

/* com.dranoria.media.QMProducer */
JNIEXPORT void JNICALL Java_com_dranoria_media_QMProducer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jlong JNICALL Java_com_dranoria_media_QMProducer_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jstring a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMProducer_nativeSetDataSource(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMProducer_nativeSetSurfaceHolder(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMProducer_nativeStart(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMProducer_nativeStop(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

/* com.dranoria.media.QMVEContext */
JNIEXPORT void JNICALL Java_com_dranoria_media_QMVEContext_doinit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}
