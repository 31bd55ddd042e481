/* Stand-in for the engine's native library: PolicyJNI. validateKeyword compiles the keyword
 * expression with the C library's POSIX regular-expression compiler (extended syntax) in place of
 * the engine's; 0 when it compiles, else regcomp's error code. */
#include "stub.h"
#include <regex.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_PolicyJNI_validateKeyword(JNIEnv *env, jclass c, jstring expr)
{
    char *e = stub_jstr(env, expr);
    regex_t re;
    int rc;
    if (e == NULL) {
        return -1;
    }
    rc = regcomp(&re, e, REG_EXTENDED | REG_NOSUB);
    if (rc == 0) {
        regfree(&re);
    }
    stub_record("validateKeyword %s -> %d", e, rc);
    free(e);
    return rc;
}
