/*
 * Stand-in for libvebbstory.so, the baby story video engine (com.dw.babystory.*), which is not here:
 * every native method answers a plain value (0, false, null; -1 where the call would have made
 * an output file), and renders, encodes or decodes nothing.
 * Written from the native declarations of the Java classes.
 */
#include <jni.h>

/* com.dw.babystory.TFilter */
JNIEXPORT jint JNICALL Java_com_dw_babystory_TFilter_nativeReset(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TFilter_nativeSetIntensity(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TFilter_nativeSetRange(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TFilter_nativeSetResource(JNIEnv *env, jobject thiz, jstring a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

/* com.dw.babystory.TNativeInput */
JNIEXPORT jint JNICALL Java_com_dw_babystory_TNativeInput_nativeReadInput(JNIEnv *env, jobject thiz, jlong a0, jobject a1, jobject a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

/* com.dw.babystory.TPlayer */
JNIEXPORT void JNICALL Java_com_dw_babystory_TPlayer_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jlong a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeGetState(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativePause(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeResume(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeResumeContext(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeSeek(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeSetVolume(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeStart(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeStop(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeSuspendContext(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TPlayer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

/* com.dw.babystory.TProducer */
JNIEXPORT void JNICALL Java_com_dw_babystory_TProducer_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jobject a1, jlong a2, jstring a3)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2; (void) a3;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TProducer_nativeSetProperty(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TProducer_nativeStart(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TProducer_nativeStop(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TProducer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

/* com.dw.babystory.TScene */
JNIEXPORT void JNICALL Java_com_dw_babystory_TScene_nativeInsertFilter(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TScene_nativeRemoveFilter(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

/* com.dw.babystory.TSticker */
JNIEXPORT jint JNICALL Java_com_dw_babystory_TSticker_nativeFlip(JNIEnv *env, jobject thiz, jboolean a0, jboolean a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TSticker_nativeRotate(JNIEnv *env, jobject thiz, jfloat a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TSticker_nativeSetRect(JNIEnv *env, jobject thiz, jobject a0, jint a1, jint a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TSticker_nativeSetRange(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

/* com.dw.babystory.TStory */
JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeApplyTheme(JNIEnv *env, jobject thiz, jstring a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeGetAPILevel(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TStory_nativeInit(JNIEnv *env, jobject thiz, jstring a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeInsertMedia(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeInsertPhoto(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeInsertText(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TStory_nativeSetLogLevel(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeSetMusic(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TStory_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

/* com.dw.babystory.TVEdit */
JNIEXPORT void JNICALL Java_com_dw_babystory_TVEdit_nativeInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TVEdit_nativeInsertSticker(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT jlong JNICALL Java_com_dw_babystory_TVEdit_nativeInsertVideo(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TVEdit_nativeRemoveSticker(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TVEdit_nativeSetMusic(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TVEdit_nativeSetVolume(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TVEdit_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}
