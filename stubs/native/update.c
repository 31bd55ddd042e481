/* Stand-in for the engine's native library: UpdateJNI (password encryption). The engine's cipher
 * can't be had here; the stand-in uses a reversible encoding instead: each byte of the UTF-8
 * string is XORed with a repeating key and written as two hex digits, so
 * getDecryptStr(getEncryptStr(x)) == x. Not a real cipher. */
#include "stub.h"
#include <stdlib.h>
#include <string.h>

static const char KEY[] = "pelsavio-imss";

static int hexval(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_UpdateJNI_getEncryptStr(JNIEnv *env, jclass c, jstring plain, jobject list)
{
    char *in;
    char *out;
    size_t i, n, klen = strlen(KEY);
    static const char hex[] = "0123456789abcdef";
    if (plain == NULL || list == NULL)
        return -1;
    in = stub_jstr(env, plain);
    n = strlen(in);
    out = malloc(2 * n + 1);
    if (out == NULL) {
        free(in);
        return -1;
    }
    for (i = 0; i < n; i++) {
        unsigned char b = (unsigned char) in[i] ^ (unsigned char) KEY[i % klen];
        out[2 * i] = hex[b >> 4];
        out[2 * i + 1] = hex[b & 15];
    }
    out[2 * n] = '\0';
    stub_list_add(env, list, out);
    free(in);
    free(out);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_UpdateJNI_getDecryptStr(JNIEnv *env, jclass c, jstring encrypted, jobject list)
{
    char *in;
    char *out;
    size_t i, n, klen = strlen(KEY);
    if (encrypted == NULL || list == NULL)
        return -1;
    in = stub_jstr(env, encrypted);
    n = strlen(in);
    if (n % 2 != 0) {
        free(in);
        return -1;
    }
    out = malloc(n / 2 + 1);
    if (out == NULL) {
        free(in);
        return -1;
    }
    for (i = 0; i < n / 2; i++) {
        int hi = hexval(in[2 * i]), lo = hexval(in[2 * i + 1]);
        unsigned char b;
        if (hi < 0 || lo < 0) {
            free(in);
            free(out);
            return -1;
        }
        b = (unsigned char) ((hi << 4) | lo) ^ (unsigned char) KEY[i % klen];
        if (b == 0) {
            free(in);
            free(out);
            return -1;
        }
        out[i] = (char) b;
    }
    out[n / 2] = '\0';
    stub_list_add(env, list, out);
    free(in);
    free(out);
    return 0;
}
