/*
 * Stand-in for libfd.so, the face detector (com.dw.fd.TFD), which is not here.
 * It detects nothing: init gives the detector a handle and succeeds, and every detection answers
 * a result with no faces (number 0, empty face and age lists), which the callers go on with.
 * Written from the native declarations of the Java classes.
 */
#include "standin.h"

/* com.dw.fd.TFD */
JNIEXPORT jint JNICALL Java_com_dw_fd_TFD_FD_1init(JNIEnv *env, jobject thiz, jint maxFaceNum, jint flag)
{
    (void) flag;
    set_long_field(env, thiz, "THandle", 1);
    set_int_field(env, thiz, "maxFace", maxFaceNum);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_fd_TFD_FD_1unInit(JNIEnv *env, jobject thiz)
{
    set_long_field(env, thiz, "THandle", 0);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_dw_fd_TFD_FD_1getVersion(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, "");
}

static jobject new_object(JNIEnv *env, const char *cls_name)
{
    jclass cls = (*env)->FindClass(env, cls_name);
    if (cls == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    return (*env)->NewObject(env, cls, init);
}

/* a result with no faces, or null when the detector was not initialised */
static jobject no_faces(JNIEnv *env, jobject thiz)
{
    if (get_long_field(env, thiz, "THandle") == 0) {
        return NULL;
    }
    jobject result = new_object(env, "com/dw/fd/TFaceResult");
    if (result == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, result);
    set_int_field(env, result, "number", 0);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "faces", "Ljava/util/List;"),
            new_object(env, "java/util/ArrayList"));
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "ages", "Ljava/util/List;"),
            new_object(env, "java/util/ArrayList"));
    return result;
}

JNIEXPORT jobject JNICALL Java_com_dw_fd_TFD_FD_1detect__ZLjava_lang_String_2J(JNIEnv *env, jobject thiz, jboolean a0, jstring a1, jlong a2)
{
    (void) a0; (void) a1; (void) a2;
    return no_faces(env, thiz);
}

JNIEXPORT jobject JNICALL Java_com_dw_fd_TFD_FD_1detect___3BIII(JNIEnv *env, jobject thiz, jbyteArray a0, jint a1, jint a2, jint a3)
{
    (void) a0; (void) a1; (void) a2; (void) a3;
    return no_faces(env, thiz);
}

JNIEXPORT jobject JNICALL Java_com_dw_fd_TFD_FD_1detect___3BJI(JNIEnv *env, jobject thiz, jbyteArray a0, jlong a1, jint a2)
{
    (void) a0; (void) a1; (void) a2;
    return no_faces(env, thiz);
}
