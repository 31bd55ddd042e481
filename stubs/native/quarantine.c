/*
 * Stand-in for the engine's native library: QuarantineJNI. The engine's mail store is stood in for
 * by files: a quarantined, archived or postponed message is read from
 * $IMSS_HOME/var/mail/{quarantine,archive,postpone}/<message id>.eml. Each request is recorded in
 * engine-requests.log; nothing is sent. Results: 1 success, 0 no such message, -1 copy failed.
 */
#include "stub.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define MAX_MSG (8 * 1024 * 1024)

/* The file of message id in the store kind; NULL when the id could name a path outside it. */
static char *msg_file(const char *kind, const char *id)
{
    const char *home = getenv("IMSS_HOME");
    size_t len;
    char *path;
    if (home == NULL)
        home = "/opt/trend/imss";
    if (id[0] == '\0' || id[0] == '.' || strchr(id, '/') != NULL || strchr(id, '\\') != NULL)
        return NULL;
    len = strlen(home) + strlen(kind) + strlen(id) + 32;
    path = malloc(len);
    snprintf(path, len, "%s/var/mail/%s/%s.eml", home, kind, id);
    return path;
}

/* The whole file, NUL-terminated, or NULL. */
static char *read_msg(const char *path, size_t *size)
{
    FILE *f = fopen(path, "rb");
    char *buf;
    if (f == NULL)
        return NULL;
    buf = malloc(MAX_MSG + 1);
    *size = fread(buf, 1, MAX_MSG, f);
    buf[*size] = '\0';
    fclose(f);
    return buf;
}

/* Creates the folders above the file path, as mkdir -p would. */
static void make_parents(const char *file)
{
    char *dir = strdup(file), *p;
    for (p = dir + 1; *p != '\0'; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(dir, 0755);
            *p = '/';
        }
    }
    free(dir);
}

/* Copies the message to dest (creating its folder); 1, 0 (no message) or -1. */
static int copy_msg(const char *kind, const char *id, const char *dest)
{
    char *src = msg_file(kind, id);
    char *buf;
    size_t size;
    FILE *out;
    int ret;
    if (src == NULL)
        return 0;
    buf = read_msg(src, &size);
    free(src);
    if (buf == NULL)
        return 0;
    make_parents(dest);
    out = fopen(dest, "wb");
    ret = (out != NULL && fwrite(buf, 1, size, out) == size) ? 1 : -1;
    if (out != NULL)
        fclose(out);
    free(buf);
    return ret;
}

/*
 * Attachment names: the value of each filename= (or name=) parameter of the MIME part headers,
 * joined by ";".
 */
static void attachment_names(const char *msg, char *out, size_t len)
{
    const char *p = msg;
    out[0] = '\0';
    while ((p = strstr(p, "filename=")) != NULL) {
        const char *v = p + 9;
        size_t n;
        char end = ';';
        if (*v == '"') {
            v++;
            end = '"';
        }
        n = 0;
        while (v[n] != '\0' && v[n] != end && v[n] != '\r' && v[n] != '\n' && (end == '"' || v[n] != ' '))
            n++;
        if (strlen(out) + n + 2 < len) {
            if (out[0] != '\0')
                strcat(out, ";");
            strncat(out, v, n);
        }
        p = v + n;
    }
}

/* Adds the header, the header and body, and the attachment names to list; 1 or 0. */
static int header_body(JNIEnv *env, const char *kind, const char *id, jobject list)
{
    char *path = msg_file(kind, id);
    char *buf, *cut, names[4096];
    size_t size;
    if (path == NULL)
        return 0;
    buf = read_msg(path, &size);
    free(path);
    if (buf == NULL)
        return 0;
    attachment_names(buf, names, sizeof names);
    cut = strstr(buf, "\r\n\r\n");
    if (cut == NULL)
        cut = strstr(buf, "\n\n");
    {
        /* the header alone: up to the first empty line */
        char save;
        char *end = cut == NULL ? buf + size : cut;
        save = *end;
        *end = '\0';
        stub_list_add(env, list, buf);
        *end = save;
    }
    stub_list_add(env, list, buf);
    stub_list_add(env, list, names);
    free(buf);
    return 1;
}

static jint get_email(JNIEnv *env, const char *kind, jstring url, jstring msgId, jstring path)
{
    char *u = stub_jstr(env, url), *id = stub_jstr(env, msgId), *p = stub_jstr(env, path);
    int ret = copy_msg(kind, id, p);
    stub_record("quarantine getEmail %s %s %s -> %s: %d", u, kind, id, p, ret);
    free(u);
    free(id);
    free(p);
    return ret;
}

static jint get_header(JNIEnv *env, const char *kind, jstring url, jstring msgId, jobject list)
{
    char *u = stub_jstr(env, url), *id = stub_jstr(env, msgId);
    int ret = header_body(env, kind, id, list);
    stub_record("quarantine getMsgHeaderOrBody %s %s %s: %d", u, kind, id, ret);
    free(u);
    free(id);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_QuarantineJNI_getEmail(JNIEnv *env, jclass c,
        jstring url, jstring msgId, jstring path, jboolean isQT)
{
    return get_email(env, isQT ? "quarantine" : "archive", url, msgId, path);
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_QuarantineJNI_getEmail_1P(JNIEnv *env, jclass c,
        jstring url, jstring msgId, jstring path)
{
    return get_email(env, "postpone", url, msgId, path);
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_QuarantineJNI_getMsgHeaderOrBody(JNIEnv *env,
        jclass c, jstring url, jstring msgId, jboolean isQT, jobject list)
{
    return get_header(env, isQT ? "quarantine" : "archive", url, msgId, list);
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_QuarantineJNI_getMsgHeaderOrBody_1P(JNIEnv *env,
        jclass c, jstring url, jstring msgId, jobject list)
{
    return get_header(env, "postpone", url, msgId, list);
}
