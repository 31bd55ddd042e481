/*
 * Stand-in for the mail-security engine's native library (libEUQjni): the engine itself can't be
 * had here. Shared helpers for the stand-in's JNI functions: requests are recorded in
 * $IMSS_HOME/var/engine-requests.log and state is kept as key=value lines in
 * $IMSS_HOME/var/engine-state.txt, so a later call sees what an earlier one set.
 */
#ifndef STUB_H
#define STUB_H
#include <jni.h>
#include <stddef.h>

void stub_record(const char *fmt, ...);
int stub_get(const char *key, char *buf, size_t len);
int stub_set(const char *key, const char *value);
int stub_list_add(JNIEnv *env, jobject list, const char *value);
char *stub_jstr(JNIEnv *env, jstring s);
char *stub_path(const char *name);

#endif
