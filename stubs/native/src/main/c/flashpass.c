/* Stand-in for the vendor's native USB-device library of FlashPass (FlashPassNative).
   Reads, at each call: FLASHPASS_DEVICES, a file of "deviceId=description" lines (the plugged-in
   devices; no variable or no file: none); FLASHPASS_TRUSTED, the trusted-domain file (one domain a
   line; default ~/.flashpass_trusted). A device's fingerprint is the 64-bit FNV-1a hash of
   "deviceId=description", as 16 lowercase hex digits. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "common.h"

JNIEXPORT jboolean JNICALL Java_com_raldenor_client_flashpass_FlashPassNative_isTrustedDomain(
        JNIEnv *env, jclass cls, jstring domain) {
    return is_trusted(env, "FLASHPASS_TRUSTED", ".flashpass_trusted", domain);
}

JNIEXPORT void JNICALL Java_com_raldenor_client_flashpass_FlashPassNative_addTrustedDomain(
        JNIEnv *env, jclass cls, jstring domain) {
    add_trusted(env, "FLASHPASS_TRUSTED", ".flashpass_trusted", domain);
}

/* deviceId -> description, in file order */
JNIEXPORT jobject JNICALL Java_com_raldenor_client_flashpass_FlashPassNative_scan(JNIEnv *env, jclass cls) {
    jclass mapClass = (*env)->FindClass(env, "java/util/LinkedHashMap");
    jmethodID put = (*env)->GetMethodID(env, mapClass, "put",
                                        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jobject map = (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
    const char *path = getenv("FLASHPASS_DEVICES");
    char line[LEN], *eq;
    FILE *f;
    if (path == NULL || (f = fopen(path, "r")) == NULL)
        return map;
    while (fgets(line, LEN, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if ((eq = strchr(line, '=')) == NULL)
            continue;
        *eq = 0;
        jstring id = (*env)->NewStringUTF(env, line), desc = (*env)->NewStringUTF(env, eq + 1);
        (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, map, put, id, desc));
        (*env)->DeleteLocalRef(env, id);
        (*env)->DeleteLocalRef(env, desc);
    }
    fclose(f);
    return map;
}

/* The arguments in the order of BasePanel.buildCredential's call. */
JNIEXPORT jstring JNICALL Java_com_raldenor_client_flashpass_FlashPassNative_getCredential(
        JNIEnv *env, jclass cls, jstring method, jstring domain, jstring session, jstring description,
        jstring deviceId, jboolean includeDeviceInfo) {
    char m[LEN], dom[LEN], s[LEN], desc[LEN], id[LEN], fp[17], both[2 * LEN + 1];
    unsigned long long h = 14695981039346656037ULL;
    const char *p;
    jstr(env, method, m);
    jstr(env, domain, dom);
    jstr(env, session, s);
    jstr(env, description, desc);
    jstr(env, deviceId, id);
    snprintf(both, sizeof both, "%s=%s", id, desc);
    for (p = both; *p; p++)
        h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    snprintf(fp, sizeof fp, "%016llx", h);
    return credential(env, m, id, dom, s, fp, includeDeviceInfo ? desc : NULL);
}
