/*
 * Stand-in for libpolicy.so (com.dw.encrypt.jni.Policy), which is not here.
 * The real library encodes phone numbers, encrypts and signs with keys of its own. This one
 * encodes, encrypts, signs and decodes nothing: each method hands its input back unchanged, sha1
 * answers an empty array, long2_62 / c62_2Long use plain decimal digits, b64E / b64D are plain
 * Base64, and dcp5b64E / dcp5b64D are that unchanged input in URL-safe Base64.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring echo(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        return NULL;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) {
        return NULL;
    }
    jstring r = (*env)->NewStringUTF(env, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jbyteArray string_bytes(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetStringUTFLength(env, s);
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) {
        return NULL;
    }
    jbyteArray r = (*env)->NewByteArray(env, len);
    if (r != NULL) {
        (*env)->SetByteArrayRegion(env, r, 0, len, (const jbyte *) c);
    }
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jstring bytes_string(JNIEnv *env, jbyteArray b)
{
    if (b == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, b);
    char *c = malloc((size_t) len + 1);
    if (c == NULL) {
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, b, 0, len, (jbyte *) c);
    c[len] = '\0';
    jstring r = (*env)->NewStringUTF(env, c);
    free(c);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_encodePhone(JNIEnv *env, jclass clazz, jstring phone)
{
    (void) clazz;
    return echo(env, phone);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_decodePhone(JNIEnv *env, jclass clazz, jstring phone)
{
    (void) clazz;
    return echo(env, phone);
}

JNIEXPORT jbyteArray JNICALL Java_com_dw_encrypt_jni_Policy_dcp5E(JNIEnv *env, jclass clazz, jstring password, jstring keypath)
{
    (void) clazz; (void) keypath;
    return string_bytes(env, password);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_dcp5D(JNIEnv *env, jclass clazz, jbyteArray bytes, jstring keypath)
{
    (void) clazz; (void) keypath;
    return bytes_string(env, bytes);
}

JNIEXPORT jbyteArray JNICALL Java_com_dw_encrypt_jni_Policy_b64D(JNIEnv *env, jclass clazz, jstring c);
JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_b64E(JNIEnv *env, jclass clazz, jbyteArray b, jboolean urlSafe);

/*
 * dcp5 (no encryption here, as dcp5E) in Base64, URL-safe: the app puts the result in URLs as it
 * is (e.g. the ads' deviceInfo parameter), so it must be text a URL may hold.
 */
JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_dcp5b64E(JNIEnv *env, jclass clazz, jstring password, jstring keypath)
{
    jbyteArray bytes = Java_com_dw_encrypt_jni_Policy_dcp5E(env, clazz, password, keypath);
    return bytes == NULL ? NULL : Java_com_dw_encrypt_jni_Policy_b64E(env, clazz, bytes, JNI_TRUE);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_dcp5b64D(JNIEnv *env, jclass clazz, jstring password, jstring keypath)
{
    jbyteArray bytes = Java_com_dw_encrypt_jni_Policy_b64D(env, clazz, password);
    return bytes == NULL ? NULL : Java_com_dw_encrypt_jni_Policy_dcp5D(env, clazz, bytes, keypath);
}

JNIEXPORT jbyteArray JNICALL Java_com_dw_encrypt_jni_Policy_sha1(JNIEnv *env, jclass clazz, jstring plain, jstring keypath)
{
    (void) clazz; (void) plain; (void) keypath;
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_railFenceE(JNIEnv *env, jclass clazz, jstring plain, jint group)
{
    (void) clazz; (void) group;
    return echo(env, plain);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_railFenceD(JNIEnv *env, jclass clazz, jstring plain, jint group)
{
    (void) clazz; (void) group;
    return echo(env, plain);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_btRailFenceE(JNIEnv *env, jclass clazz, jstring plain)
{
    (void) clazz;
    return echo(env, plain);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_btRailFenceD(JNIEnv *env, jclass clazz, jstring plain)
{
    (void) clazz;
    return echo(env, plain);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_long2_162(JNIEnv *env, jclass clazz, jlong val)
{
    char buf[32];
    (void) clazz;
    snprintf(buf, sizeof(buf), "%lld", (long long) val);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jlong JNICALL Java_com_dw_encrypt_jni_Policy_c62_12Long(JNIEnv *env, jclass clazz, jstring c)
{
    (void) clazz;
    if (c == NULL) {
        return 0;
    }
    const char *s = (*env)->GetStringUTFChars(env, c, NULL);
    if (s == NULL) {
        return 0;
    }
    char *end = NULL;
    long long v = strtoll(s, &end, 10);
    if (end == s || *end != '\0') {
        v = 0;
    }
    (*env)->ReleaseStringUTFChars(env, c, s);
    return (jlong) v;
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

/* Base64 (RFC 4648), the plain encoding that the key exchange carries its keys in. */
JNIEXPORT jbyteArray JNICALL Java_com_dw_encrypt_jni_Policy_b64D(JNIEnv *env, jclass clazz, jstring c)
{
    (void) clazz;
    if (c == NULL) {
        return NULL;
    }
    const char *s = (*env)->GetStringUTFChars(env, c, NULL);
    if (s == NULL) {
        return NULL;
    }
    size_t n = strlen(s);
    unsigned char *out = malloc(n * 3 / 4 + 3);
    size_t len = 0;
    unsigned int acc = 0;
    int bits = 0;
    for (size_t i = 0; i < n; i++) {
        char ch = s[i] == '-' ? '+' : s[i] == '_' ? '/' : s[i];
        const char *p = ch ? strchr(B64, ch) : NULL;
        if (p == NULL) {
            continue; /* padding, line breaks */
        }
        acc = (acc << 6) | (unsigned int) (p - B64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[len++] = (unsigned char) (acc >> bits);
        }
    }
    (*env)->ReleaseStringUTFChars(env, c, s);
    jbyteArray r = (*env)->NewByteArray(env, (jsize) len);
    if (r != NULL) {
        (*env)->SetByteArrayRegion(env, r, 0, (jsize) len, (const jbyte *) out);
    }
    free(out);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_b64E(JNIEnv *env, jclass clazz, jbyteArray b, jboolean urlSafe)
{
    (void) clazz;
    if (b == NULL) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, b);
    jbyte *in = (*env)->GetByteArrayElements(env, b, NULL);
    char *out = malloc((size_t) n / 3 * 4 + 5);
    size_t len = 0;
    for (jsize i = 0; i < n; i += 3) {
        unsigned int v = (unsigned char) in[i] << 16;
        if (i + 1 < n) v |= (unsigned char) in[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) in[i + 2];
        out[len++] = B64[(v >> 18) & 63];
        out[len++] = B64[(v >> 12) & 63];
        out[len++] = i + 1 < n ? B64[(v >> 6) & 63] : '=';
        out[len++] = i + 2 < n ? B64[v & 63] : '=';
    }
    out[len] = '\0';
    (*env)->ReleaseByteArrayElements(env, b, in, JNI_ABORT);
    if (urlSafe) {
        for (size_t i = 0; i < len; i++) {
            out[i] = out[i] == '+' ? '-' : out[i] == '/' ? '_' : out[i];
        }
    }
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}
