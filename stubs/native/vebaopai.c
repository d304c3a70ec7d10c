/*
 * Stand-in for libvebaopai.so, the photo and video engine of the baopai module (com.dw.bcap.*), which is not here.
 * It renders no effect, filter, sticker or text. A TBitmap is a plain pixel buffer (ARGB, one int a
 * pixel), filled from an android.graphics.Bitmap or decoded from a file by the host's
 * BitmapFactory, rotated, cropped and flipped as asked; a run-time stream hands the bitmap of its
 * input on to a bitmap target unchanged (scaled to the target's size), the photo editor copies its
 * source to its output, and TImageUtils saves a bitmap as a JPEG (PNG for a .png path) through the
 * host's Bitmap.compress and reads an image's size from its file header. The other objects
 * (assembler, frames, filters, players, producers, windows) get a handle and answer success.
 * Written from the native declarations of the Java classes.
 */
#include "standin.h"

/* a handle for an object that keeps no state here */
static jlong next_handle = 0x1000;

static void give_handle(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, __atomic_add_fetch(&next_handle, 1, __ATOMIC_SEQ_CST));
}

/* ---- pixel buffers (TBitmap) ---- */
typedef struct {
    int width, height, colorspace;
    jint *pixels;
} bitmap;

static bitmap *bitmap_new(int width, int height, int colorspace)
{
    if (width <= 0 || height <= 0) {
        return NULL;
    }
    bitmap *b = malloc(sizeof(bitmap));
    b->width = width;
    b->height = height;
    b->colorspace = colorspace;
    b->pixels = calloc((size_t) width * height, sizeof(jint));
    return b;
}

static void bitmap_free(bitmap *b)
{
    if (b != NULL) {
        free(b->pixels);
        free(b);
    }
}

static bitmap *bitmap_of(JNIEnv *env, jobject tbitmap)
{
    return (bitmap *) (intptr_t) get_handle(env, tbitmap);
}

static void bitmap_attach(JNIEnv *env, jobject tbitmap, bitmap *b)
{
    bitmap_free(bitmap_of(env, tbitmap));
    set_handle(env, tbitmap, (jlong) (intptr_t) b);
}

/*
 * Draws the part (cl, ct, cr, cb) of src into the whole of dst, turned by degree (a multiple of
 * 90, clockwise) and flipped (1 horizontally, 2 vertically), nearest pixel.
 */
static void blit(const bitmap *src, int cl, int ct, int cr, int cb, int degree, int flip, bitmap *dst)
{
    if (cr <= cl || cb <= ct) {
        cl = 0; ct = 0; cr = src->width; cb = src->height;
    }
    int turns = ((degree / 90) % 4 + 4) % 4;
    /* the size of the crop once turned */
    int tw = (turns % 2) ? cb - ct : cr - cl;
    int th = (turns % 2) ? cr - cl : cb - ct;
    for (int y = 0; y < dst->height; y++) {
        for (int x = 0; x < dst->width; x++) {
            int u = (int) ((long) x * tw / dst->width);
            int v = (int) ((long) y * th / dst->height);
            if (flip & 1) u = tw - 1 - u;
            if (flip & 2) v = th - 1 - v;
            int sx, sy;   /* back from the turned crop to the crop */
            switch (turns) {
            case 1: sx = v; sy = (cb - ct) - 1 - u; break;
            case 2: sx = tw - 1 - u; sy = th - 1 - v; break;
            case 3: sx = (cr - cl) - 1 - v; sy = u; break;
            default: sx = u; sy = v; break;
            }
            sx += cl;
            sy += ct;
            if (sx < 0) sx = 0;
            if (sy < 0) sy = 0;
            if (sx >= src->width) sx = src->width - 1;
            if (sy >= src->height) sy = src->height - 1;
            dst->pixels[(long) y * dst->width + x] = src->pixels[(long) sy * src->width + sx];
        }
    }
}

static void rect_of(JNIEnv *env, jobject rect, int *l, int *t, int *r, int *b)
{
    *l = *t = *r = *b = 0;
    if (rect != NULL) {
        *l = get_int_field(env, rect, "mLeft");
        *t = get_int_field(env, rect, "mTop");
        *r = get_int_field(env, rect, "mRight");
        *b = get_int_field(env, rect, "mBottom");
    }
}

/* the pixels of an android.graphics.Bitmap, through its own getPixels */
static bitmap *bitmap_from_android(JNIEnv *env, jobject android, int colorspace)
{
    jclass cls = (*env)->GetObjectClass(env, android);
    int w = (*env)->CallIntMethod(env, android, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, android, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    bitmap *b = bitmap_new(w, h, colorspace);
    if (b == NULL) {
        return NULL;
    }
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, android, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
            arr, 0, w, 0, 0, w, h);
    (*env)->GetIntArrayRegion(env, arr, 0, w * h, b->pixels);
    (*env)->DeleteLocalRef(env, arr);
    return b;
}

/* a new android.graphics.Bitmap (ARGB_8888) with the pixels of b */
static jobject bitmap_to_android(JNIEnv *env, const bitmap *b)
{
    jclass bmp = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass config = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, config,
            (*env)->GetStaticFieldID(env, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jintArray arr = (*env)->NewIntArray(env, b->width * b->height);
    (*env)->SetIntArrayRegion(env, arr, 0, b->width * b->height, b->pixels);
    jobject result = (*env)->CallStaticObjectMethod(env, bmp, (*env)->GetStaticMethodID(env, bmp, "createBitmap",
            "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), arr, b->width, b->height, argb);
    (*env)->DeleteLocalRef(env, arr);
    return result;
}


/* ---- run-time streams, targets and the photo editor ---- */
typedef struct {
    jobject input;     /* the TBitmap of the last processed input */
    int rotation, flip;
} stream;

typedef struct {
    jobject tbitmap;   /* the TBitmap drawn into, NULL for a surface */
} target;

typedef struct {
    jobject source;    /* the TBitmap the editor was made with */
} editor;


/* com.dw.bcap.videoengine.TAssembler */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeInit(JNIEnv *env, jobject thiz)
{
    give_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, 0);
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
    (void) a0; (void) a1; (void) a2;
    return __atomic_add_fetch(&next_handle, 1, __ATOMIC_SEQ_CST);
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
    (void) a0; (void) a1; (void) a2; (void) a3; (void) a4;
    give_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TContext_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, 0);
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TContext_nativeSetProperty(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return 0;
}

/* com.dw.bcap.videoengine.TFilter */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TFilter_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jint a1)
{
    (void) a0; (void) a1;
    give_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TFilter_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, 0);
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
    (void) a0; (void) a1;
    give_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, 0);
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
    (void) clazz;
    char *file = dup_jstring(env, a1);
    fill_media_info(env, a0, file);
    free(file);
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
    (void) a0; (void) a1; (void) a2;
    give_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TPlayer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, 0);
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
    (void) a0; (void) a1; (void) a2; (void) a3; (void) a4; (void) a5; (void) a6; (void) a7;
    give_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TProducer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, 0);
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
    (void) a0;
    set_handle(env, thiz, (jlong) (intptr_t) calloc(1, sizeof(stream)));
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeUninit(JNIEnv *env, jobject thiz)
{
    free((stream *) (intptr_t) get_handle(env, thiz));
    set_handle(env, thiz, 0);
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
    stream *s = (stream *) (intptr_t) get_handle(env, thiz);
    target *t = (target *) (intptr_t) get_handle(env, a0);
    if (s == NULL || t == NULL) {
        return -1;
    }
    bitmap *dst = t->tbitmap ? bitmap_of(env, t->tbitmap) : NULL;
    bitmap *src = s->input ? bitmap_of(env, s->input) : NULL;
    if (dst != NULL && src != NULL) {
        blit(src, 0, 0, 0, 0, s->rotation, s->flip, dst);
    }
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
    (void) a0;
    stream *s = (stream *) (intptr_t) get_handle(env, thiz);
    if (s == NULL) {
        return -1;
    }
    /* the input of the main track (0), else the first with a bitmap */
    for (int i = 0; i < list_size(env, a1); i++) {
        jobject data = list_get(env, a1, i);
        jobject bmp = get_object_field(env, data, "bitmap", "Lcom/dw/bcap/base/TBitmap;");
        if (bmp == NULL) {
            continue;
        }
        if (s->input == NULL || get_int_field(env, data, "track") == 0) {
            if (s->input != NULL) {
                (*env)->DeleteGlobalRef(env, s->input);
            }
            s->input = (*env)->NewGlobalRef(env, bmp);
            s->rotation = get_int_field(env, data, "rotation");
            s->flip = get_int_field(env, data, "flip");
        }
        if (get_int_field(env, data, "track") == 0) {
            break;
        }
    }
    return 0;
}

/* com.dw.bcap.videoengine.TRunTimeTarget */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeTarget_nativeInitSurfaceTarget(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) a0;
    set_handle(env, thiz, (jlong) (intptr_t) calloc(1, sizeof(target)));
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeTarget_nativeInitBitmapTarget(JNIEnv *env, jobject thiz, jobject a0)
{
    target *t = calloc(1, sizeof(target));
    t->tbitmap = (*env)->NewGlobalRef(env, a0);
    set_handle(env, thiz, (jlong) (intptr_t) t);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeTarget_nativeUnInit(JNIEnv *env, jobject thiz)
{
    target *t = (target *) (intptr_t) get_handle(env, thiz);
    if (t != NULL) {
        if (t->tbitmap != NULL) {
            (*env)->DeleteGlobalRef(env, t->tbitmap);
        }
        free(t);
    }
    set_handle(env, thiz, 0);
}

/* com.dw.bcap.videoengine.TSticker */
JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TSticker_nativeCreateSticker(JNIEnv *env, jclass clazz, jstring a0)
{
    (void) env; (void) clazz; (void) a0;
    return NULL;
}

static float get_float_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "F");
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetFloatField(env, obj, fid);
}

/*
 * A sticker's rect in pixels on a picture of the base size: its relative rect (TRectF, as the
 * callers' Utils.getStickerLocationRectF make it: left and top 0, right and bottom its width and
 * height in parts of the picture's shorter side, in the sticker's own proportions, at most 1) times
 * the shorter side, slid to the side the callers' alignment (a3, TSticker.ALIGN_*) names: left 1,
 * right 2, else centred across; top 4, bottom 8, else centred down. a2 (0 from every caller) is
 * not read.
 */
JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TSticker_nativeCalcRealRect(JNIEnv *env, jclass clazz, jobject a0, jobject a1, jint a2, jint a3, jobject a4)
{
    (void) clazz; (void) a2;
    int w = get_int_field(env, a1, "mWidth");
    int h = get_int_field(env, a1, "mHeight");
    float side = w < h ? w : h;
    int l = (int) (get_float_field(env, a0, "mLeft") * side);
    int t = (int) (get_float_field(env, a0, "mTop") * side);
    int r = (int) (get_float_field(env, a0, "mRight") * side);
    int b = (int) (get_float_field(env, a0, "mBottom") * side);
    int dx = (a3 & 3) == 1 ? 0 : (a3 & 3) == 2 ? w - r : (w - r) / 2;
    int dy = (a3 & 12) == 4 ? 0 : (a3 & 12) == 8 ? h - b : (h - b) / 2;
    set_int_field(env, a4, "mLeft", l + dx);
    set_int_field(env, a4, "mTop", t + dy);
    set_int_field(env, a4, "mRight", r + dx);
    set_int_field(env, a4, "mBottom", b + dy);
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
    (void) a0; (void) a1; (void) a2;
    give_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TVideoThumbGenerator_nativeUninit(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, 0);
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
    bitmap_attach(env, thiz, bitmap_new(a0, a1, a2));
}

JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeAlloc2(JNIEnv *env, jobject thiz, jobject a0, jboolean a1)
{
    (void) a1;
    bitmap_attach(env, thiz, bitmap_from_android(env, a0, 1));
}

JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeCopy(JNIEnv *env, jobject thiz, jobject a0)
{
    bitmap *b = bitmap_of(env, thiz);
    bitmap *c = b ? bitmap_new(b->width, b->height, b->colorspace) : NULL;
    if (c != NULL) {
        memcpy(c->pixels, b->pixels, (size_t) b->width * b->height * sizeof(jint));
    }
    bitmap_attach(env, a0, c);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeFree(JNIEnv *env, jobject thiz, jboolean a0)
{
    (void) a0;
    bitmap_attach(env, thiz, NULL);
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeToAndroidBitmap(JNIEnv *env, jobject thiz, jobject a0)
{
    bitmap *b = bitmap_of(env, thiz);
    if (b == NULL || a0 == NULL) {
        return -1;
    }
    jintArray arr = (*env)->NewIntArray(env, b->width * b->height);
    (*env)->SetIntArrayRegion(env, arr, 0, b->width * b->height, b->pixels);
    jclass cls = (*env)->GetObjectClass(env, a0);
    (*env)->CallVoidMethod(env, a0, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
            arr, 0, b->width, 0, 0, b->width, b->height);
    (*env)->DeleteLocalRef(env, arr);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeGetColorSpace(JNIEnv *env, jobject thiz)
{
    bitmap *b = bitmap_of(env, thiz);
    return b ? b->colorspace : -1;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_base_TBitmap_nativeGetDimension(JNIEnv *env, jobject thiz)
{
    bitmap *b = bitmap_of(env, thiz);
    jclass cls = (*env)->FindClass(env, "com/dw/btve/common/TSize");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(II)V"),
            b ? b->width : -1, b ? b->height : -1);
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeRotate(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    bitmap *b = bitmap_of(env, thiz);
    if (b == NULL || a0 % 90 != 0) {
        return -1;
    }
    int odd = (a0 / 90) % 2 != 0;
    bitmap *r = bitmap_new(odd ? b->height : b->width, odd ? b->width : b->height, b->colorspace);
    blit(b, 0, 0, 0, 0, a0, 0, r);
    bitmap_attach(env, a1, r);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeRotateCropFlip(JNIEnv *env, jobject thiz, jobject a0, jobject a1, jint a2, jint a3, jobject a4)
{
    (void) a1;
    bitmap *b = bitmap_of(env, thiz);
    bitmap *d = bitmap_of(env, a4);
    if (b == NULL || d == NULL) {
        return -1;
    }
    int l, t, r, bo;
    rect_of(env, a0, &l, &t, &r, &bo);
    blit(b, l, t, r, bo, a2, a3, d);
    return 0;
}

/* com.dw.bcap.photoengine.TImageUtils */
JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TImageUtils_nativeLoadFile2TBitmap(JNIEnv *env, jclass clazz, jstring a0, jobject a1)
{
    (void) clazz;
    bitmap *b = bitmap_of(env, a1);
    if (b == NULL || a0 == NULL) {
        return -1;
    }
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jobject decoded = (*env)->CallStaticObjectMethod(env, factory, (*env)->GetStaticMethodID(env, factory,
            "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), a0);
    if (decoded == NULL || (*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    bitmap *src = bitmap_from_android(env, decoded, b->colorspace);
    if (src == NULL) {
        return -1;
    }
    blit(src, 0, 0, 0, 0, 0, 0, b);
    bitmap_free(src);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TImageUtils_nativeSaveTBitmap2File(JNIEnv *env, jclass clazz, jobject a0, jstring a1)
{
    (void) clazz;
    bitmap *b = bitmap_of(env, a0);
    char *path = dup_jstring(env, a1);
    if (b == NULL || path == NULL) {
        free(path);
        return -1;
    }
    size_t len = strlen(path);
    int png = len > 4 && strcasecmp(path + len - 4, ".png") == 0;
    free(path);
    jobject android = bitmap_to_android(env, b);
    jclass fos = (*env)->FindClass(env, "java/io/FileOutputStream");
    jobject out = (*env)->NewObject(env, fos, (*env)->GetMethodID(env, fos, "<init>", "(Ljava/lang/String;)V"), a1);
    if (android == NULL || out == NULL || (*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jclass fmt = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jobject format = (*env)->GetStaticObjectField(env, fmt, (*env)->GetStaticFieldID(env, fmt, png ? "PNG" : "JPEG",
            "Landroid/graphics/Bitmap$CompressFormat;"));
    jclass bmp = (*env)->GetObjectClass(env, android);
    jboolean ok = (*env)->CallBooleanMethod(env, android, (*env)->GetMethodID(env, bmp, "compress",
            "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), format, 95, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, fos, "close", "()V"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TImageUtils_nativeGetImageInfo(JNIEnv *env, jclass clazz, jstring a0, jobject a1)
{
    (void) clazz;
    char *path = dup_jstring(env, a0);
    int width = 0, height = 0;
    int format = image_header(path, &width, &height);
    free(path);
    if (format < 0 || a1 == NULL) {
        return -1;
    }
    set_int_field(env, a1, "mImageFormat", format);
    set_int_field(env, a1, "mImageWidth", width);
    set_int_field(env, a1, "mImageHeight", height);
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
    (void) a1;
    editor *e = calloc(1, sizeof(editor));
    e->source = (*env)->NewGlobalRef(env, a0);
    set_handle(env, thiz, (jlong) (intptr_t) e);
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeProcess(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) thiz;
    bitmap *s = bitmap_of(env, a0), *d = bitmap_of(env, a1);
    if (s == NULL || d == NULL) {
        return -1;
    }
    blit(s, 0, 0, 0, 0, 0, 0, d);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeProcessForSave(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) thiz;
    bitmap *s = bitmap_of(env, a0), *d = bitmap_of(env, a1);
    if (s == NULL || d == NULL) {
        return -1;
    }
    blit(s, 0, 0, 0, 0, 0, 0, d);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeInitParam(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_nativeGetOutSize(JNIEnv *env, jobject thiz, jobject a0)
{
    editor *e = (editor *) (intptr_t) get_handle(env, thiz);
    bitmap *s = e ? bitmap_of(env, e->source) : NULL;
    if (s == NULL || a0 == NULL) {
        return -1;
    }
    set_int_field(env, a0, "mWidth", s->width);
    set_int_field(env, a0, "mHeight", s->height);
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
    editor *e = (editor *) (intptr_t) get_handle(env, thiz);
    if (e != NULL) {
        (*env)->DeleteGlobalRef(env, e->source);
        free(e);
    }
    set_handle(env, thiz, 0);
}

/* com.dw.bcap.photoengine.TPhotoEditor.TPointMapping */
JNIEXPORT void JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_00024TPointMapping_nativeInit(JNIEnv *env, jobject thiz, jint a0, jint a1, jobject a2, jint a3, jint a4)
{
    (void) a0; (void) a1; (void) a2; (void) a3; (void) a4;
    give_handle(env, thiz);
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_00024TPointMapping_nativeMapping(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) thiz;
    if (a0 == NULL || a1 == NULL) {
        return -1;
    }
    set_int_field(env, a1, "mX", get_int_field(env, a0, "mX"));
    set_int_field(env, a1, "mY", get_int_field(env, a0, "mY"));
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_photoengine_TPhotoEditor_00024TPointMapping_nativeUninit(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, 0);
}
