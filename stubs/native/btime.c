/*
 * Stand-in for libbtime.so (com.dw.btime.engine.BTEngine2), which is not here.
 * The real library signs requests and hands out keys. This one signs nothing: init, setHost and
 * checkPolicy do nothing, the signatures and H5 keys are empty strings, getSignedUrl gives the url
 * back unsigned, and the DES key is a stand-in value of its own (not the real key, which is not
 * here), so that PwdMakerUtils encodes and the server stand-in decodes with the same key.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_dw_btime_engine_BTEngine2_native_1init(JNIEnv *env, jclass clazz)
{
    (void) env; (void) clazz;
}

JNIEXPORT void JNICALL Java_com_dw_btime_engine_BTEngine2_native_1setHost(JNIEnv *env, jobject thiz, jstring host)
{
    (void) env; (void) thiz; (void) host;
}

JNIEXPORT void JNICALL Java_com_dw_btime_engine_BTEngine2_native_1checkPolicy(JNIEnv *env, jclass clazz, jobject app)
{
    (void) env; (void) clazz; (void) app;
}

JNIEXPORT jstring JNICALL Java_com_dw_btime_engine_BTEngine2_native_1getSign(JNIEnv *env, jobject thiz, jstring api)
{
    (void) thiz; (void) api;
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dw_btime_engine_BTEngine2_native_1getSignedUrl(JNIEnv *env, jobject thiz, jstring url)
{
    (void) thiz;
    if (url == NULL) {
        return NULL;
    }
    const char *c = (*env)->GetStringUTFChars(env, url, NULL);
    if (c == NULL) {
        return NULL;
    }
    jstring r = (*env)->NewStringUTF(env, c);
    (*env)->ReleaseStringUTFChars(env, url, c);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_dw_btime_engine_BTEngine2_native_1getDesEncryptKey(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, "stand-in-des-key");
}

JNIEXPORT jstring JNICALL Java_com_dw_btime_engine_BTEngine2_native_1getH5Key(JNIEnv *env, jobject thiz, jboolean isSecret)
{
    (void) thiz; (void) isSecret;
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dw_btime_engine_BTEngine2_native_1getH5Sign(JNIEnv *env, jobject thiz, jstring url, jboolean isSecret)
{
    (void) thiz; (void) url; (void) isSecret;
    return (*env)->NewStringUTF(env, "");
}
