/* Stand-in for the engine's native library: shared helpers (see stub.h). */
#include "stub.h"
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

char *stub_path(const char *name)
{
    const char *home = getenv("IMSS_HOME");
    static char path[4096];
    char dir[3800];
    if (home == NULL)
        home = "/opt/trend/imss";
    snprintf(dir, sizeof dir, "%s/var", home);
    mkdir(dir, 0755);
    snprintf(path, sizeof path, "%s/%s", dir, name);
    return path;
}

void stub_record(const char *fmt, ...)
{
    FILE *f = fopen(stub_path("engine-requests.log"), "a");
    va_list ap;
    if (f == NULL)
        return;
    va_start(ap, fmt);
    vfprintf(f, fmt, ap);
    va_end(ap);
    fputc('\n', f);
    fclose(f);
}

int stub_get(const char *key, char *buf, size_t len)
{
    FILE *f = fopen(stub_path("engine-state.txt"), "r");
    char line[8192];
    size_t klen = strlen(key);
    int found = -1;
    if (f == NULL)
        return -1;
    while (fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, key, klen) == 0 && line[klen] == '=') {
            line[strcspn(line, "\n")] = '\0';
            snprintf(buf, len, "%s", line + klen + 1);
            found = 0;
        }
    }
    fclose(f);
    return found;
}

int stub_set(const char *key, const char *value)
{
    char tmp[4096], line[8192];
    size_t klen = strlen(key);
    FILE *in, *out;
    snprintf(tmp, sizeof tmp, "%s.new", stub_path("engine-state.txt"));
    out = fopen(tmp, "w");
    if (out == NULL)
        return -1;
    in = fopen(stub_path("engine-state.txt"), "r");
    if (in != NULL) {
        while (fgets(line, sizeof line, in) != NULL)
            if (!(strncmp(line, key, klen) == 0 && line[klen] == '='))
                fputs(line, out);
        fclose(in);
    }
    fprintf(out, "%s=%s\n", key, value == NULL ? "" : value);
    fclose(out);
    return rename(tmp, stub_path("engine-state.txt"));
}

int stub_list_add(JNIEnv *env, jobject list, const char *value)
{
    jclass cls = (*env)->GetObjectClass(env, list);
    jmethodID add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->CallBooleanMethod(env, list, add, s);
    (*env)->DeleteLocalRef(env, s);
    return 0;
}

char *stub_jstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *copy;
    if (s == NULL)
        return strdup("");
    c = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}
