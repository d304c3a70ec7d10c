/*
 * Stand-in for libtffundamental.so, the image helpers of com.dranoria.image.fundamental (exif copy, resize, format probe), which is not here:
 * the format probe reads the file's own header; the other calls answer a plain value (0 for no
 * ICC profile; -1 where the call would have written a file: exif copy, exif thumbnail, resize),
 * so that the callers take their fallback path. Nothing is decoded or encoded.
 * Written from the native declarations of the Java classes.
 */
#include "standin.h"

/* com.dranoria.image.fundamental */
JNIEXPORT jint JNICALL Java_com_dranoria_image_fundamental_CopyexifRemoveOrientation(JNIEnv *env, jclass clazz, jstring a0, jstring a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dranoria_image_fundamental_CopyexifRemoveOrientationv2(JNIEnv *env, jclass clazz, jstring a0, jstring a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
    return -1;
}

/* the format code of the image file (T_JPEG, T_PNG, ...), T_UNKNOWN (0) when not an image */
JNIEXPORT jint JNICALL Java_com_dranoria_image_fundamental_getimagefomat(JNIEnv *env, jclass clazz, jstring a0)
{
    (void) clazz;
    char *path = dup_jstring(env, a0);
    int width, height;
    int format = image_header(path, &width, &height);
    free(path);
    return format < 0 ? 0 : format;
}

JNIEXPORT jint JNICALL Java_com_dranoria_image_fundamental_SetExifthumbnail(JNIEnv *env, jclass clazz, jstring a0, jbyteArray a1)
{
    (void) env; (void) clazz; (void) a0; (void) a1;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dranoria_image_fundamental_ReSizeToPath(JNIEnv *env, jclass clazz, jstring a0, jstring a1, jint a2, jint a3, jint a4, jint a5, jint a6)
{
    (void) env; (void) clazz; (void) a0; (void) a1; (void) a2; (void) a3; (void) a4; (void) a5; (void) a6;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dranoria_image_fundamental_hasICCFile(JNIEnv *env, jclass clazz, jstring a0)
{
    (void) env; (void) clazz; (void) a0;
    return 0;
}
