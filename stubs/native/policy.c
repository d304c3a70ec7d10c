/*
 * Stand-in for libpolicy.so (com.dw.encrypt.jni.Policy), which is not here.
 * The real library encodes phone numbers, encrypts and signs with keys of its own. This one
 * encodes, encrypts, signs and decodes nothing: each method hands its input back unchanged
 * (strings as they are, bytes as their UTF-8 text and back), sha1 answers an empty array, and
 * long2_62 / c62_2Long use plain decimal digits.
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

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_dcp5b64E(JNIEnv *env, jclass clazz, jstring password, jstring keypath)
{
    (void) clazz; (void) keypath;
    return echo(env, password);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_dcp5b64D(JNIEnv *env, jclass clazz, jstring password, jstring keypath)
{
    (void) clazz; (void) keypath;
    return echo(env, password);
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

JNIEXPORT jbyteArray JNICALL Java_com_dw_encrypt_jni_Policy_b64D(JNIEnv *env, jclass clazz, jstring c)
{
    (void) clazz;
    return string_bytes(env, c);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_b64E(JNIEnv *env, jclass clazz, jbyteArray b, jboolean urlSafe)
{
    (void) clazz; (void) urlSafe;
    return bytes_string(env, b);
}
