/* Stand-in for the 'ratatouille' native engine (not available): takes the config, init data and channel data it is given and detects no events. */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_com_lorvivel_ratatouille_Ratatouille_executeCore(JNIEnv *env, jobject self) {
    /* No event detection: the result only says that nothing was detected. */
    jclass cls = (*env)->FindClass(env, "com/lorvivel/ratatouille/RatatouilleResult");
    jmethodID ctor = cls == NULL ? NULL : (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    if (ctor == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (*env)->NewObject(env, cls, ctor, (*env)->NewStringUTF(env, "{\"events\":[]}"));
}

JNIEXPORT jstring JNICALL Java_com_lorvivel_ratatouille_Ratatouille_getVersionCore(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT void JNICALL Java_com_lorvivel_ratatouille_Ratatouille_setConfigCore(JNIEnv *env, jobject self, jstring value) {
}

JNIEXPORT void JNICALL Java_com_lorvivel_ratatouille_Ratatouille_setClientCallbackCore(JNIEnv *env, jobject self, jobject callback) {
}

JNIEXPORT void JNICALL Java_com_lorvivel_ratatouille_Ratatouille_initCore(JNIEnv *env, jobject self, jstring value) {
}

JNIEXPORT void JNICALL Java_com_lorvivel_ratatouille_Ratatouille_updateChannelDataCore(JNIEnv *env, jobject self, jstring name, jstring json) {
}

JNIEXPORT void JNICALL Java_com_lorvivel_ratatouille_Ratatouille_shutdownCore(JNIEnv *env, jobject self) {
}
