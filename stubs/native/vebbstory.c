/*
 * Stand-in for libvebbstory.so, the baby story video engine (com.dw.babystory.*), which is not here.
 * It renders, encodes and decodes nothing. A story (TStory) or a video edit (TVEdit) keeps the
 * files put into it; a producer (TProducer) makes its output file by copying the first of them to
 * the output path, reporting its progress through onProgress (state 2 while running, then state 6
 * at step == total); a player (TPlayer) keeps its state and reports it the same way. Themes,
 * texts, music, filters, stickers and volumes are taken and left unapplied.
 * Written from the native declarations of the Java classes.
 */
#include "standin.h"

#define MAX_INPUTS 256

/* what a TStory or TVEdit holds */
typedef struct {
    char *inputs[MAX_INPUTS];
    int count;
} media;

static void media_add(media *m, char *path)
{
    if (path != NULL && m->count < MAX_INPUTS) {
        m->inputs[m->count++] = path;
    } else {
        free(path);
    }
}

static void media_free(media *m)
{
    for (int i = 0; i < m->count; i++) {
        free(m->inputs[i]);
    }
    free(m);
}

static media *media_of(JNIEnv *env, jobject thiz)
{
    return (media *) (intptr_t) get_handle(env, thiz);
}

/* com.dw.babystory.TFilter: kept by the Java object */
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

/* com.dw.babystory.TNativeInput: no frames to read */
JNIEXPORT jint JNICALL Java_com_dw_babystory_TNativeInput_nativeReadInput(JNIEnv *env, jobject thiz, jlong a0, jobject a1, jobject a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return 0;
}

/* com.dw.babystory.TPlayer */
#define PLAYER_STATE_OPENED 1
#define PLAYER_STATE_PLAYING 2
#define PLAYER_STATE_PAUSE 3
#define PLAYER_STATE_STOPPED 6
#define PLAYER_STATE_ACTIVESTREAM 9
#define PROGRESS_TOTAL 100

typedef struct {
    int state;
    int position;
} player;

static player *player_of(JNIEnv *env, jobject thiz)
{
    return (player *) (intptr_t) get_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TPlayer_nativeInit(JNIEnv *env, jobject thiz, jobject context, jlong mediaHandle)
{
    (void) context;
    if (mediaHandle == 0) {
        return;
    }
    player *p = calloc(1, sizeof(player));
    p->state = PLAYER_STATE_OPENED;
    set_handle(env, thiz, (jlong) (intptr_t) p);
    /* the stream is ready at once */
    call_progress(env, thiz, "onProgress", PLAYER_STATE_ACTIVESTREAM, 0, PROGRESS_TOTAL, 0);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeGetState(JNIEnv *env, jobject thiz)
{
    player *p = player_of(env, thiz);
    return p ? p->state : 0;
}

static jint player_set(JNIEnv *env, jobject thiz, int state)
{
    player *p = player_of(env, thiz);
    if (p == NULL) {
        return -1;
    }
    p->state = state;
    call_progress(env, thiz, "onProgress", state, p->position, PROGRESS_TOTAL, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativePause(JNIEnv *env, jobject thiz)
{
    return player_set(env, thiz, PLAYER_STATE_PAUSE);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeResume(JNIEnv *env, jobject thiz)
{
    return player_set(env, thiz, PLAYER_STATE_PLAYING);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeResumeContext(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) a0;
    return player_of(env, thiz) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeSeek(JNIEnv *env, jobject thiz, jint position)
{
    player *p = player_of(env, thiz);
    if (p == NULL) {
        return -1;
    }
    p->position = position;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeSetVolume(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) a0; (void) a1;
    return player_of(env, thiz) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeStart(JNIEnv *env, jobject thiz)
{
    return player_set(env, thiz, PLAYER_STATE_PLAYING);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeStop(JNIEnv *env, jobject thiz)
{
    player *p = player_of(env, thiz);
    if (p == NULL) {
        return -1;
    }
    p->state = PLAYER_STATE_STOPPED;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeSuspendContext(JNIEnv *env, jobject thiz)
{
    return player_of(env, thiz) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TPlayer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    free(player_of(env, thiz));
    set_handle(env, thiz, 0);
}

/* com.dw.babystory.TProducer */
typedef struct {
    char *input;    /* the first file of the story or edit, taken at init */
    char *output;
} producer;

static producer *producer_of(JNIEnv *env, jobject thiz)
{
    return (producer *) (intptr_t) get_handle(env, thiz);
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TProducer_nativeInit(JNIEnv *env, jobject thiz, jobject context, jobject encodeParam, jlong mediaHandle, jstring outputPath)
{
    (void) context; (void) encodeParam;
    if (mediaHandle == 0 || outputPath == NULL) {
        return;
    }
    media *m = (media *) (intptr_t) mediaHandle;
    producer *p = calloc(1, sizeof(producer));
    p->input = m->count > 0 ? strdup(m->inputs[0]) : NULL;
    p->output = dup_jstring(env, outputPath);
    set_handle(env, thiz, (jlong) (intptr_t) p);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TProducer_nativeSetProperty(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    (void) a0; (void) a1;
    return producer_of(env, thiz) ? 0 : -1;
}

/* the output is the first input, copied: progress 0 of 100, then 100 of 100 with state 6 */
JNIEXPORT jint JNICALL Java_com_dw_babystory_TProducer_nativeStart(JNIEnv *env, jobject thiz)
{
    producer *p = producer_of(env, thiz);
    if (p == NULL || p->input == NULL) {
        return -1;
    }
    call_progress(env, thiz, "onProgress", PLAYER_STATE_PLAYING, 0, PROGRESS_TOTAL, 0);
    int rc = copy_file(p->input, p->output);
    if (rc != 0) {
        call_progress(env, thiz, "onProgress", PLAYER_STATE_STOPPED, 0, PROGRESS_TOTAL, 1);
        return 0;
    }
    call_progress(env, thiz, "onProgress", PLAYER_STATE_STOPPED, PROGRESS_TOTAL, PROGRESS_TOTAL, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TProducer_nativeStop(JNIEnv *env, jobject thiz)
{
    return producer_of(env, thiz) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TProducer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    producer *p = producer_of(env, thiz);
    if (p != NULL) {
        free(p->input);
        free(p->output);
        free(p);
    }
    set_handle(env, thiz, 0);
}

/* com.dw.babystory.TScene: filters are left unapplied */
JNIEXPORT void JNICALL Java_com_dw_babystory_TScene_nativeInsertFilter(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TScene_nativeRemoveFilter(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

/* com.dw.babystory.TSticker: kept by the Java object */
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
    (void) a0;
    return media_of(env, thiz) ? 0 : -1;
}

/* the story version the app's templates are made for (BBStoryModule.getBBStroyVersion) */
JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeGetAPILevel(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 26;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TStory_nativeInit(JNIEnv *env, jobject thiz, jstring a0)
{
    (void) a0;
    set_handle(env, thiz, (jlong) (intptr_t) calloc(1, sizeof(media)));
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeInsertMedia(JNIEnv *env, jobject thiz, jobject info)
{
    media *m = media_of(env, thiz);
    char *path = string_field(env, info, "videoPath");
    if (m == NULL || path == NULL) {
        free(path);
        return -1;
    }
    media_add(m, path);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeInsertPhoto(JNIEnv *env, jobject thiz, jobject info)
{
    media *m = media_of(env, thiz);
    if (m == NULL) {
        return -1;
    }
    media_add(m, string_field(env, info, "imgPath"));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeInsertText(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) a0;
    return media_of(env, thiz) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TStory_nativeSetLogLevel(JNIEnv *env, jobject thiz, jint a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeSetMusic(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) a0;
    return media_of(env, thiz) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TStory_nativeUnInit(JNIEnv *env, jobject thiz)
{
    media *m = media_of(env, thiz);
    if (m != NULL) {
        media_free(m);
    }
    set_handle(env, thiz, 0);
}

/* com.dw.babystory.TVEdit */
JNIEXPORT void JNICALL Java_com_dw_babystory_TVEdit_nativeInit(JNIEnv *env, jobject thiz)
{
    set_handle(env, thiz, (jlong) (intptr_t) calloc(1, sizeof(media)));
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TVEdit_nativeInsertSticker(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

/* the scene handle is the position of the first inserted video, plus one */
JNIEXPORT jlong JNICALL Java_com_dw_babystory_TVEdit_nativeInsertVideo(JNIEnv *env, jobject thiz, jobject files)
{
    media *m = media_of(env, thiz);
    int n = list_size(env, files);
    if (m == NULL || n == 0) {
        return 0;
    }
    jlong scene = m->count + 1;
    for (int i = 0; i < n; i++) {
        media_add(m, dup_jstring(env, (jstring) list_get(env, files, i)));
    }
    return scene;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TVEdit_nativeRemoveSticker(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) env; (void) thiz; (void) a0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TVEdit_nativeSetMusic(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) a0;
    return media_of(env, thiz) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TVEdit_nativeSetVolume(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) a0; (void) a1;
    return media_of(env, thiz) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TVEdit_nativeUnInit(JNIEnv *env, jobject thiz)
{
    media *m = media_of(env, thiz);
    if (m != NULL) {
        media_free(m);
    }
    set_handle(env, thiz, 0);
}
