/*
 * Stand-in for the game's native library thisiswarjs (the game itself, which is not rebuilt here).
 * It exports every native that com.jaldetix.thisiswar.JavaToC declares; each one logs its name and
 * arguments through android.util.Log with the tag "thisiswarjs", and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void log_call(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "thisiswarjs");
    jstring msg = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static void log_strings(JNIEnv *env, const char *name, int count, jstring *args) {
    char text[1024];
    int n = snprintf(text, sizeof text, "%s(", name);
    for (int k = 0; k < count && n < (int) sizeof text; k++) {
        const char *s = args[k] ? (*env)->GetStringUTFChars(env, args[k], NULL) : NULL;
        n += snprintf(text + n, sizeof text - n, "%s%s", k ? "," : "", s ? s : "null");
        if (s) (*env)->ReleaseStringUTFChars(env, args[k], s);
    }
    if (n < (int) sizeof text) snprintf(text + n, sizeof text - n, ")");
    log_call(env, text);
}

static void log_int(JNIEnv *env, const char *name, jint value) {
    char text[128];
    snprintf(text, sizeof text, "%s(%d)", name, (int) value);
    log_call(env, text);
}

JNIEXPORT void JNICALL Java_com_jaldetix_thisiswar_JavaToC_doDownLoad(JNIEnv *env, jclass c, jint state) {
    log_int(env, "doDownLoad", state);
}

JNIEXPORT void JNICALL Java_com_jaldetix_thisiswar_JavaToC_doMaintain(JNIEnv *env, jclass c, jint state) {
    log_int(env, "doMaintain", state);
}

JNIEXPORT void JNICALL Java_com_jaldetix_thisiswar_JavaToC_setDeviceToken(JNIEnv *env, jclass c, jstring token) {
    log_strings(env, "setDeviceToken", 1, &token);
}

JNIEXPORT void JNICALL Java_com_jaldetix_thisiswar_JavaToC_setDeviceInfo(JNIEnv *env, jclass c,
        jstring model, jstring os, jstring udid) {
    jstring args[3] = { model, os, udid };
    log_strings(env, "setDeviceInfo", 3, args);
}

JNIEXPORT void JNICALL Java_com_jaldetix_thisiswar_JavaToC_changeUid(JNIEnv *env, jclass c) {
    log_strings(env, "changeUid", 0, NULL);
}

JNIEXPORT void JNICALL Java_com_jaldetix_thisiswar_JavaToC_callAndroidJSFunction(JNIEnv *env, jclass c,
        jint node, jstring function) {
    char name[64];
    snprintf(name, sizeof name, "callAndroidJSFunction(%d,", (int) node);
    const char *s = function ? (*env)->GetStringUTFChars(env, function, NULL) : NULL;
    char text[1024];
    snprintf(text, sizeof text, "%s%s)", name, s ? s : "null");
    if (s) (*env)->ReleaseStringUTFChars(env, function, s);
    log_call(env, text);
}

JNIEXPORT void JNICALL Java_com_jaldetix_thisiswar_JavaToC_setLoginResult(JNIEnv *env, jclass c, jstring uid) {
    log_strings(env, "setLoginResult", 1, &uid);
}

JNIEXPORT void JNICALL Java_com_jaldetix_thisiswar_JavaToC_setIsWMPay(JNIEnv *env, jclass c) {
    log_strings(env, "setIsWMPay", 0, NULL);
}
