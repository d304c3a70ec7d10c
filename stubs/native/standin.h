/*
 * Helpers shared by the stand-ins of the app's native libraries (the .c files beside it): the handle
 * field of the Java objects, strings, file copies, callbacks into Java, and a reader of an MP4
 * file's own header (durations, sizes, codecs) for the engines that report media info.
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <time.h>

#define UNUSED __attribute__((unused))

/* the Java object's handle field (mNativeHandle unless named otherwise) */
static UNUSED jlong get_long_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "J");
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetLongField(env, obj, fid);
}

static UNUSED void set_long_field(JNIEnv *env, jobject obj, const char *name, jlong value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "J");
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetLongField(env, obj, fid, value);
}

static UNUSED jlong get_handle(JNIEnv *env, jobject obj)
{
    return obj == NULL ? 0 : get_long_field(env, obj, "mNativeHandle");
}

static UNUSED void set_handle(JNIEnv *env, jobject obj, jlong value)
{
    set_long_field(env, obj, "mNativeHandle", value);
}

static UNUSED void set_int_field(JNIEnv *env, jobject obj, const char *name, jint value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetIntField(env, obj, fid, value);
}

static UNUSED jint get_int_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetIntField(env, obj, fid);
}

static UNUSED void set_bool_field(JNIEnv *env, jobject obj, const char *name, int value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "Z");
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetBooleanField(env, obj, fid, value ? JNI_TRUE : JNI_FALSE);
}

static UNUSED jobject get_object_field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, sig);
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (*env)->GetObjectField(env, obj, fid);
}

/* a malloc'd copy of a Java string, NULL for null */
static UNUSED char *dup_jstring(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        return NULL;
    }
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static UNUSED char *string_field(JNIEnv *env, jobject obj, const char *name)
{
    jobject s = obj == NULL ? NULL : get_object_field(env, obj, name, "Ljava/lang/String;");
    return dup_jstring(env, (jstring) s);
}

static UNUSED void set_string_field(JNIEnv *env, jobject obj, const char *name, const char *value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetObjectField(env, obj, fid, value == NULL ? NULL : (*env)->NewStringUTF(env, value));
}

/* size and element of a java.util.List */
static UNUSED int list_size(JNIEnv *env, jobject list)
{
    if (list == NULL) {
        return 0;
    }
    jclass cls = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, cls, "size", "()I");
    return (*env)->CallIntMethod(env, list, size);
}

static UNUSED jobject list_get(JNIEnv *env, jobject list, int i)
{
    jclass cls = (*env)->FindClass(env, "java/util/List");
    jmethodID get = (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;");
    return (*env)->CallObjectMethod(env, list, get, i);
}

/* calls a void method of obj taking four ints (the engines' progress callbacks) */
static UNUSED void call_progress(JNIEnv *env, jobject obj, const char *name, int a, int b, int c, int d)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "(IIII)V");
    if (mid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallVoidMethod(env, obj, mid, a, b, c, d);
}

/* copies src to dst byte for byte; 0 on success */
static UNUSED int copy_file(const char *src, const char *dst)
{
    if (src == NULL || dst == NULL) {
        return -1;
    }
    if (strcmp(src, dst) == 0) {
        return 0;   /* the file is its own copy */
    }
    FILE *in = fopen(src, "rb");
    if (in == NULL) {
        return -1;
    }
    FILE *out = fopen(dst, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    char buf[65536];
    size_t n;
    int rc = 0;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            rc = -1;
            break;
        }
    }
    fclose(in);
    if (fclose(out) != 0) {
        rc = -1;
    }
    return rc;
}

/* ---- MP4 (ISO base media file) header ---- */

typedef struct {
    int ok;               /* a moov box was found */
    int64_t duration_ms;
    int64_t creation;     /* seconds since 1904-01-01 */
    int has_video, has_audio;
    uint32_t video_fourcc, audio_fourcc;
    int width, height, rotation;
    int64_t video_ms, audio_ms;
    int64_t video_bytes;  /* the video track's samples (stsz) */
    int fps_num, fps_den;
    int channels, sample_rate, bit_depth;
} mp4_info;

static uint32_t be32(const unsigned char *p)
{
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static uint64_t be64(const unsigned char *p)
{
    return ((uint64_t) be32(p) << 32) | be32(p + 4);
}

#define FOURCC(a, b, c, d) (((uint32_t) (a) << 24) | ((uint32_t) (b) << 16) | ((uint32_t) (c) << 8) | (uint32_t) (d))

/* finds the child box of the given type in [p, end); sets *size to its payload size */
static const unsigned char *mp4_child(const unsigned char *p, const unsigned char *end, uint32_t type, size_t *size)
{
    while (p + 8 <= end) {
        uint64_t len = be32(p);
        size_t head = 8;
        if (len == 1 && p + 16 <= end) {
            len = be64(p + 8);
            head = 16;
        } else if (len == 0) {
            len = (uint64_t) (end - p);
        }
        if (len < head || len > (uint64_t) (end - p)) {
            return NULL;
        }
        if (be32(p + 4) == type) {
            *size = (size_t) (len - head);
            return p + head;
        }
        p += len;
    }
    return NULL;
}

static void mp4_track(const unsigned char *trak, size_t len, mp4_info *info)
{
    const unsigned char *end = trak + len;
    size_t n, mn, sn;
    const unsigned char *mdia = mp4_child(trak, end, FOURCC('m', 'd', 'i', 'a'), &mn);
    if (mdia == NULL) {
        return;
    }
    const unsigned char *hdlr = mp4_child(mdia, mdia + mn, FOURCC('h', 'd', 'l', 'r'), &n);
    if (hdlr == NULL || n < 12) {
        return;
    }
    uint32_t handler = be32(hdlr + 8);
    int64_t ms = 0;
    uint32_t timescale = 0;
    const unsigned char *mdhd = mp4_child(mdia, mdia + mn, FOURCC('m', 'd', 'h', 'd'), &n);
    if (mdhd != NULL && n >= 24) {
        uint64_t dur;
        if (mdhd[0] == 1 && n >= 32) {
            timescale = be32(mdhd + 20);
            dur = be64(mdhd + 24);
        } else {
            timescale = be32(mdhd + 12);
            dur = be32(mdhd + 16);
        }
        ms = timescale ? (int64_t) (dur * 1000 / timescale) : 0;
    }
    const unsigned char *minf = mp4_child(mdia, mdia + mn, FOURCC('m', 'i', 'n', 'f'), &n);
    const unsigned char *stbl = minf ? mp4_child(minf, minf + n, FOURCC('s', 't', 'b', 'l'), &sn) : NULL;
    const unsigned char *stsd = stbl ? mp4_child(stbl, stbl + sn, FOURCC('s', 't', 's', 'd'), &n) : NULL;
    const unsigned char *entry = (stsd != NULL && n >= 16) ? stsd + 8 : NULL;   /* version/flags, count */
    size_t entry_len = entry ? n - 8 : 0;
    if (handler == FOURCC('v', 'i', 'd', 'e')) {
        info->has_video = 1;
        info->video_ms = ms;
        if (entry != NULL && entry_len >= 36) {
            info->video_fourcc = be32(entry + 4);
            info->width = (entry[32] << 8) | entry[33];
            info->height = (entry[34] << 8) | entry[35];
        }
        const unsigned char *tkhd = mp4_child(trak, end, FOURCC('t', 'k', 'h', 'd'), &n);
        if (tkhd != NULL) {
            size_t m = tkhd[0] == 1 ? 52 : 40;  /* offset of the matrix */
            if (n >= m + 44) {
                int32_t a = (int32_t) be32(tkhd + m), b = (int32_t) be32(tkhd + m + 4);
                info->rotation = (a == 0 && b > 0) ? 90 : (a < 0 && b == 0) ? 180 : (a == 0 && b < 0) ? 270 : 0;
                if (info->width == 0) {
                    info->width = (int) (be32(tkhd + m + 36) >> 16);
                    info->height = (int) (be32(tkhd + m + 40) >> 16);
                }
            }
        }
        const unsigned char *stsz = stbl ? mp4_child(stbl, stbl + sn, FOURCC('s', 't', 's', 'z'), &n) : NULL;
        if (stsz != NULL && n >= 12) {   /* version/flags, one size for all or 0, count, then each size */
            uint32_t count = be32(stsz + 8);
            for (uint32_t i = 0; be32(stsz + 4) == 0 && i < count && 16 + 4 * (size_t) i <= n; i++) {
                info->video_bytes += be32(stsz + 12 + 4 * i);
            }
            info->video_bytes += (int64_t) be32(stsz + 4) * count;
        }
        const unsigned char *stts = stbl ? mp4_child(stbl, stbl + sn, FOURCC('s', 't', 't', 's'), &n) : NULL;
        if (stts != NULL && n >= 16 && be32(stts + 4) > 0 && be32(stts + 12) > 0) {
            info->fps_num = (int) timescale;
            info->fps_den = (int) be32(stts + 12);
        }
    } else if (handler == FOURCC('s', 'o', 'u', 'n')) {
        info->has_audio = 1;
        info->audio_ms = ms;
        if (entry != NULL && entry_len >= 36) {
            info->audio_fourcc = be32(entry + 4);
            info->channels = (entry[24] << 8) | entry[25];
            info->bit_depth = (entry[26] << 8) | entry[27];
            info->sample_rate = (int) (be32(entry + 32) >> 16);
        }
    }
}

/* reads the header (moov box) of an MP4 file */
static UNUSED mp4_info mp4_read(const char *path)
{
    mp4_info info;
    memset(&info, 0, sizeof info);
    info.fps_den = -1;
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (f == NULL) {
        return info;
    }
    unsigned char head[16];
    long pos = 0;
    unsigned char *moov = NULL;
    size_t moov_len = 0;
    while (fseek(f, pos, SEEK_SET) == 0 && fread(head, 1, 8, f) == 8) {
        uint64_t len = be32(head);
        size_t hl = 8;
        if (len == 1) {
            if (fread(head + 8, 1, 8, f) != 8) {
                break;
            }
            len = be64(head + 8);
            hl = 16;
        }
        if (len < hl) {
            break;
        }
        if (be32(head + 4) == FOURCC('m', 'o', 'o', 'v') && len < (64u << 20)) {
            moov_len = (size_t) (len - hl);
            moov = malloc(moov_len ? moov_len : 1);
            if (moov != NULL && fread(moov, 1, moov_len, f) != moov_len) {
                free(moov);
                moov = NULL;
            }
            break;
        }
        pos += (long) len;
    }
    fclose(f);
    if (moov == NULL) {
        return info;
    }
    const unsigned char *end = moov + moov_len;
    size_t n;
    const unsigned char *mvhd = mp4_child(moov, end, FOURCC('m', 'v', 'h', 'd'), &n);
    if (mvhd != NULL && n >= 20) {
        info.ok = 1;
        uint32_t timescale;
        uint64_t dur;
        if (mvhd[0] == 1 && n >= 32) {
            info.creation = (int64_t) be64(mvhd + 4);
            timescale = be32(mvhd + 20);
            dur = be64(mvhd + 24);
        } else {
            info.creation = be32(mvhd + 4);
            timescale = be32(mvhd + 12);
            dur = be32(mvhd + 16);
        }
        info.duration_ms = timescale ? (int64_t) (dur * 1000 / timescale) : 0;
    }
    const unsigned char *p = moov;
    const unsigned char *trak;
    while ((trak = mp4_child(p, end, FOURCC('t', 'r', 'a', 'k'), &n)) != NULL) {
        mp4_track(trak, n, &info);
        p = trak + n;
    }
    free(moov);
    return info;
}

/* the codec ids of TMediaInfo for an MP4 sample entry */
static UNUSED int video_codec(uint32_t fourcc)
{
    switch (fourcc) {
    case FOURCC('a', 'v', 'c', '1'): case FOURCC('a', 'v', 'c', '3'): return 27;
    case FOURCC('h', 'v', 'c', '1'): case FOURCC('h', 'e', 'v', '1'): return 173;
    case FOURCC('m', 'p', '4', 'v'): return 12;
    case FOURCC('s', '2', '6', '3'): return 4;
    default: return 0;
    }
}

static UNUSED int audio_codec(uint32_t fourcc)
{
    switch (fourcc) {
    case FOURCC('m', 'p', '4', 'a'): return 86018;
    case FOURCC('.', 'm', 'p', '3'): return 86017;
    case FOURCC('s', 'a', 'm', 'r'): return 73728;
    case FOURCC('s', 'a', 'w', 'b'): return 73729;
    case FOURCC('s', 'q', 'c', 'p'): return 86040;
    case FOURCC('t', 'w', 'o', 's'): return 65537;
    default: return 0;
    }
}

/* fills a TMediaInfo (com.dw.ffwrapper or com.dw.bcap.videoengine.TMediaKit) from the file's header; 0 if it is an MP4 */
static UNUSED int fill_media_info(JNIEnv *env, jobject out, const char *file)
{
    mp4_info info = mp4_read(file);
    if (!info.ok || out == NULL) {
        return -1;
    }
    set_int_field(env, out, "mDuration", (jint) info.duration_ms);
    if (info.creation > 0) {
        /* ffmpeg's form of the creation_time tag */
        time_t t = (time_t) (info.creation - 2082844800LL);
        struct tm tm;
        gmtime_r(&t, &tm);
        char buf[40];
        strftime(buf, sizeof buf, "%Y-%m-%dT%H:%M:%S.000000Z", &tm);
        set_string_field(env, out, "mCreationTime", buf);
    }
    set_bool_field(env, out, "mHasVideo", info.has_video);
    set_int_field(env, out, "mVideoCodec", video_codec(info.video_fourcc));
    set_int_field(env, out, "mVideoDuration", (jint) info.video_ms);
    set_int_field(env, out, "mVideoWidth", info.width);
    set_int_field(env, out, "mVideoHeight", info.height);
    set_int_field(env, out, "mVideoRotation", info.rotation);
    /* the video stream's bit rate: its samples' bits over its duration (the movie's when it has none) */
    int64_t video_ms = info.video_ms > 0 ? info.video_ms : info.duration_ms;
    set_int_field(env, out, "mVideoBitrate", video_ms > 0 ? (jint) (info.video_bytes * 8000 / video_ms) : 0);
    set_int_field(env, out, "mVideoFPSNum", info.fps_num);
    set_int_field(env, out, "mVideoFPSDen", info.fps_den);
    set_bool_field(env, out, "mHasAudio", info.has_audio);
    set_int_field(env, out, "mAudioCodec", audio_codec(info.audio_fourcc));
    set_int_field(env, out, "mAudioDuration", (jint) info.audio_ms);
    set_int_field(env, out, "mAudioChannel", info.channels);
    set_int_field(env, out, "mAudioSampleRate", info.sample_rate);
    set_int_field(env, out, "mAudioBitDepth", info.bit_depth);
    /* no frame is decoded, so no colour space is refused */
    set_bool_field(env, out, "thumbnailSupport", 1);
    return 0;
}

/* ---- image file headers ---- */

/* format (the codes of com.dranoria.image.fundamental), width and height of an image file */
static UNUSED int image_header(const char *path, int *width, int *height)
{
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (f == NULL) {
        return -1;
    }
    unsigned char h[32];
    int format = -1;
    size_t n = fread(h, 1, sizeof h, f);
    if (n >= 24 && memcmp(h, "\x89PNG", 4) == 0) {
        format = 8;
        *width = (int) be32(h + 16);
        *height = (int) be32(h + 20);
    } else if (n >= 10 && memcmp(h, "GIF8", 4) == 0) {
        format = 4;
        *width = h[6] | (h[7] << 8);
        *height = h[8] | (h[9] << 8);
    } else if (n >= 26 && h[0] == 'B' && h[1] == 'M') {
        format = 1;
        *width = (int) (h[18] | (h[19] << 8) | (h[20] << 16) | ((unsigned) h[21] << 24));
        int32_t hh = (int32_t) (h[22] | (h[23] << 8) | (h[24] << 16) | ((unsigned) h[25] << 24));
        *height = hh < 0 ? -hh : hh;
    } else if (n >= 12 && memcmp(h + 4, "ftyp", 4) == 0 && (memcmp(h + 8, "heic", 4) == 0
            || memcmp(h + 8, "heix", 4) == 0 || memcmp(h + 8, "mif1", 4) == 0 || memcmp(h + 8, "msf1", 4) == 0)) {
        format = 16384;   /* HEIF: no size read */
    } else if (n >= 4 && h[0] == 0xFF && h[1] == 0xD8) {
        /* walk the JPEG segments to the frame header (SOF0..SOF15 but DHT, JPG, DAC) */
        long pos = 2;
        unsigned char seg[9];
        while (fseek(f, pos, SEEK_SET) == 0 && fread(seg, 1, 4, f) == 4 && seg[0] == 0xFF) {
            int marker = seg[1];
            int len = (seg[2] << 8) | seg[3];
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                if (fread(seg, 1, 5, f) == 5) {
                    format = 2;
                    *height = (seg[1] << 8) | seg[2];
                    *width = (seg[3] << 8) | seg[4];
                }
                break;
            }
            if (marker == 0xD9 || marker == 0xDA || len < 2) {
                break;
            }
            pos += 2 + len;
        }
    }
    fclose(f);
    return format;
}

/* ---- an MP4 file around a picture ---- */

typedef struct {
    unsigned char *p;
    size_t len, cap;
} mp4_buf;

static void mp4_put(mp4_buf *b, const void *data, size_t n)
{
    if (b->len + n > b->cap) {
        b->cap = (b->len + n) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->len, data, n);
    b->len += n;
}

static void mp4_u32(mp4_buf *b, uint32_t v)
{
    unsigned char c[4] = {(unsigned char) (v >> 24), (unsigned char) (v >> 16), (unsigned char) (v >> 8), (unsigned char) v};
    mp4_put(b, c, 4);
}

static void mp4_u16(mp4_buf *b, uint32_t v)
{
    unsigned char c[2] = {(unsigned char) (v >> 8), (unsigned char) v};
    mp4_put(b, c, 2);
}

static void mp4_zeros(mp4_buf *b, size_t n)
{
    while (n-- > 0) {
        mp4_put(b, "", 1);
    }
}

/* starts a box; mp4_end fills in its size */
static size_t mp4_begin(mp4_buf *b, const char *type)
{
    size_t at = b->len;
    mp4_u32(b, 0);
    mp4_put(b, type, 4);
    return at;
}

static void mp4_end(mp4_buf *b, size_t at)
{
    uint32_t n = (uint32_t) (b->len - at);
    unsigned char c[4] = {(unsigned char) (n >> 24), (unsigned char) (n >> 16), (unsigned char) (n >> 8), (unsigned char) n};
    memcpy(b->p + at, c, 4);
}

static void mp4_matrix(mp4_buf *b)
{
    uint32_t m[9] = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
    for (int i = 0; i < 9; i++) {
        mp4_u32(b, m[i]);
    }
}

/*
 * Writes dst as an MP4 file of one H.264 video track of the given size and length (its header,
 * as mp4_read reads it) whose media data (mdat) is the bytes of the n files srcs, one after the
 * other, unchanged; 0 on success.
 */
static UNUSED int mp4_wrap_files(char **srcs, int n, const char *dst, int width, int height, int millis)
{
    mp4_buf b = {NULL, 0, 0};
    size_t box = mp4_begin(&b, "ftyp");
    mp4_put(&b, "isom", 4);
    mp4_u32(&b, 0x200);
    mp4_put(&b, "isomavc1", 8);
    mp4_end(&b, box);
    size_t moov = mp4_begin(&b, "moov");
    box = mp4_begin(&b, "mvhd");
    mp4_u32(&b, 0); mp4_u32(&b, 0); mp4_u32(&b, 0); mp4_u32(&b, 1000); mp4_u32(&b, (uint32_t) millis);
    mp4_u32(&b, 0x10000); mp4_u16(&b, 0x100); mp4_zeros(&b, 10); mp4_matrix(&b); mp4_zeros(&b, 24); mp4_u32(&b, 2);
    mp4_end(&b, box);
    size_t trak = mp4_begin(&b, "trak");
    box = mp4_begin(&b, "tkhd");
    mp4_u32(&b, 3); mp4_u32(&b, 0); mp4_u32(&b, 0); mp4_u32(&b, 1); mp4_u32(&b, 0); mp4_u32(&b, (uint32_t) millis);
    mp4_zeros(&b, 16); mp4_matrix(&b); mp4_u32(&b, (uint32_t) width << 16); mp4_u32(&b, (uint32_t) height << 16);
    mp4_end(&b, box);
    size_t mdia = mp4_begin(&b, "mdia");
    box = mp4_begin(&b, "mdhd");
    mp4_u32(&b, 0); mp4_u32(&b, 0); mp4_u32(&b, 0); mp4_u32(&b, 30000); mp4_u32(&b, (uint32_t) millis * 30);
    mp4_u16(&b, 0x55c4); mp4_u16(&b, 0);
    mp4_end(&b, box);
    box = mp4_begin(&b, "hdlr");
    mp4_u32(&b, 0); mp4_u32(&b, 0); mp4_put(&b, "vide", 4); mp4_zeros(&b, 13);
    mp4_end(&b, box);
    size_t minf = mp4_begin(&b, "minf");
    size_t stbl = mp4_begin(&b, "stbl");
    size_t stsd = mp4_begin(&b, "stsd");
    mp4_u32(&b, 0); mp4_u32(&b, 1);
    box = mp4_begin(&b, "avc1");
    mp4_zeros(&b, 6); mp4_u16(&b, 1); mp4_zeros(&b, 16); mp4_u16(&b, (uint32_t) width); mp4_u16(&b, (uint32_t) height);
    mp4_u32(&b, 0x480000); mp4_u32(&b, 0x480000); mp4_u32(&b, 0); mp4_u16(&b, 1); mp4_zeros(&b, 32); mp4_u16(&b, 0x18); mp4_u16(&b, 0xFFFF);
    mp4_end(&b, box);
    mp4_end(&b, stsd);
    box = mp4_begin(&b, "stts");
    mp4_u32(&b, 0); mp4_u32(&b, 1); mp4_u32(&b, (uint32_t) millis * 30 / 1000); mp4_u32(&b, 1000);
    mp4_end(&b, box);
    mp4_end(&b, stbl);
    mp4_end(&b, minf);
    mp4_end(&b, mdia);
    mp4_end(&b, trak);
    mp4_end(&b, moov);
    size_t mdat = mp4_begin(&b, "mdat");
    for (int i = 0; i < n; i++) {
        FILE *in = srcs[i] ? fopen(srcs[i], "rb") : NULL;
        if (in == NULL) {
            free(b.p);
            return -1;
        }
        char chunk[65536];
        size_t got;
        while ((got = fread(chunk, 1, sizeof chunk, in)) > 0) {
            mp4_put(&b, chunk, got);
        }
        fclose(in);
    }
    mp4_end(&b, mdat);
    FILE *out = fopen(dst, "wb");
    int rc = out != NULL && fwrite(b.p, 1, b.len, out) == b.len ? 0 : -1;
    if (out != NULL && fclose(out) != 0) {
        rc = -1;
    }
    free(b.p);
    return rc;
}

/* mp4_wrap_files of one file */
static UNUSED int mp4_wrap(const char *src, const char *dst, int width, int height, int millis)
{
    char *srcs[1] = {(char *) src};
    return mp4_wrap_files(srcs, 1, dst, width, height, millis);
}

#endif
