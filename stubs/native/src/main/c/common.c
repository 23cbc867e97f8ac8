/* Stand-in for the vendors' native libraries: what the FlashPass and DevicePass stand-ins share.
   Reads the variable that names the trusted-domain file (FLASHPASS_TRUSTED / DEVICEPASS_TRUSTED,
   given by the caller) and HOME for its default. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "common.h"

void jstr(JNIEnv *env, jstring s, char *buf) {
    const char *c;
    buf[0] = 0;
    if (s == NULL)
        return;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, LEN, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void trusted_path(const char *var, const char *name, char *path) {
    const char *p = getenv(var), *home = getenv("HOME");
    if (p && *p)
        snprintf(path, LEN, "%s", p);
    else
        snprintf(path, LEN, "%s/%s", home ? home : ".", name);
}

jboolean is_trusted(JNIEnv *env, const char *var, const char *name, jstring domain) {
    char path[LEN], d[LEN], line[LEN];
    jboolean found = JNI_FALSE;
    FILE *f;
    trusted_path(var, name, path);
    jstr(env, domain, d);
    if ((f = fopen(path, "r")) == NULL)
        return JNI_FALSE;
    while (!found && fgets(line, LEN, f)) {
        line[strcspn(line, "\r\n")] = 0;
        found = strcmp(line, d) == 0;
    }
    fclose(f);
    return found;
}

void add_trusted(JNIEnv *env, const char *var, const char *name, jstring domain) {
    char path[LEN], d[LEN];
    FILE *f;
    if (is_trusted(env, var, name, domain))
        return;
    trusted_path(var, name, path);
    jstr(env, domain, d);
    if ((f = fopen(path, "a")) != NULL) {
        fprintf(f, "%s\n", d);
        fclose(f);
    }
}

jstring credential(JNIEnv *env, const char *method, const char *deviceId, const char *domain,
                   const char *session, const char *fingerprint, const char *description) {
    char xml[8 * LEN], desc[2 * LEN] = "";
    if (description)
        snprintf(desc, sizeof desc, "<description>%s</description>", description);
    snprintf(xml, sizeof xml, "<credential><method>%s</method><credentialData><deviceId>%s</deviceId>"
             "<domain>%s</domain><session>%s</session><fingerprint>%s</fingerprint>%s</credentialData>"
             "</credential>", method, deviceId, domain, session, fingerprint, desc);
    return (*env)->NewStringUTF(env, xml);
}
