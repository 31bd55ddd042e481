/* Stand-in for the engine's native library: PrJNI (product registration). Licence checks stay in
 * force: no activation code can be checked here, so every code is refused as invalid (401, what
 * the callers show as "invalid activation code"), and nothing is ever activated. */
#include "stub.h"

#define PR_INVALID_AC 401

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_PrJNI_checkACcode(JNIEnv *env, jclass c, jint type, jstring ac)
{
    stub_record("checkACcode product %d refused", type);
    return PR_INVALID_AC;
}
