/*
 * Stand-in for libfd.so, the face detector (com.dw.fd.TFD), which is not here:
 * every native method answers a plain value (0, false, null; -1 where the call would have made
 * an output file), and renders, encodes or decodes nothing.
 * Written from the native declarations of the Java classes.
 */
#include <jni.h>

/* com.dw.fd.TFD */
JNIEXPORT jint JNICALL Java_com_dw_fd_TFD_FD_1init(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    (void) env; (void) thiz; (void) a0; (void) a1;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_fd_TFD_FD_1unInit(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_dw_fd_TFD_FD_1getVersion(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jobject JNICALL Java_com_dw_fd_TFD_FD_1detect__ZLjava_lang_String_2J(JNIEnv *env, jobject thiz, jboolean a0, jstring a1, jlong a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_dw_fd_TFD_FD_1detect___3BIII(JNIEnv *env, jobject thiz, jbyteArray a0, jint a1, jint a2, jint a3)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2; (void) a3;
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_dw_fd_TFD_FD_1detect___3BJI(JNIEnv *env, jobject thiz, jbyteArray a0, jlong a1, jint a2)
{
    (void) env; (void) thiz; (void) a0; (void) a1; (void) a2;
    return NULL;
}
