/* Stand-in for the engine's native library: LdapJNI. The directory server can't be had here, so
 * every call answers from the directory file $IMSS_HOME/config/ldap-directory.txt (one entry a
 * line: DN|user or group|mail addresses|member DNs|password, lists split by ';'). Its host= lines
 * name the server addresses it serves; any other address answers as a server that is down. The
 * port argument is taken and recorded only.
 * Results follow LDAP: 0 success, 32 no such object, 34 invalid DN, 49 invalid credentials,
 * 5 compare false (not a member), 81 server down, 87 filter error, 206 size limit (the console's
 * own code). */
#include "stub.h"
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LDAP_SUCCESS 0
#define LDAP_COMPARE_FALSE 5
#define LDAP_NO_SUCH_OBJECT 32
#define LDAP_INVALID_DN_SYNTAX 34
#define LDAP_INVALID_CREDENTIALS 49
#define LDAP_FILTER_ERROR 87
#define LDAP_SIZE_LIMIT 206
#define LDAP_UNAVAILABLE 52
#define LDAP_SERVER_DOWN 81

typedef struct {
    char *dn;       /* as written */
    char ndn[1024]; /* lower case, no spaces around ',' and '=' */
    int group;
    char *mails;    /* ';' between */
    char *members;  /* ';' between */
    char *password;
} entry;

typedef struct {
    entry *e;
    int n;
    int sizelimit;
    int served; /* a host= line names the host asked for */
} directory;

static void normalize(const char *in, char *out, size_t len)
{
    size_t o = 0;
    const char *p;
    for (p = in; *p != '\0' && o + 1 < len; p++) {
        if (*p == ' ' && (o == 0 || out[o - 1] == ',' || out[o - 1] == '=' || p[1] == ',' || p[1] == '=' || p[1] == '\0'))
            continue;
        out[o++] = (char) tolower((unsigned char) *p);
    }
    out[o] = '\0';
}

static char *trim(char *s)
{
    char *end;
    while (isspace((unsigned char) *s))
        s++;
    end = s + strlen(s);
    while (end > s && isspace((unsigned char) end[-1]))
        *--end = '\0';
    return s;
}

static char *next_field(char **p)
{
    char *s = *p, *bar;
    if (s == NULL)
        return "";
    bar = strchr(s, '|');
    if (bar != NULL) {
        *bar = '\0';
        *p = bar + 1;
    } else {
        *p = NULL;
    }
    return trim(s);
}

static int eq_ci(const char *item, void *arg);
static int list_any(const char *list, int (*fn)(const char *item, void *arg), void *arg);

/* Reads the directory file as the host asks; returns -1 when it can't be read. */
static int dir_load(directory *d, const char *host)
{
    const char *home = getenv("IMSS_HOME");
    char path[4096], line[8192];
    FILE *f;
    int cap = 0;
    d->e = NULL;
    d->n = 0;
    d->sizelimit = 500;
    d->served = 0;
    snprintf(path, sizeof path, "%s/config/ldap-directory.txt", home == NULL ? "/opt/trend/imss" : home);
    f = fopen(path, "r");
    if (f == NULL)
        return -1;
    while (fgets(line, sizeof line, f) != NULL) {
        char *s = trim(line), *p, *dn, *cls;
        entry *e;
        if (*s == '\0' || *s == '#')
            continue;
        if (strncmp(s, "sizelimit=", 10) == 0) {
            d->sizelimit = atoi(s + 10);
            continue;
        }
        if (strncmp(s, "host=", 5) == 0) {
            d->served |= list_any(s + 5, eq_ci, (void *) host);
            continue;
        }
        if (d->n == cap) {
            cap = cap == 0 ? 32 : cap * 2;
            d->e = realloc(d->e, cap * sizeof(entry));
        }
        p = s = strdup(s);
        e = &d->e[d->n];
        dn = next_field(&p);
        cls = next_field(&p);
        e->dn = dn;
        normalize(dn, e->ndn, sizeof e->ndn);
        e->group = strcasecmp(cls, "group") == 0;
        e->mails = next_field(&p);
        e->members = next_field(&p);
        e->password = next_field(&p);
        if (*dn != '\0')
            d->n++;
        else
            free(s);
    }
    fclose(f);
    return 0;
}

static void dir_free(directory *d)
{
    int i;
    for (i = 0; i < d->n; i++)
        free(d->e[i].dn); /* each line's copy starts with its DN */
    free(d->e);
}

/* Case-insensitive match with '*' standing for any run of characters. */
static int glob_match(const char *pat, const char *s)
{
    if (*pat == '\0')
        return *s == '\0';
    if (*pat == '*')
        return glob_match(pat + 1, s) || (*s != '\0' && glob_match(pat, s + 1));
    return *s != '\0' && tolower((unsigned char) *pat) == tolower((unsigned char) *s) && glob_match(pat + 1, s + 1);
}

/* Calls fn for each item of a ';' list; stops and returns 1 when fn does. */
static int list_any(const char *list, int (*fn)(const char *item, void *arg), void *arg)
{
    char buf[4096], *tok, *save = NULL;
    snprintf(buf, sizeof buf, "%s", list);
    for (tok = strtok_r(buf, ";", &save); tok != NULL; tok = strtok_r(NULL, ";", &save)) {
        tok = trim(tok);
        if (*tok != '\0' && fn(tok, arg))
            return 1;
    }
    return 0;
}

static int eq_ci(const char *item, void *arg)
{
    return strcasecmp(item, (const char *) arg) == 0;
}

static int glob_item(const char *item, void *arg)
{
    return glob_match((const char *) arg, item);
}

static entry *find_dn(directory *d, const char *dn)
{
    char n[1024];
    int i;
    normalize(dn, n, sizeof n);
    for (i = 0; i < d->n; i++)
        if (strcmp(d->e[i].ndn, n) == 0)
            return &d->e[i];
    return NULL;
}

/* The entry named by a DN or by one of its mail addresses. */
static entry *find_account(directory *d, const char *name)
{
    entry *e = find_dn(d, name);
    int i;
    for (i = 0; e == NULL && i < d->n; i++)
        if (list_any(d->e[i].mails, eq_ci, (void *) name))
            e = &d->e[i];
    return e;
}

/* One base DN (normalized): the entry is the base or below it; an empty base holds everything. */
static int under_one(const entry *e, const char *nbase)
{
    size_t lb = strlen(nbase), le = strlen(e->ndn);
    if (lb == 0)
        return 1;
    if (le < lb || strcmp(e->ndn + le - lb, nbase) != 0)
        return 0;
    return le == lb || e->ndn[le - lb - 1] == ',';
}

/* baseDN may list several bases split by '|' (the console's setting). */
static int under_base(const entry *e, const char *baseDN)
{
    char buf[4096], n[1024], *tok, *save = NULL;
    int any = 0;
    snprintf(buf, sizeof buf, "%s", baseDN);
    for (tok = strtok_r(buf, "|", &save); tok != NULL; tok = strtok_r(NULL, "|", &save)) {
        normalize(trim(tok), n, sizeof n);
        any = 1;
        if (under_one(e, n))
            return 1;
    }
    return !any;
}

static int base_exists(directory *d, const char *baseDN)
{
    char n[1024];
    int i;
    normalize(baseDN, n, sizeof n);
    if (n[0] == '\0')
        return 0;
    for (i = 0; i < d->n; i++)
        if (under_one(&d->e[i], n))
            return 1;
    return 0;
}

/* A bind needs an entry named by bindDN with that (non-empty) password. */
static int bind_ok(directory *d, const char *bindDN, const char *passwd)
{
    entry *e = find_account(d, bindDN);
    return e != NULL && e->password[0] != '\0' && strcmp(e->password, passwd) == 0;
}

static char *bytes_str(JNIEnv *env, jbyteArray a)
{
    jsize n;
    char *s;
    if (a == NULL)
        return strdup("");
    n = (*env)->GetArrayLength(env, a);
    s = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) s);
    s[n] = '\0';
    return s;
}

/* The entry's name: the value of its first RDN, e.g. "Alice Smith" for cn=Alice Smith,... */
static void rdn_value(const entry *e, char *out, size_t len)
{
    const char *eq = strchr(e->dn, '=');
    const char *start = eq == NULL ? e->dn : eq + 1;
    size_t n = strcspn(start, ",");
    char *t;
    snprintf(out, len, "%.*s", (int) n, start);
    t = trim(out);
    memmove(out, t, strlen(t) + 1);
}

/* Opens the directory and checks the bind; returns 0 or the LDAP error. */
static int open_bound(directory *d, const char *op, const char *host, int port, const char *bindDN, const char *passwd)
{
    stub_record("ldap %s %s:%d bind=%s", op, host, port, bindDN);
    if (dir_load(d, host) != 0)
        return LDAP_UNAVAILABLE;
    if (!d->served) {
        dir_free(d);
        return LDAP_SERVER_DOWN;
    }
    if (!bind_ok(d, bindDN, passwd)) {
        dir_free(d);
        return LDAP_INVALID_CREDENTIALS;
    }
    return LDAP_SUCCESS;
}

static int do_authenticate(const char *host, int port, const char *user, const char *pwd)
{
    directory d;
    int ret = open_bound(&d, "authenticate", host, port, user, pwd);
    if (ret == LDAP_SUCCESS)
        dir_free(&d);
    return ret;
}

/* Entries under baseDN whose name, DN or a mail address matches the pattern (groups only when
 * isGroup); their DNs go to the list, at most sizelimit of them. */
static int do_search(JNIEnv *env, const char *op, const char *host, int port, const char *bindDN, const char *passwd,
                     const char *baseDN, const char *pattern, int isGroup, int browse, jobject list)
{
    directory d;
    int i, found = 0, ret = open_bound(&d, op, host, port, bindDN, passwd);
    if (ret != LDAP_SUCCESS)
        return ret;
    for (i = 0; i < d.n; i++) {
        entry *e = &d.e[i];
        char name[1024];
        if (isGroup && !e->group)
            continue;
        if (!under_base(e, baseDN))
            continue;
        rdn_value(e, name, sizeof name);
        if (!browse && !glob_match(pattern, name) && !glob_match(pattern, e->dn)
            && !list_any(e->mails, glob_item, (void *) pattern))
            continue;
        if (found == d.sizelimit) {
            ret = LDAP_SIZE_LIMIT;
            break;
        }
        stub_list_add(env, list, e->dn);
        found++;
    }
    dir_free(&d);
    return ret;
}

typedef struct {
    directory *d;
    const char *who;
    int depth;
} member_arg;

static int contains(directory *d, entry *group, const char *who, int depth);

static int member_contains(const char *memberDN, void *arg)
{
    member_arg *m = (member_arg *) arg;
    entry *e = find_dn(m->d, memberDN);
    char n[1024], nm[1024];
    if (e == NULL) {
        normalize(m->who, n, sizeof n);
        normalize(memberDN, nm, sizeof nm);
        return strcmp(n, nm) == 0;
    }
    return contains(m->d, e, m->who, m->depth + 1);
}

/* who (a DN or a mail address) is the entry itself or, through members, inside it. */
static int contains(directory *d, entry *group, const char *who, int depth)
{
    char n[1024];
    member_arg m;
    normalize(who, n, sizeof n);
    if (strcmp(group->ndn, n) == 0 || list_any(group->mails, eq_ci, (void *) who))
        return 1;
    if (depth > 16)
        return 0;
    m.d = d;
    m.who = who;
    m.depth = depth;
    return list_any(group->members, member_contains, &m);
}

typedef struct {
    JNIEnv *env;
    jobject list;
    int proxy;
    int first;
} add_arg;

static int add_value(const char *v, void *arg)
{
    add_arg *a = (add_arg *) arg;
    char buf[1100];
    if (a->proxy) {
        snprintf(buf, sizeof buf, "%s:%s", a->first ? "SMTP" : "smtp", v);
        stub_list_add(a->env, a->list, buf);
    } else if (a->first) {
        stub_list_add(a->env, a->list, v);
    }
    a->first = 0;
    return 0;
}

/* The values of one attribute of an entry: mail (the first address), proxyAddresses (every
 * address, the first as SMTP:), cn, distinguishedName, objectClass, member. */
static int attr_values(JNIEnv *env, entry *e, const char *attr, jobject list, const char *pattern)
{
    char name[1024];
    const char *one = NULL;
    add_arg a;
    a.env = env;
    a.list = list;
    a.first = 1;
    if (strcasecmp(attr, "mail") == 0 || strcasecmp(attr, "proxyAddresses") == 0) {
        char buf[4096];
        a.proxy = strcasecmp(attr, "proxyAddresses") == 0;
        if (pattern != NULL) {
            /* test only: does a value match? */
            const char *semi;
            if (!a.proxy) {
                snprintf(buf, sizeof buf, "%s", e->mails);
                semi = strchr(buf, ';');
                if (semi != NULL)
                    buf[semi - buf] = '\0';
                return buf[0] != '\0' && glob_match(pattern, trim(buf));
            }
            return list_any(e->mails, glob_item, (void *) pattern)
                || (strncasecmp(pattern, "smtp:", 5) == 0 && list_any(e->mails, glob_item, (void *) (pattern + 5)));
        }
        list_any(e->mails, add_value, &a);
        return 1;
    }
    if (strcasecmp(attr, "cn") == 0) {
        rdn_value(e, name, sizeof name);
        one = name;
    } else if (strcasecmp(attr, "distinguishedName") == 0 || strcasecmp(attr, "dn") == 0) {
        one = e->dn;
    } else if (strcasecmp(attr, "objectClass") == 0) {
        one = e->group ? "group" : "user";
    } else if (strcasecmp(attr, "member") == 0) {
        if (pattern != NULL)
            return list_any(e->members, glob_item, (void *) pattern);
        a.proxy = 0;
        {
            char buf[4096], *tok, *save = NULL;
            snprintf(buf, sizeof buf, "%s", e->members);
            for (tok = strtok_r(buf, ";", &save); tok != NULL; tok = strtok_r(NULL, ";", &save))
                if (*trim(tok) != '\0')
                    stub_list_add(env, list, trim(tok));
        }
        return 1;
    } else {
        return 0;
    }
    if (pattern != NULL)
        return glob_match(pattern, one);
    stub_list_add(env, list, one);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_LdapJNI_authenticate(JNIEnv *env, jclass c,
        jint isSSL, jint portnum, jstring host, jint version, jstring username, jstring pwd)
{
    char *h = stub_jstr(env, host), *u = stub_jstr(env, username), *p = stub_jstr(env, pwd);
    int ret = do_authenticate(h, version, u, p);
    free(h);
    free(u);
    free(p);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_LdapJNI_authenticateUTF8(JNIEnv *env, jclass c,
        jint isSSL, jint portnum, jstring host, jint version, jbyteArray username, jbyteArray pwd)
{
    char *h = stub_jstr(env, host), *u = bytes_str(env, username), *p = bytes_str(env, pwd);
    int ret = do_authenticate(h, version, u, p);
    free(h);
    free(u);
    free(p);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_LdapJNI_checkBaseDN(JNIEnv *env, jclass c,
        jint isSSL, jint portnum, jstring host, jint version, jstring username, jstring pwd, jstring baseDN)
{
    char *h = stub_jstr(env, host), *u = stub_jstr(env, username), *p = stub_jstr(env, pwd), *b = stub_jstr(env, baseDN);
    directory d;
    int ret = open_bound(&d, "checkBaseDN", h, version, u, p);
    if (ret == LDAP_SUCCESS) {
        if (*trim(b) == '\0')
            ret = LDAP_INVALID_DN_SYNTAX;
        else if (!base_exists(&d, b))
            ret = LDAP_NO_SUCH_OBJECT;
        dir_free(&d);
    }
    free(h);
    free(u);
    free(p);
    free(b);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_LdapJNI_isAccountExist(JNIEnv *env, jclass c,
        jint isSSL, jint portnum, jstring host, jint version, jstring bindDN, jstring passwd, jstring baseDN, jstring userDN)
{
    char *h = stub_jstr(env, host), *u = stub_jstr(env, bindDN), *p = stub_jstr(env, passwd);
    char *b = stub_jstr(env, baseDN), *who = stub_jstr(env, userDN);
    directory d;
    int ret = open_bound(&d, "isAccountExist", h, version, u, p);
    if (ret == LDAP_SUCCESS) {
        entry *e = find_account(&d, who);
        if (e == NULL || !under_base(e, b))
            ret = LDAP_NO_SUCH_OBJECT;
        dir_free(&d);
    }
    free(h);
    free(u);
    free(p);
    free(b);
    free(who);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_LdapJNI_searchLDAPUTF8__IILjava_lang_String_2ILjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2_3BZLjava_util_ArrayList_2(
        JNIEnv *env, jclass c, jint isSSL, jint portnum, jstring host, jint version, jstring bindDN, jstring passwd,
        jstring baseDN, jbyteArray pattern, jboolean isGroup, jobject list)
{
    char *h = stub_jstr(env, host), *u = stub_jstr(env, bindDN), *p = stub_jstr(env, passwd);
    char *b = stub_jstr(env, baseDN), *pat = bytes_str(env, pattern);
    int ret = do_search(env, "search", h, version, u, p, b, trim(pat), isGroup, 0, list);
    free(h);
    free(u);
    free(p);
    free(b);
    free(pat);
    return ret;
}

static char *call_str(JNIEnv *env, jobject o, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;");
    return stub_jstr(env, (jstring) (*env)->CallObjectMethod(env, o, m));
}

static int call_int(JNIEnv *env, jobject o, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()I");
    return (*env)->CallIntMethod(env, o, m);
}

/* The same search, the server settings taken from an LDAPAccess. */
JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_LdapJNI_searchLDAPUTF8__Lcom_pelsavio_imss_ui_modelobjects_system_LDAPAccess_2_3BZLjava_util_ArrayList_2(
        JNIEnv *env, jclass c, jobject access, jbyteArray pattern, jboolean isGroup, jobject list)
{
    char *h, *u, *p, *b, *pat;
    int port, ret;
    if (access == NULL)
        return LDAP_UNAVAILABLE;
    h = call_str(env, access, "getHost");
    u = call_str(env, access, "getUsername");
    p = call_str(env, access, "getPassword");
    b = call_str(env, access, "getBaseDN");
    port = call_int(env, access, "getPort");
    pat = bytes_str(env, pattern);
    ret = do_search(env, "search", h, port, u, p, b, trim(pat), isGroup, 0, list);
    free(h);
    free(u);
    free(p);
    free(b);
    free(pat);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_LdapJNI_browseLDAP(JNIEnv *env, jclass c,
        jint isSSL, jint portnum, jstring host, jint version, jstring bindDN, jstring passwd, jstring baseDN,
        jboolean isGroup, jobject list)
{
    char *h = stub_jstr(env, host), *u = stub_jstr(env, bindDN), *p = stub_jstr(env, passwd), *b = stub_jstr(env, baseDN);
    int ret = do_search(env, "browse", h, version, u, p, b, "*", isGroup, 1, list);
    free(h);
    free(u);
    free(p);
    free(b);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_LdapJNI_isLDAPGroupContainAnotherUTF8(JNIEnv *env, jclass c,
        jint isSSL, jint portnum, jstring host, jint version, jstring bindDN, jstring passwd, jstring parentDN,
        jbyteArray member, jbyteArray group)
{
    char *h = stub_jstr(env, host), *u = stub_jstr(env, bindDN), *p = stub_jstr(env, passwd);
    char *b = stub_jstr(env, parentDN), *who = bytes_str(env, member), *grp = bytes_str(env, group);
    directory d;
    int ret = open_bound(&d, "isGroupContain", h, version, u, p);
    if (ret == LDAP_SUCCESS) {
        entry *g = find_account(&d, trim(grp));
        if (g == NULL || !under_base(g, b))
            ret = LDAP_NO_SUCH_OBJECT;
        else if (!contains(&d, g, trim(who), 0))
            ret = LDAP_COMPARE_FALSE;
        dir_free(&d);
    }
    free(h);
    free(u);
    free(p);
    free(b);
    free(who);
    free(grp);
    return ret;
}

/* A raw filter "(attr=pattern)" under baseDN; the values of the asked attribute of each entry that
 * matches go to the list. */
JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_jni_LdapJNI_directSearchLDAPUTF8(JNIEnv *env, jclass c,
        jint isSSL, jint portnum, jstring host, jint version, jstring bindDN, jstring passwd, jstring baseDN,
        jbyteArray filter, jbyteArray attr, jobject list)
{
    char *h = stub_jstr(env, host), *u = stub_jstr(env, bindDN), *p = stub_jstr(env, passwd), *b = stub_jstr(env, baseDN);
    char *f = bytes_str(env, filter), *a = bytes_str(env, attr), *fattr, *fpat, *eq;
    directory d;
    int i, found = 0, ret;
    size_t fl;
    fattr = trim(f);
    fl = strlen(fattr);
    if (fl < 4 || fattr[0] != '(' || fattr[fl - 1] != ')' || (eq = strchr(fattr, '=')) == NULL) {
        ret = LDAP_FILTER_ERROR;
        goto out;
    }
    fattr[fl - 1] = '\0';
    *eq = '\0';
    fpat = trim(eq + 1);
    fattr = trim(fattr + 1);
    ret = open_bound(&d, "directSearch", h, version, u, p);
    if (ret != LDAP_SUCCESS)
        goto out;
    for (i = 0; i < d.n; i++) {
        entry *e = &d.e[i];
        if (!under_base(e, b) || !attr_values(env, e, fattr, NULL, fpat))
            continue;
        if (found == d.sizelimit) {
            ret = LDAP_SIZE_LIMIT;
            break;
        }
        attr_values(env, e, trim(a), list, NULL);
        found++;
    }
    dir_free(&d);
out:
    free(h);
    free(u);
    free(p);
    free(b);
    free(f);
    free(a);
    return ret;
}
