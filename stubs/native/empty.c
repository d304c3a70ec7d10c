/*
 * Stand-in for the app's native libraries whose Java side declares no native method of its own
 * (they serve the other libraries): vecommon, veutility, verender, bbservice, webp, webpdecoder,
 * webpdemux, btplatform and aefx. Built once under each name, so that System.loadLibrary finds
 * them; it holds nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm; (void) reserved;
    return JNI_VERSION_1_6;
}
