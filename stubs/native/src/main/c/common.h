/* Stand-in for the vendors' native libraries: what the FlashPass and DevicePass stand-ins share
   (trusted-domain file, credential XML). */
#include <jni.h>

#define LEN 1024

/* Copies s (null: "") into buf of LEN bytes. */
void jstr(JNIEnv *env, jstring s, char *buf);
/* Trusted domains: one per line in the file named by the variable var, else ~/name. */
jboolean is_trusted(JNIEnv *env, const char *var, const char *name, jstring domain);
void add_trusted(JNIEnv *env, const char *var, const char *name, jstring domain);
/* The credential XML; description NULL: no description element. */
jstring credential(JNIEnv *env, const char *method, const char *deviceId, const char *domain,
                   const char *session, const char *fingerprint, const char *description);
