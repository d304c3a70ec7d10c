/*
 * Stand-in for libqmve.so, the QM video engine (QMPlayer, QMProducer, QMNativeInput, QMVEContext), which is not here.
 * It renders, encodes and decodes nothing. The producer takes the timeline's sources and makes its
 * output file from the first of them: a video source is copied to the output path; a photo is put
 * unchanged into an MP4 file of the photo's size that shows each source for PHOTO_MS (the header
 * the Java side reads sizes and durations from). It reports its progress through onProgress
 * (state 2 while running, then state 6 at step == total); the player keeps its state and reports
 * it the same way. Themes, texts and music are taken and left unapplied.
 * Written from the native declarations of the Java classes.
 */
#include "standin.h"

#define STATE_PLAYING 2
#define STATE_PAUSE 3
#define STATE_STOPPED 6
#define STATE_ACTIVESTREAM 9
#define PROGRESS_TOTAL 100
/* how long a story shows each photo */
#define PHOTO_MS 3000

/* the first source (QMPhotoInfo.imgPath) of a QMTimeline */
static char *timeline_first(JNIEnv *env, jobject timeline)
{
    if (timeline == NULL) {
        return NULL;
    }
    jobject sources = get_object_field(env, timeline, "mSources", "Ljava/util/ArrayList;");
    for (int i = 0; i < list_size(env, sources); i++) {
        char *path = string_field(env, list_get(env, sources, i), "imgPath");
        if (path != NULL) {
            return path;
        }
    }
    return NULL;
}

/* com.dranoria.media.QMNativeInput: no frames to read */
JNIEXPORT jint JNICALL Java_com_dranoria_media_QMNativeInput_nativeReadInput(JNIEnv *env, jobject thiz, jlong a0, jobject a1, jobject a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

/* com.dranoria.media.QMPlayer */
typedef struct {
    int state;
    int has_source;
} qm_player;

static qm_player *qm_player_of(JNIEnv *env, jobject thiz)
{
    return (qm_player *) (intptr_t) get_handle(env, thiz);
}

JNIEXPORT jlong JNICALL Java_com_dranoria_media_QMPlayer_nativeInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return (jlong) (intptr_t) calloc(1, sizeof(qm_player));
}

JNIEXPORT void JNICALL Java_com_dranoria_media_QMPlayer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    free(qm_player_of(env, thiz));
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeSetDataSource(JNIEnv *env, jobject thiz, jobject timeline)
{
    qm_player *p = qm_player_of(env, thiz);
    if (p == NULL || timeline == NULL) {
        return -1;
    }
    p->has_source = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeSetSurface(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) a0; (void) a1;
    qm_player *p = qm_player_of(env, thiz);
    if (p == NULL) {
        return -1;
    }
    /* the stream is ready once it has a source and a surface */
    if (p->has_source) {
        call_progress(env, thiz, "onProgress", STATE_ACTIVESTREAM, 0, PROGRESS_TOTAL, 0);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeInvalidSurface(JNIEnv *env, jobject thiz)
{
    return qm_player_of(env, thiz) ? 0 : -1;
}

static jint qm_player_set(JNIEnv *env, jobject thiz, int state)
{
    qm_player *p = qm_player_of(env, thiz);
    if (p == NULL) {
        return -1;
    }
    p->state = state;
    call_progress(env, thiz, "onProgress", state, 0, PROGRESS_TOTAL, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativePlay(JNIEnv *env, jobject thiz)
{
    return qm_player_set(env, thiz, STATE_PLAYING);
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeStop(JNIEnv *env, jobject thiz)
{
    qm_player *p = qm_player_of(env, thiz);
    if (p == NULL) {
        return -1;
    }
    p->state = STATE_STOPPED;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativeGetState(JNIEnv *env, jobject thiz)
{
    qm_player *p = qm_player_of(env, thiz);
    return p ? p->state : -1;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMPlayer_nativePause(JNIEnv *env, jobject thiz)
{
    return qm_player_set(env, thiz, STATE_PAUSE);
}

/* com.dranoria.media.QMProducer */
typedef struct {
    char *input;
    char *output;
    int sources;
} qm_producer;

static qm_producer *qm_producer_of(JNIEnv *env, jobject thiz)
{
    return (qm_producer *) (intptr_t) get_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dranoria_media_QMProducer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    qm_producer *p = qm_producer_of(env, thiz);
    if (p != NULL) {
        free(p->input);
        free(p->output);
        free(p);
    }
}

JNIEXPORT jlong JNICALL Java_com_dranoria_media_QMProducer_nativeInit(JNIEnv *env, jobject thiz, jobject param, jstring name)
{
    (void) thiz; (void) param;
    if (name == NULL) {
        return 0;
    }
    qm_producer *p = calloc(1, sizeof(qm_producer));
    p->output = dup_jstring(env, name);
    return (jlong) (intptr_t) p;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMProducer_nativeSetDataSource(JNIEnv *env, jobject thiz, jobject timeline)
{
    qm_producer *p = qm_producer_of(env, thiz);
    if (p == NULL) {
        return -1;
    }
    free(p->input);
    p->input = timeline_first(env, timeline);
    p->sources = timeline == NULL ? 0
            : list_size(env, get_object_field(env, timeline, "mSources", "Ljava/util/ArrayList;"));
    return p->input ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMProducer_nativeSetSurfaceHolder(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    (void) a0; (void) a1;
    return qm_producer_of(env, thiz) ? 0 : -1;
}

/* the output is the first source, copied (a video) or in an MP4 file (a photo): progress 0 of 100, then 100 of 100 with state 6 */
JNIEXPORT jint JNICALL Java_com_dranoria_media_QMProducer_nativeStart(JNIEnv *env, jobject thiz)
{
    qm_producer *p = qm_producer_of(env, thiz);
    if (p == NULL || p->input == NULL) {
        return -1;
    }
    call_progress(env, thiz, "onProgress", STATE_PLAYING, 0, PROGRESS_TOTAL, 0);
    int width = 0, height = 0;
    int rc = mp4_read(p->input).ok ? copy_file(p->input, p->output)
            : image_header(p->input, &width, &height) < 0 ? -1
            : mp4_wrap(p->input, p->output, width, height, PHOTO_MS * p->sources);
    if (rc != 0) {
        call_progress(env, thiz, "onProgress", STATE_STOPPED, 0, PROGRESS_TOTAL, 1);
        return 0;
    }
    call_progress(env, thiz, "onProgress", STATE_STOPPED, PROGRESS_TOTAL, PROGRESS_TOTAL, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dranoria_media_QMProducer_nativeStop(JNIEnv *env, jobject thiz)
{
    return qm_producer_of(env, thiz) ? 0 : -1;
}

/* com.dranoria.media.QMVEContext: nothing to set up */
JNIEXPORT void JNICALL Java_com_dranoria_media_QMVEContext_doinit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}
