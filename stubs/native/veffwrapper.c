/*
 * Stand-in for libveffwrapper.so, the ffmpeg wrapper and muxer (com.dw.ffwrapper.*, com.dw.mediacodec.TMCWrapper), which is not here.
 * It encodes and decodes nothing: media info is read from the MP4 file's own header; an ffmpeg
 * command (TFFWrapper.process/blkProcess) copies its first input file to its output path, but
 * TFFWrapper.process joins a concat list's files into one MP4 file of the first one's size and the
 * length of them all, whose media data is the files one after the other (blkProcess takes the
 * list's first file); with "-blk N" it also hands the output on in blocks of N bytes
 * (<output>_out_<i>.blk) through the wrapper's callbacks, as the upload of a video reads them.
 * The thumbnail generator and the muxer (TMCWrapper) are not served: no thumbnail, muxer open -1.
 * Written from the native declarations of the Java classes.
 */
#include "standin.h"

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

/* the input, output and block size of an ffmpeg argument list */
typedef struct {
    char *input;
    char *output;
    long block;
    char *list;     /* the concat list, if the input is one */
} ff_command;

static void ff_free(ff_command *cmd)
{
    free(cmd->input);
    free(cmd->output);
    free(cmd->list);
}

/* the files of a concat list's "file '...'" lines (at most max); how many */
static int concat_files(const char *list, char **files, int max)
{
    FILE *f = fopen(list, "r");
    if (f == NULL) {
        return 0;
    }
    char line[4096];
    int count = 0;
    while (count < max && fgets(line, sizeof line, f) != NULL) {
        char *start = strstr(line, "file '");
        char *end = start ? strrchr(line, '\'') : NULL;
        if (start != NULL && end > start + 5) {
            start += 6;
            *end = 0;
            /* the list escapes a quote as '\'' */
            char *out = malloc(strlen(start) + 1), *o = out;
            for (char *s = start; *s; s++) {
                if (strncmp(s, "'\\''", 4) == 0) {
                    *o++ = '\'';
                    s += 3;
                } else {
                    *o++ = *s;
                }
            }
            *o = 0;
            files[count++] = out;
        }
    }
    fclose(f);
    return count;
}

/* the first file of a concat list */
static char *concat_first(const char *list)
{
    char *files[1];
    return concat_files(list, files, 1) == 1 ? files[0] : NULL;
}

/* joins a concat list's files into output: their length, the first one's size; 0 on success */
static int concat_join(const char *list, const char *output)
{
    char *files[64];
    int n = concat_files(list, files, 64);
    int64_t millis = 0;
    mp4_info first = {0};
    for (int i = 0; i < n; i++) {
        mp4_info info = mp4_read(files[i]);
        if (i == 0) {
            first = info;
        }
        millis += info.duration_ms;
    }
    int rc = n > 0 && first.ok ? mp4_wrap_files(files, n, output, first.width, first.height, (int) millis) : -1;
    for (int i = 0; i < n; i++) {
        free(files[i]);
    }
    return rc;
}

static ff_command ff_parse(JNIEnv *env, jobject args)
{
    ff_command cmd = { NULL, NULL, 0, NULL };
    int n = list_size(env, args);
    int concat = 0;
    for (int i = 0; i < n; i++) {
        char *arg = dup_jstring(env, (jstring) list_get(env, args, i));
        char *next = i + 1 < n ? dup_jstring(env, (jstring) list_get(env, args, i + 1)) : NULL;
        if (arg != NULL && next != NULL && strcmp(arg, "-f") == 0 && strcmp(next, "concat") == 0) {
            concat = 1;
        } else if (arg != NULL && next != NULL && strcmp(arg, "-blk") == 0) {
            cmd.block = atol(next);
        } else if (arg != NULL && next != NULL && strcmp(arg, "-i") == 0 && cmd.input == NULL) {
            cmd.input = concat ? concat_first(next) : strdup(next);
            cmd.list = concat ? strdup(next) : NULL;
        }
        if (i == n - 1 && i > 0) {
            cmd.output = arg;
            arg = NULL;
        }
        free(arg);
        free(next);
    }
    return cmd;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TFFWrapper_stopFFmpeg(JNIEnv *env, jobject thiz, jobject a0)
{
    (void) a0;
    set_int_field(env, thiz, "forceStop", 1);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TFFWrapper_process(JNIEnv *env, jobject thiz, jobject args)
{
    (void) thiz;
    ff_command cmd = ff_parse(env, args);
    int rc = cmd.list != NULL ? concat_join(cmd.list, cmd.output) : copy_file(cmd.input, cmd.output);
    ff_free(&cmd);
    return rc;
}

#define MSG_PROCESS 1
#define MSG_BLOCK 0x66CCFF

/* reports through TFFWrapper.doblkCallback(type, progress, status) */
static void blk_callback(JNIEnv *env, jobject thiz, int type, int progress, int status)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, "doblkCallback", "(III)V");
    if (mid != NULL) {
        (*env)->CallVoidMethod(env, thiz, mid, type, progress, status);
    }
}

/* writes the blocks <out>_out_<i>.blk of block bytes each; returns how many, or -1 */
static int write_blocks(JNIEnv *env, jobject thiz, const char *out, long block)
{
    FILE *in = fopen(out, "rb");
    if (in == NULL) {
        return -1;
    }
    fseek(in, 0, SEEK_END);
    long total = ftell(in);
    fseek(in, 0, SEEK_SET);
    int count = total <= 0 ? 1 : (int) ((total + block - 1) / block);
    char *buf = malloc((size_t) block);
    char name[4096];
    for (int i = 0; i < count; i++) {
        if (get_int_field(env, thiz, "forceStop")) {
            free(buf);
            fclose(in);
            return -2;
        }
        size_t n = fread(buf, 1, (size_t) block, in);
        snprintf(name, sizeof name, "%s_out_%d.blk", out, i);
        FILE *f = fopen(name, "wb");
        if (f == NULL || fwrite(buf, 1, n, f) != n) {
            if (f) fclose(f);
            free(buf);
            fclose(in);
            return -1;
        }
        fclose(f);
        blk_callback(env, thiz, MSG_PROCESS, (int) ((i + 1) * 100L / count), 0);
        blk_callback(env, thiz, MSG_BLOCK, i, i == count - 1 ? 1 : 0);
    }
    free(buf);
    fclose(in);
    return count;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TFFWrapper_blkProcess(JNIEnv *env, jobject thiz, jobject args)
{
    ff_command cmd = ff_parse(env, args);
    int rc = copy_file(cmd.input, cmd.output);
    if (rc != 0) {
        blk_callback(env, thiz, -1, 0, 0);
    } else if (cmd.block > 0) {
        int blocks = write_blocks(env, thiz, cmd.output, cmd.block);
        if (blocks == -2) {
            blk_callback(env, thiz, MSG_PROCESS, 0, 1);     /* stopped */
        } else if (blocks < 0) {
            blk_callback(env, thiz, -2, 0, 0);
            rc = -1;
        } else {
            blk_callback(env, thiz, MSG_PROCESS, 100, 2);   /* done */
        }
    } else {
        blk_callback(env, thiz, MSG_PROCESS, 100, 2);
    }
    ff_free(&cmd);
    return rc;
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

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetMediaInfo(JNIEnv *env, jclass clazz, jstring path, jobject out)
{
    (void) clazz;
    char *file = dup_jstring(env, path);
    int rc = fill_media_info(env, out, file);
    free(file);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetKeyFramePos(JNIEnv *env, jclass clazz, jstring a0, jint a1, jboolean a2)
{
    (void) env; (void) clazz; (void) a0; (void) a1; (void) a2;
    /* the commands above copy whole files, so the file's start is the key frame they cut at */
    return 0;
}
