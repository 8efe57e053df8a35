/* Stand-in for the 'ratatouille' native engine (not available): keeps the config, init data and channel data it is given and detects no events. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CHANNELS 32

static char *config;
static char *init_params;
static char *channel_names[MAX_CHANNELS];
static char *channel_data[MAX_CHANNELS];
static jobject client_callback;

/* Replaces *slot with a copy of the Java string (NULL for a null string). */
static void keep(JNIEnv *env, char **slot, jstring value) {
    free(*slot);
    *slot = NULL;
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL) return;
    *slot = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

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
    keep(env, &config, value);
}

JNIEXPORT void JNICALL Java_com_lorvivel_ratatouille_Ratatouille_setClientCallbackCore(JNIEnv *env, jobject self, jobject callback) {
    if (client_callback != NULL) (*env)->DeleteGlobalRef(env, client_callback);
    client_callback = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
}

JNIEXPORT void JNICALL Java_com_lorvivel_ratatouille_Ratatouille_initCore(JNIEnv *env, jobject self, jstring value) {
    keep(env, &init_params, value);
}

JNIEXPORT void JNICALL Java_com_lorvivel_ratatouille_Ratatouille_updateChannelDataCore(JNIEnv *env, jobject self, jstring name, jstring json) {
    char *key = NULL;
    keep(env, &key, name);
    if (key == NULL) return;
    int i = 0;
    while (i < MAX_CHANNELS && channel_names[i] != NULL && strcmp(channel_names[i], key) != 0) i++;
    if (i == MAX_CHANNELS) {
        free(key);
        return;
    }
    if (channel_names[i] == NULL) channel_names[i] = key; else free(key);
    keep(env, &channel_data[i], json);
}

JNIEXPORT void JNICALL Java_com_lorvivel_ratatouille_Ratatouille_shutdownCore(JNIEnv *env, jobject self) {
    keep(env, &config, NULL);
    keep(env, &init_params, NULL);
    for (int i = 0; i < MAX_CHANNELS; i++) {
        keep(env, &channel_names[i], NULL);
        keep(env, &channel_data[i], NULL);
    }
    if (client_callback != NULL) (*env)->DeleteGlobalRef(env, client_callback);
    client_callback = NULL;
}
