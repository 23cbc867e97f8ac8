/* Stand-in for the vendor's native computer-fingerprint library of DevicePass (DevicePassNative).
   Reads, at each call: DEVICEPASS_ID, the device id (default the first line of /etc/machine-id);
   DEVICEPASS_FINGERPRINT, the fingerprint (default the host name); DEVICEPASS_TRUSTED, the
   trusted-domain file (one domain a line; default ~/.devicepass_trusted). */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "common.h"

JNIEXPORT jboolean JNICALL Java_com_raldenor_client_devicepass_DevicePassNative_isTrustedDomain(
        JNIEnv *env, jclass cls, jstring hostName) {
    return is_trusted(env, "DEVICEPASS_TRUSTED", ".devicepass_trusted", hostName);
}

JNIEXPORT void JNICALL Java_com_raldenor_client_devicepass_DevicePassNative_addTrustedDomain(
        JNIEnv *env, jclass cls, jstring hostName) {
    add_trusted(env, "DEVICEPASS_TRUSTED", ".devicepass_trusted", hostName);
}

/* domain: preferDomain when not empty, else hostName; session: sid. sysType and noReg unused. */
JNIEXPORT jstring JNICALL Java_com_raldenor_client_devicepass_DevicePassNative_acquireCredential(
        JNIEnv *env, jclass cls, jstring hostName, jstring sid, jint sysType, jstring preferDomain,
        jboolean noReg) {
    char host[LEN], s[LEN], dom[LEN], id[LEN] = "", fp[LEN] = "";
    const char *v;
    FILE *f;
    jstr(env, hostName, host);
    jstr(env, sid, s);
    jstr(env, preferDomain, dom);
    if ((v = getenv("DEVICEPASS_ID")) != NULL)
        snprintf(id, LEN, "%s", v);
    else if ((f = fopen("/etc/machine-id", "r")) != NULL) {
        if (fgets(id, LEN, f))
            id[strcspn(id, "\r\n")] = 0;
        fclose(f);
    }
    if ((v = getenv("DEVICEPASS_FINGERPRINT")) != NULL)
        snprintf(fp, LEN, "%s", v);
    else
        gethostname(fp, LEN - 1);
    return credential(env, "DevicePass", id, dom[0] ? dom : host, s, fp, NULL);
}
