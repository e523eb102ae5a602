/*
 * Stand-in for the native side of com.fenvetix.library.jni.FenvetixNative (libFenvetixNative),
 * which no registry serves. Built by the pom's exec step with gcc into target/native so that
 * System.loadLibrary("FenvetixNative") works on the JVM.
 *
 * verifyApk is the app's official-build check: this stand-in is no official build and always
 * refuses. It holds no keys: the key getters answer null (the callers' catch blocks take over).
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_fenvetix_library_jni_FenvetixNative_verifyApk(JNIEnv *env, jclass cls, jobject context)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_fenvetix_library_jni_FenvetixNative_getDevicePulicKey(JNIEnv *env, jclass cls)
{
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_fenvetix_library_jni_FenvetixNative_getLoginPublicKey(JNIEnv *env, jclass cls)
{
    return NULL;
}
