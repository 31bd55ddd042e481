/* Stand-in for the engine's native library: the prefilter client's environment
 * (OutBoundIPHandler.initEnv). It checks that the home folder is a usable directory, records the
 * call and keeps the home in the stand-in's state; no engine is started. */
#include "stub.h"
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_prefilter_client_OutBoundIPHandler_initEnv(JNIEnv *env, jclass c, jstring jhome)
{
    char *home = stub_jstr(env, jhome);
    struct stat st;
    int rc = (home[0] != '\0' && stat(home, &st) == 0 && S_ISDIR(st.st_mode) && access(home, R_OK | X_OK) == 0) ? 0 : -1;
    stub_record("prefilter initEnv %s -> %d", home, rc);
    if (rc == 0)
        stub_set("prefilter.env.home", home);
    free(home);
    return rc;
}
