/* Stand-in for the engine's native library: EuqJNI (the end-user quarantine switches). The EUQ and
 * distribution-list-maintenance enable flags are kept in the stand-in state (keys euq.enable and
 * euq.dl_maintain.enable, "1" or "0"); each change is recorded. The services are not restarted. */
#include "stub.h"
#include <string.h>

static jboolean euq_flag(const char *key)
{
    char buf[16];
    if (stub_get(key, buf, sizeof buf) != 0)
        return JNI_FALSE;
    return strcmp(buf, "1") == 0 ? JNI_TRUE : JNI_FALSE;
}

static jint euq_set_flag(const char *key, int on)
{
    stub_record("%s %s", on ? "enable" : "disable", key);
    return stub_set(key, on ? "1" : "0") == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_EuqJNI_enableEuq(JNIEnv *env, jclass c)
{
    return euq_set_flag("euq.enable", 1);
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_EuqJNI_disableEuq(JNIEnv *env, jclass c)
{
    return euq_set_flag("euq.enable", 0);
}

JNIEXPORT jboolean JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_EuqJNI_isEuqEnable(JNIEnv *env, jclass c)
{
    return euq_flag("euq.enable");
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_EuqJNI_enableDlMaintain(JNIEnv *env, jclass c)
{
    return euq_set_flag("euq.dl_maintain.enable", 1);
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_EuqJNI_disableDlMaintain(JNIEnv *env, jclass c)
{
    return euq_set_flag("euq.dl_maintain.enable", 0);
}

JNIEXPORT jboolean JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_EuqJNI_isDlMaintainEnable(JNIEnv *env, jclass c)
{
    return euq_flag("euq.dl_maintain.enable");
}
