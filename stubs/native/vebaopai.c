/*
 * Stand-in for libvebaopai.so, the photo and video engine of the baopai module (com.dw.bcap.*), which is not here:
 * every native method answers a plain value (0, false, null; -1 where the call would have made
 * an output file), and renders, encodes or decodes nothing.
 * Written from the native declarations of the Java classes.
 */
#include <jni.h>

/* com.dw.bcap.videoengine.TAssembler */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetFilter(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetDuration(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetFrame(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetMusicFrame(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerInsertAudioFade(JNIEnv *env, jobject thiz, jobject a0, jint a1, jint a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerInsertFilter(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerInsertFrame(JNIEnv *env, jobject thiz, jobject a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerRemoveAllAudioFades(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerRemoveAudioFade(JNIEnv *env, jobject thiz, jlong a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerRemoveFilter(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerRemoveFrame(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerSetAudioTrackVolume(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetAudioTrackVolume__I(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerSetMainTrackMixPercent(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetAudioTrackVolume__(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

/* com.dw.bcap.videoengine.TContext */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TContext_nativeInit(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2; (void) a3; (void) a4;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TContext_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TContext_nativeSetProperty(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

/* com.dw.bcap.videoengine.TFilter */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TFilter_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TFilter_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFilter_nativeSetRange(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TFilter_nativeGetProperty(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFilter_nativeSetProperty(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

/* com.dw.bcap.videoengine.TFrame */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeInit(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameGetRange(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameGetRotation(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeGetFrameType(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameInsertMediaFile(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jobject a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetBitmap(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetPictureInfo(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetRange(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetRect(JNIEnv *env, jobject thiz, jobject a0, jobject a1, jint a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetRotation(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetTextInfo(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameTrimMediaFile(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameFlip(JNIEnv *env, jobject thiz, jboolean a0, jboolean a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

/* com.dw.bcap.videoengine.TMediaKit */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TMediaKit_nativeGetMediaInfo(JNIEnv *env, jclass clazz, jobject a0, jstring a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
}

/* com.dw.bcap.videoengine.TMediaKit.TTranscoder */
JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TMediaKit_00024TTranscoder_nativeTriming(JNIEnv *env, jobject thiz, jobjectArray a0)
{
    (void) env; (void) thiz; (void) a0;
    return -1;
}

/* com.dw.bcap.videoengine.TNativeInput */
JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TNativeInput_nativeReadInput(JNIEnv *env, jobject thiz, jlong a0, jobject a1, jobject a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

/* com.dw.bcap.videoengine.TPlayer */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jobject a1, jobject a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativePlay(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativeStop(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativePause(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativeSetAudioTrackVolume(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativeSetMainAudioTrackMixPercent(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativeResumeContext(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativeSuspendContext(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativeSeek(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

/* com.dw.bcap.videoengine.TProducer */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TProducer_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jobject a1, jint a2, jint a3, jstring a4, jstring a5, jboolean a6, jobject a7)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2; (void) a3; (void) a4; (void) a5; (void) a6; (void) a7;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TProducer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TProducer_nativeStart(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TProducer_nativeStop(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TProducer_nativePause(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TProducer_nativeResume(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

/* com.dw.bcap.videoengine.TRunTimeStream */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeInit(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeUninit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeSuspend(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeResume(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeRefresh(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeRender2Target(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeSetAssembler(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeToggleFrameVisible(JNIEnv *env, jobject thiz, jobject a0, jboolean a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeRotate(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jlongArray JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeApplyTheme(JNIEnv *env, jobject thiz, jstring a0)
{
    (void) env; (void) thiz; (void) a0;
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeProcess(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

/* com.dw.bcap.videoengine.TRunTimeTarget */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeTarget_nativeInitSurfaceTarget(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeTarget_nativeInitBitmapTarget(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeTarget_nativeUnInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

/* com.dw.bcap.videoengine.TSticker */
JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TSticker_nativeCreateSticker(JNIEnv *env, jclass clazz, jstring a0)
{
    (void) env; (void) clazz; (void) a0;
    return NULL;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TSticker_nativeCalcRealRect(JNIEnv *env, jclass clazz, jobject a0, jobject a1, jint a2, jint a3, jobject a4)
{
    (void) env; (void) clazz; (void) a0; (void) a1; (void) a2; (void) a3; (void) a4;
}

/* com.dw.bcap.videoengine.TTheme */
JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TTheme_nativeCreateTheme(JNIEnv *env, jclass clazz, jstring a0)
{
    (void) env; (void) clazz; (void) a0;
    return NULL;
}

/* com.dw.bcap.videoengine.TVideoThumbGenerator */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TVideoThumbGenerator_nativeInit(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TVideoThumbGenerator_nativeUninit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jboolean JNICALL Java_com_dw_bcap_videoengine_TVideoThumbGenerator_nativeGetThumbnailAtTime(JNIEnv *env, jobject thiz, jlong a0, jintArray a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return JNI_FALSE;
}

/* com.dw.bcap.videoengine.TWindow */
JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TWindow_nativeSetFlip(JNIEnv *env, jobject thiz, jboolean a0, jboolean a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TWindow_nativeSetFilter(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TWindow_nativeSetImage(JNIEnv *env, jobject thiz, jstring a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TWindow_nativeGetRect(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return NULL;
}

/* com.dw.bcap.base.TBitmap */
JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeAlloc(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeAlloc2(JNIEnv *env, jobject thiz, jobject a0, jboolean a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeCopy(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeFree(JNIEnv *env, jobject thiz, jboolean a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeToAndroidBitmap(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeGetColorSpace(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_base_TBitmap_nativeGetDimension(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeRotate(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeRotateCropFlip(JNIEnv *env, jobject thiz, jobject a0, jobject a1, jint a2, jint a3, jobject a4)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2; (void) a3; (void) a4;
    return 0;
}

/* com.dw.bcap.photoengine.TImageUtils */
JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TImageUtils_nativeLoadFile2TBitmap(JNIEnv *env, jclass clazz, jstring a0, jobject a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TImageUtils_nativeSaveTBitmap2File(JNIEnv *env, jclass clazz, jobject a0, jstring a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TImageUtils_nativeGetImageInfo(JNIEnv *env, jclass clazz, jstring a0, jobject a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TImageUtils_nativeGetImageOrientation(JNIEnv *env, jclass clazz, jstring a0)
{
    (void) env; (void) clazz; (void) a0;
    return 0;
}

/* com.dw.bcap.photoengine.TPhotoEditor */
JNIEXPORT void JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeProcess(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeProcessForSave(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeInitParam(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeGetOutSize(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeStartDraw(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeDrawTo(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeEndDraw(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSelectTools(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetRotation(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetFlip(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetCropRect(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetPaintColorAndThickness(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetPaintMosaicSize(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetPhotoEnhanceParam(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetFocusParam(JNIEnv *env, jobject thiz, jint a0, jint a1, jobject a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetFocusBlurSize(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetFocusAlpha(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeSetSkinBrightParam(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeGetPhotoEnhanceParam(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeGetSkinBrightParam(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeApply(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeUninit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

/* com.dw.bcap.photoengine.TPhotoEditor.TPointMapping */
JNIEXPORT void JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_00024TPointMapping_nativeInit(JNIEnv *env, jobject thiz, jint a0, jint a1, jobject a2, jint a3, jint a4)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2; (void) a3; (void) a4;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_00024TPointMapping_nativeMapping(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_00024TPointMapping_nativeUninit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}
