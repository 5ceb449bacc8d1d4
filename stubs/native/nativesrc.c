/*
 * Stand-in for the game engine libnativesrc (C/C++, not in this repository).
 * It implements every native method of es.no2.no2gl.NativeLib and only logs each call, with its
 * arguments, through android.util.Log under the tag "nativesrc". bootstrap asks for landscape
 * through NativeLib.force_orientation(true), as the game does.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void log_call(JNIEnv *env, const char *fmt, ...) {
    char msg[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(msg, sizeof msg, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info,
            (*env)->NewStringUTF(env, "nativesrc"), (*env)->NewStringUTF(env, msg));
}

#define TOUCH(name) \
    JNIEXPORT void JNICALL Java_es_no2_no2gl_NativeLib_##name(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { \
        log_call(env, #name " %d %g %g", id, x, y); \
    }
TOUCH(touchBegan)
TOUCH(touchMoved)
TOUCH(touchEnded)
TOUCH(touchCancelled)

#define PLAIN(name) \
    JNIEXPORT void JNICALL Java_es_no2_no2gl_NativeLib_##name(JNIEnv *env, jclass c) { \
        log_call(env, #name); \
    }
PLAIN(frame)
PLAIN(init)
PLAIN(destroy)
PLAIN(pause)
PLAIN(sendBackKey)

JNIEXPORT void JNICALL Java_es_no2_no2gl_NativeLib_resize(JNIEnv *env, jclass c, jint w, jint h) {
    log_call(env, "resize %d %d", w, h);
}

JNIEXPORT void JNICALL Java_es_no2_no2gl_NativeLib_accelerometerEvent(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) {
    log_call(env, "accelerometerEvent %g %g %g", x, y, z);
}

JNIEXPORT void JNICALL Java_es_no2_no2gl_NativeLib_sendCommand(JNIEnv *env, jclass c, jint id, jint option) {
    log_call(env, "sendCommand %d %d", id, option);
}

JNIEXPORT void JNICALL Java_es_no2_no2gl_NativeLib_bootstrap(JNIEnv *env, jclass c) {
    log_call(env, "bootstrap");
    jmethodID force = (*env)->GetStaticMethodID(env, c, "force_orientation", "(Z)V");
    (*env)->CallStaticVoidMethod(env, c, force, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_es_no2_no2gl_NativeLib_notificationPost(JNIEnv *env, jclass c, jstring name, jstring json) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *j = (*env)->GetStringUTFChars(env, json, NULL);
    log_call(env, "notificationPost %s %s", n, j);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, json, j);
}
