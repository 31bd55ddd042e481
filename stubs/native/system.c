/* Stand-in for the engine's native library: SystemJNI (service restarts and change notices are
 * recorded, not carried out). */
#include "stub.h"
#include <signal.h>
#include <errno.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_SystemJNI_restartService(JNIEnv *env, jclass c, jint id)
{
    stub_record("restartService %d", id);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_SystemJNI_notifySettingChange(JNIEnv *env, jclass c, jint type)
{
    stub_record("notifySettingChange %d", type);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_SystemJNI_notifyUpdatePolicy(JNIEnv *env, jclass c)
{
    stub_record("notifyUpdatePolicy");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_SystemJNI_processRunning(JNIEnv *env, jclass c, jint pid)
{
    return (pid > 0 && (kill(pid, 0) == 0 || errno == EPERM)) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_SystemJNI_applyPatch(JNIEnv *env, jclass c, jint id, jint action, jstring file, jobject errMsg)
{
    char *f = stub_jstr(env, file);
    stub_record("applyPatch host=%d action=%d package=%s", id, action, f);
    free(f);
    return 0;
}
