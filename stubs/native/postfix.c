/* Stand-in for the engine's native library: PostfixJNI (the MTA's TLS files). checkPEMFormat
 * really reads the PEM structure of the given file (or, when no such file exists, of the given
 * text): every "-----BEGIN X-----" block must end with a matching "-----END X-----", its body must
 * be valid base64 (RFC 7468; RFC 1421 "Name: value" headers allowed before a blank line) and decode
 * to one whole DER SEQUENCE (ciphertext of a "Proc-Type: 4,ENCRYPTED" key: base64 only); at least one block must be of the kind asked for (a private key when
 * isKey, else a certificate). Answers 0 when valid, 105 when not. */
#include "stub.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PEM_OK 0
#define PEM_INVALID 105
#define PEM_MAX (1024 * 1024)

/* The file's content, or a copy of arg itself when it names no readable file. */
static char *pem_text(const char *arg)
{
    FILE *f = fopen(arg, "rb");
    char *buf;
    size_t n;
    if (f == NULL)
        return strdup(arg);
    buf = malloc(PEM_MAX + 1);
    if (buf == NULL) {
        fclose(f);
        return NULL;
    }
    n = fread(buf, 1, PEM_MAX, f);
    fclose(f);
    buf[n] = '\0';
    return buf;
}

static int b64_value(int c)
{
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+') return 62;
    if (c == '/') return 63;
    return -1;
}

/* Decodes base64 text (whitespace ignored) into out; the decoded length, or -1 when not valid. */
static long b64_decode(const char *s, size_t len, unsigned char *out)
{
    unsigned int acc = 0;
    int bits = 0, pad = 0;
    long n = 0, chars = 0;
    size_t i;
    for (i = 0; i < len; i++) {
        int c = (unsigned char) s[i], v;
        if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
            continue;
        chars++;
        if (c == '=') {
            pad++;
            continue;
        }
        if (pad > 0 || (v = b64_value(c)) < 0)
            return -1;          /* data after padding, or not a base64 character */
        acc = (acc << 6) | (unsigned int) v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[n++] = (unsigned char) ((acc >> bits) & 0xff);
        }
    }
    if (chars == 0 || chars % 4 != 0 || pad > 2)
        return -1;
    return n;
}

/* One whole DER SEQUENCE: tag 0x30 and a length that covers exactly the rest. */
static int der_sequence(const unsigned char *d, long n)
{
    long len = 0, hdr = 2;
    if (n < 2 || d[0] != 0x30)
        return 0;
    if (d[1] < 0x80) {
        len = d[1];
    } else {
        int k = d[1] & 0x7f, i;
        if (k == 0 || k > 4 || n < 2 + k)
            return 0;
        for (i = 0; i < k; i++)
            len = (len << 8) | d[2 + i];
        hdr += k;
    }
    return hdr + len == n;
}

static int label_is_key(const char *label)
{
    size_t l = strlen(label), k = strlen("PRIVATE KEY");
    return l >= k && strcmp(label + l - k, "PRIVATE KEY") == 0;
}

static int label_is_cert(const char *label)
{
    return strcmp(label, "CERTIFICATE") == 0 || strcmp(label, "X509 CERTIFICATE") == 0
        || strcmp(label, "TRUSTED CERTIFICATE") == 0;
}

/* PEM_OK when text holds only well-formed blocks and one of the wanted kind. */
static int pem_check(const char *text, int isKey)
{
    const char *p = text;
    int wanted = 0;
    while ((p = strstr(p, "-----BEGIN ")) != NULL) {
        char label[128], endmark[160];
        const char *lend = strstr(p + 11, "-----"), *body, *end;
        size_t llen;
        int encrypted = 0;
        unsigned char *der;
        long n;
        if (lend == NULL || (llen = (size_t) (lend - (p + 11))) == 0 || llen >= sizeof label
                || memchr(p + 11, '\n', llen) != NULL)
            return PEM_INVALID;
        memcpy(label, p + 11, llen);
        label[llen] = '\0';
        body = lend + 5;
        while (*body == '\r' || *body == ' ' || *body == '\t')
            body++;
        if (*body != '\n')
            return PEM_INVALID;             /* the BEGIN line must end there */
        body++;
        snprintf(endmark, sizeof endmark, "-----END %s-----", label);
        end = strstr(body, endmark);
        if (end == NULL)
            return PEM_INVALID;
        {
            /* RFC 1421 headers ("Proc-Type: ...", "DEK-Info: ...") end at a blank line */
            const char *nl = memchr(body, '\n', (size_t) (end - body));
            const char *colon = memchr(body, ':', (size_t) (end - body));
            if (colon != NULL && nl != NULL && colon < nl) {
                const char *blank = strstr(body, "\n\n"), *blank2 = strstr(body, "\n\r\n");
                if (blank2 != NULL && (blank == NULL || blank2 < blank))
                    blank = blank2 + 1;
                if (blank == NULL || blank > end)
                    return PEM_INVALID;
                encrypted = strstr(body, "Proc-Type: 4,ENCRYPTED") != NULL && strstr(body, "Proc-Type: 4,ENCRYPTED") < blank;
                body = blank + 2;
            }
        }
        der = malloc((size_t) (end - body) + 4);
        if (der == NULL)
            return PEM_INVALID;
        n = b64_decode(body, (size_t) (end - body), der);
        if (n < 0 || (!encrypted && !der_sequence(der, n))) {
            free(der);
            return PEM_INVALID;
        }
        free(der);
        if (isKey ? label_is_key(label) : label_is_cert(label))
            wanted = 1;
        p = end + strlen(endmark);
    }
    return wanted ? PEM_OK : PEM_INVALID;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_PostfixJNI_checkPEMFormat(JNIEnv *env, jclass c, jstring pathname, jboolean isKey)
{
    char *arg = stub_jstr(env, pathname), *text = pem_text(arg);
    int ret = text == NULL ? PEM_INVALID : pem_check(text, isKey == JNI_TRUE);
    stub_record("checkPEMFormat %s key=%d -> %d", arg, isKey == JNI_TRUE, ret);
    free(text);
    free(arg);
    return ret;
}
