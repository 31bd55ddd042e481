/* Stand-in for the engine's native library: the end-user quarantine engine (EndUserBE, EuqBE,
 * JniInitBE).
 * - End users and distribution lists come from $IMSS_HOME/config/euq_users.txt, one entry a line:
 *   kind:name:password:groups:mail addresses:table id   (kind "user" or "group", lists comma-separated);
 *   the user ID is the entry's position in the file (1, 2, ...).
 * - The EUQ settings come from $IMSS_HOME/config/imss.ini, section [EUQ]: enable_sso and
 *   enable_sso_ntlm (only "no" or "0" turn them off, as in EUQLdapDAO), domain_controller,
 *   ldap_usr_dn, ldap_usr_pwd.
 * - Distribution-list entry keys (authentication codes, log-ins, heartbeats) are kept in
 *   $IMSS_HOME/var/euq-dl-entry-keys.txt.
 * - Mail is recorded in $IMSS_HOME/var/euq-mail.log, not sent. */
#include "stub.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>
#include <time.h>

#define EU_OK 0
#define EU_FAIL (-1)

struct eu_entry {
    int id;
    char kind[16];
    char name[256];
    char password[256];
    char groups[1024];
    char mails[2048];
    int table;
};

static const char *eu_config_path(const char *name)
{
    static char path[4096];
    const char *home = getenv("IMSS_HOME");
    snprintf(path, sizeof path, "%s/config/%s", home == NULL ? "/opt/trend/imss" : home, name);
    return path;
}

static char *eu_trim(char *s)
{
    char *e;
    while (isspace((unsigned char)*s))
        s++;
    e = s + strlen(s);
    while (e > s && isspace((unsigned char)e[-1]))
        *--e = '\0';
    return s;
}

/* Is word one of the comma-separated items of list (without regard to case)? */
static int eu_in_list(const char *list, const char *word)
{
    char buf[2048], *p = buf, *item;
    snprintf(buf, sizeof buf, "%s", list);
    while ((item = strsep(&p, ",")) != NULL)
        if (*word != '\0' && strcasecmp(eu_trim(item), word) == 0)
            return 1;
    return 0;
}

typedef int (*eu_match)(const struct eu_entry *e, const char *arg);

/* Finds the first entry of the user file for which match(e, arg) holds; 0 when found. */
static int eu_find(eu_match match, const char *arg, struct eu_entry *out)
{
    FILE *f = fopen(eu_config_path("euq_users.txt"), "r");
    char line[4096];
    int id = 0;
    if (f == NULL)
        return -1;
    while (fgets(line, sizeof line, f) != NULL) {
        char *p = eu_trim(line), *field[6];
        int n;
        if (*p == '\0' || *p == '#')
            continue;
        for (n = 0; n < 6 && p != NULL; n++)
            field[n] = eu_trim(strsep(&p, ":"));
        if (n < 5)
            continue;
        id++;
        memset(out, 0, sizeof *out);
        out->id = id;
        snprintf(out->kind, sizeof out->kind, "%s", field[0]);
        snprintf(out->name, sizeof out->name, "%s", field[1]);
        snprintf(out->password, sizeof out->password, "%s", field[2]);
        snprintf(out->groups, sizeof out->groups, "%s", field[3]);
        snprintf(out->mails, sizeof out->mails, "%s", field[4]);
        out->table = n > 5 ? atoi(field[5]) : 1;
        if (match(out, arg)) {
            fclose(f);
            return 0;
        }
    }
    fclose(f);
    return -1;
}

static int eu_is_user(const struct eu_entry *e)
{
    return strcmp(e->kind, "user") == 0;
}

/* A user by name or by one of its mail addresses. */
static int eu_match_user(const struct eu_entry *e, const char *id)
{
    return eu_is_user(e) && (strcasecmp(e->name, id) == 0 || eu_in_list(e->mails, id));
}

static int eu_match_user_name(const struct eu_entry *e, const char *name)
{
    return eu_is_user(e) && strcasecmp(e->name, name) == 0;
}

static int eu_match_mail(const struct eu_entry *e, const char *mail)
{
    return eu_in_list(e->mails, mail);
}

static int eu_match_any(const struct eu_entry *e, const char *id)
{
    return strcasecmp(e->name, id) == 0 || eu_in_list(e->mails, id);
}

static void eu_call_int(JNIEnv *env, jobject o, const char *method, int v)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), method, "(I)V");
    (*env)->CallVoidMethod(env, o, m, v);
}

static void eu_call_str(JNIEnv *env, jobject o, const char *method, const char *v)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), method, "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, v);
    (*env)->CallVoidMethod(env, o, m, s);
    (*env)->DeleteLocalRef(env, s);
}

/* Copies an entry into an EndUser. */
static void eu_fill(JNIEnv *env, jobject eu, const struct eu_entry *e)
{
    jmethodID getEmails = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, eu), "getEmails", "()Ljava/util/ArrayList;");
    jobject emails = (*env)->CallObjectMethod(env, eu, getEmails);
    char buf[2048], *p = buf, *item;
    eu_call_int(env, eu, "setUserID", e->id);
    eu_call_int(env, eu, "setTableID", e->table);
    eu_call_str(env, eu, "setUserName", e->name);
    eu_call_str(env, eu, "setDisplayName", e->name);
    snprintf(buf, sizeof buf, "%s", e->mails);
    while (emails != NULL && (item = strsep(&p, ",")) != NULL)
        if (*eu_trim(item) != '\0')
            stub_list_add(env, emails, eu_trim(item));
}

static jint eu_login(JNIEnv *env, const char *name, const char *password, jobject eu)
{
    struct eu_entry e;
    if (eu_find(eu_match_user, name, &e) != 0 || strcmp(e.password, password) != 0) {
        stub_record("EndUserBE.login %s refused", name);
        return EU_FAIL;
    }
    eu_fill(env, eu, &e);
    stub_record("EndUserBE.login %s", e.name);
    return EU_OK;
}

static char *eu_bytes(JNIEnv *env, jbyteArray a)
{
    jsize n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
    char *s = calloc(1, n + 1);
    if (n > 0)
        (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)s);
    return s;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_JniCommon_JniInitBE_initEuqWrap(JNIEnv *env, jclass c)
{
    stub_record("JniInitBE.initEuqWrap");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_enduser_EndUserBE_login(JNIEnv *env, jclass c, jstring jname, jstring jpwd, jobject eu)
{
    char *name = stub_jstr(env, jname), *pwd = stub_jstr(env, jpwd);
    jint rc = eu_login(env, eu_trim(name), pwd, eu);
    free(name);
    free(pwd);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_enduser_EndUserBE_loginUTF8(JNIEnv *env, jclass c, jbyteArray jname, jbyteArray jpwd, jobject eu)
{
    char *name = eu_bytes(env, jname), *pwd = eu_bytes(env, jpwd);
    jint rc = eu_login(env, eu_trim(name), pwd, eu);
    free(name);
    free(pwd);
    return rc;
}

/* The user an NTLM sign-on names ("DOMAIN\name" or "name"). */
JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_enduser_EndUserBE_getUserByNTLM(JNIEnv *env, jclass c, jstring jname, jobject eu)
{
    char *name = stub_jstr(env, jname), *bare = strrchr(name, '\\');
    struct eu_entry e;
    jint rc = EU_FAIL;
    if (eu_find(eu_match_user_name, bare != NULL ? bare + 1 : name, &e) == 0) {
        eu_fill(env, eu, &e);
        rc = EU_OK;
    }
    stub_record("EndUserBE.getUserByNTLM %s -> %d", name, rc);
    free(name);
    return rc;
}

/* Adds to list: "TRUE"/"FALSE" for (0) the address is known, (1) it is a group, (2) the user is a
 * member of it. */
JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_enduser_EndUserBE_checkUserValidity(JNIEnv *env, jclass c, jstring juser, jstring jaddr, jobject list)
{
    char *user = stub_jstr(env, juser), *addr = stub_jstr(env, jaddr);
    struct eu_entry u, e;
    int known, group, member;
    if (eu_find(eu_match_user_name, user, &u) != 0) {
        free(user);
        free(addr);
        return EU_FAIL;
    }
    known = eu_find(eu_match_any, eu_trim(addr), &e) == 0;
    group = known && strcmp(e.kind, "group") == 0;
    member = group && eu_in_list(u.groups, e.name);
    stub_list_add(env, list, known ? "TRUE" : "FALSE");
    stub_list_add(env, list, group ? "TRUE" : "FALSE");
    stub_list_add(env, list, member ? "TRUE" : "FALSE");
    free(user);
    free(addr);
    return EU_OK;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_enduser_EndUserBE_getEntityInfoByEmail(JNIEnv *env, jclass c, jstring jmail, jobject eu)
{
    char *mail = stub_jstr(env, jmail);
    struct eu_entry e;
    jint rc = EU_FAIL;
    if (eu_find(eu_match_mail, eu_trim(mail), &e) == 0) {
        eu_fill(env, eu, &e);
        rc = EU_OK;
    }
    free(mail);
    return rc;
}

/* ---- EUQ settings (imss.ini) ---- */

static int eu_ini_get(const char *section, const char *key, char *buf, size_t len)
{
    FILE *f = fopen(eu_config_path("imss.ini"), "r");
    char line[2048];
    int in = 0, found = -1;
    if (f == NULL)
        return -2;
    while (fgets(line, sizeof line, f) != NULL) {
        char *p = eu_trim(line), *eq;
        size_t n = strlen(p);
        if (*p == '\0' || *p == ';' || *p == '#')
            continue;
        if (*p == '[' && p[n - 1] == ']') {
            p[n - 1] = '\0';
            in = strcasecmp(eu_trim(p + 1), section) == 0;
            continue;
        }
        eq = strchr(p, '=');
        if (in && eq != NULL) {
            *eq = '\0';
            if (strcmp(eu_trim(p), key) == 0) {
                snprintf(buf, len, "%s", eu_trim(eq + 1));
                found = 0;
            }
        }
    }
    fclose(f);
    return found;
}

static int eu_ini_flag(const char *key)
{
    char v[64];
    if (eu_ini_get("EUQ", key, v, sizeof v) != 0)
        return 1;
    return !(strcasecmp(v, "no") == 0 || strcmp(v, "0") == 0);
}

static void eu_set_str_field(JNIEnv *env, jobject o, const char *field, const char *v)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "Ljava/lang/String;");
    jstring s = (*env)->NewStringUTF(env, v);
    (*env)->SetObjectField(env, o, f, s);
    (*env)->DeleteLocalRef(env, s);
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_quarantines_EuqBE_getEuqSettings(JNIEnv *env, jclass c, jobject setting)
{
    char v[1024];
    jclass cls = (*env)->GetObjectClass(env, setting);
    if (eu_ini_get("EUQ", "enable_sso", v, sizeof v) == -2)
        return EU_FAIL;
    (*env)->SetBooleanField(env, setting, (*env)->GetFieldID(env, cls, "enableNTLMSSO", "Z"),
                            eu_ini_flag("enable_sso") && eu_ini_flag("enable_sso_ntlm"));
    eu_set_str_field(env, setting, "domainController", eu_ini_get("EUQ", "domain_controller", v, sizeof v) == 0 ? v : "");
    eu_set_str_field(env, setting, "ldapUsrDN", eu_ini_get("EUQ", "ldap_usr_dn", v, sizeof v) == 0 ? v : "");
    eu_set_str_field(env, setting, "ldapUsrPwd", eu_ini_get("EUQ", "ldap_usr_pwd", v, sizeof v) == 0 ? v : "");
    return EU_OK;
}

/* ---- distribution-list entry keys ---- */

#define DL_MAX 1024

struct dl_key {
    int table;
    char dl[256];
    char submitter[256];
    char code[64];
    long submit, expire, heartbeat;
    int logined, maintaining;
};

static struct dl_key dl_keys[DL_MAX];

static int dl_load(void)
{
    FILE *f = fopen(stub_path("euq-dl-entry-keys.txt"), "r");
    char line[1024];
    int n = 0;
    if (f == NULL)
        return 0;
    while (n < DL_MAX && fgets(line, sizeof line, f) != NULL) {
        struct dl_key *k = &dl_keys[n];
        char *p = line, *field[9];
        int i;
        line[strcspn(line, "\n")] = '\0';
        for (i = 0; i < 9 && p != NULL; i++)
            field[i] = strsep(&p, "\t");
        if (i < 9)
            continue;
        k->table = atoi(field[0]);
        snprintf(k->dl, sizeof k->dl, "%s", field[1]);
        snprintf(k->submitter, sizeof k->submitter, "%s", field[2]);
        snprintf(k->code, sizeof k->code, "%s", field[3]);
        k->submit = atol(field[4]);
        k->expire = atol(field[5]);
        k->logined = atoi(field[6]);
        k->maintaining = atoi(field[7]);
        k->heartbeat = atol(field[8]);
        n++;
    }
    fclose(f);
    return n;
}

static int dl_save(int n)
{
    char tmp[4096];
    FILE *f;
    int i;
    snprintf(tmp, sizeof tmp, "%s.new", stub_path("euq-dl-entry-keys.txt"));
    if ((f = fopen(tmp, "w")) == NULL)
        return -1;
    for (i = 0; i < n; i++) {
        struct dl_key *k = &dl_keys[i];
        if (k->table < 0)
            continue; /* deleted */
        fprintf(f, "%d\t%s\t%s\t%s\t%ld\t%ld\t%d\t%d\t%ld\n", k->table, k->dl, k->submitter, k->code,
                k->submit, k->expire, k->logined, k->maintaining, k->heartbeat);
    }
    fclose(f);
    return rename(tmp, stub_path("euq-dl-entry-keys.txt"));
}

/* Index of the entry of (table, dl, submitter, code), or -1. */
static int dl_find(int n, int table, const char *dl, const char *submitter, const char *code)
{
    int i;
    for (i = 0; i < n; i++)
        if (dl_keys[i].table == table && strcmp(dl_keys[i].dl, dl) == 0
            && strcmp(dl_keys[i].submitter, submitter) == 0 && strcmp(dl_keys[i].code, code) == 0)
            return i;
    return -1;
}

/* Copies entry i (or an empty entry when i < 0) into an EuqDlEntryKeys; times in milliseconds. */
static void dl_fill(JNIEnv *env, jobject keys, int i)
{
    jclass cls = (*env)->GetObjectClass(env, keys);
    struct dl_key empty, *k = i < 0 ? &empty : &dl_keys[i];
    if (i < 0)
        memset(&empty, 0, sizeof empty);
    eu_set_str_field(env, keys, "distributionList", k->dl);
    eu_set_str_field(env, keys, "submitter", k->submitter);
    eu_set_str_field(env, keys, "authenticationCode", k->code);
    (*env)->SetBooleanField(env, keys, (*env)->GetFieldID(env, cls, "logined", "Z"), k->logined ? JNI_TRUE : JNI_FALSE);
    (*env)->SetLongField(env, keys, (*env)->GetFieldID(env, cls, "expiredTime", "J"), (jlong)k->expire * 1000);
    (*env)->SetLongField(env, keys, (*env)->GetFieldID(env, cls, "heartbeatTime", "J"), (jlong)k->heartbeat * 1000);
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_quarantines_EuqBE_insertDlEntryKeys(JNIEnv *env, jclass c,
        jint table, jstring jdl, jstring jsub, jstring jcode, jlong submit, jlong expire)
{
    char *dl = stub_jstr(env, jdl), *sub = stub_jstr(env, jsub), *code = stub_jstr(env, jcode);
    int n = dl_load();
    jint rc = EU_FAIL;
    if (*dl != '\0' && *sub != '\0' && *code != '\0' && n < DL_MAX && dl_find(n, table, dl, sub, code) < 0) {
        struct dl_key *k = &dl_keys[n];
        memset(k, 0, sizeof *k);
        k->table = table;
        snprintf(k->dl, sizeof k->dl, "%s", dl);
        snprintf(k->submitter, sizeof k->submitter, "%s", sub);
        snprintf(k->code, sizeof k->code, "%s", code);
        k->submit = (long)submit;
        k->expire = (long)expire;
        rc = dl_save(n + 1) == 0 ? EU_OK : EU_FAIL;
    }
    stub_record("EuqBE.insertDlEntryKeys %d %s %s -> %d", table, dl, sub, rc);
    free(dl);
    free(sub);
    free(code);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_quarantines_EuqBE_getDlEntryKeysForLogin1(JNIEnv *env, jclass c,
        jint table, jstring jdl, jstring jsub, jstring jcode, jobject keys)
{
    char *dl = stub_jstr(env, jdl), *sub = stub_jstr(env, jsub), *code = stub_jstr(env, jcode);
    int n = dl_load();
    dl_fill(env, keys, dl_find(n, table, dl, sub, code));
    free(dl);
    free(sub);
    free(code);
    return EU_OK;
}

/* The entry of the list whose maintaining state is as asked (the latest heartbeat first). */
JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_quarantines_EuqBE_getDlEntryKeysForLogin2(JNIEnv *env, jclass c,
        jint table, jstring jdl, jboolean maintaining, jobject keys)
{
    char *dl = stub_jstr(env, jdl);
    int n = dl_load(), i, best = -1;
    for (i = 0; i < n; i++)
        if (dl_keys[i].table == table && strcmp(dl_keys[i].dl, dl) == 0
            && dl_keys[i].maintaining == (maintaining ? 1 : 0)
            && (best < 0 || dl_keys[i].heartbeat > dl_keys[best].heartbeat))
            best = i;
    dl_fill(env, keys, best);
    free(dl);
    return EU_OK;
}

/* Log-in with a code: the code is used from now on and its submitter maintains the list (any
 * other session of the list stops maintaining it). */
JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_quarantines_EuqBE_updateDlEntryKeysForLogin(JNIEnv *env, jclass c,
        jint table, jstring jdl, jstring jsub, jstring jcode)
{
    char *dl = stub_jstr(env, jdl), *sub = stub_jstr(env, jsub), *code = stub_jstr(env, jcode);
    int n = dl_load(), i = dl_find(n, table, dl, sub, code), j;
    jint rc = EU_FAIL;
    if (i >= 0) {
        for (j = 0; j < n; j++)
            if (dl_keys[j].table == table && strcmp(dl_keys[j].dl, dl) == 0)
                dl_keys[j].maintaining = 0;
        dl_keys[i].logined = 1;
        dl_keys[i].maintaining = 1;
        dl_keys[i].heartbeat = (long)time(NULL);
        rc = dl_save(n) == 0 ? EU_OK : EU_FAIL;
    }
    stub_record("EuqBE.updateDlEntryKeysForLogin %d %s %s -> %d", table, dl, sub, rc);
    free(dl);
    free(sub);
    free(code);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_quarantines_EuqBE_deleteDlEntryKeysForLogin(JNIEnv *env, jclass c,
        jint table, jstring jdl, jboolean maintaining)
{
    char *dl = stub_jstr(env, jdl);
    int n = dl_load(), i, deleted = 0;
    jint rc;
    for (i = 0; i < n; i++)
        if (dl_keys[i].table == table && strcmp(dl_keys[i].dl, dl) == 0
            && dl_keys[i].maintaining == (maintaining ? 1 : 0)) {
            dl_keys[i].table = -1;
            deleted++;
        }
    rc = dl_save(n) == 0 ? EU_OK : EU_FAIL;
    stub_record("EuqBE.deleteDlEntryKeysForLogin %d %s deleted %d -> %d", table, dl, deleted, rc);
    free(dl);
    return rc;
}

/* Heartbeat of the session that logged in with that code; nothing changes (and it is no error)
 * when that session no longer maintains the list. */
JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_quarantines_EuqBE_updateDlEntryKeysForMaintain(JNIEnv *env, jclass c,
        jint table, jstring jdl, jstring jsub, jstring jcode, jlong heartbeat)
{
    char *dl = stub_jstr(env, jdl), *sub = stub_jstr(env, jsub), *code = stub_jstr(env, jcode);
    int n = dl_load(), i = dl_find(n, table, dl, sub, code);
    jint rc = EU_OK;
    if (i >= 0 && dl_keys[i].maintaining) {
        dl_keys[i].heartbeat = (long)heartbeat;
        rc = dl_save(n) == 0 ? EU_OK : EU_FAIL;
    }
    free(dl);
    free(sub);
    free(code);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_imss_ui_modelobjects_quarantines_EuqBE_sendDlNotificationEmail(JNIEnv *env, jclass c,
        jint userID, jstring jfrom, jstring jto, jstring jsubject, jstring jcontent)
{
    char *from = stub_jstr(env, jfrom), *to = stub_jstr(env, jto), *subject = stub_jstr(env, jsubject),
         *content = stub_jstr(env, jcontent);
    FILE *f;
    jint rc = EU_FAIL;
    if (*to != '\0' && (f = fopen(stub_path("euq-mail.log"), "a")) != NULL) {
        fprintf(f, "From: %s\nTo: %s\nSubject: %s\nX-User-ID: %d\n\n%s\n.\n", from, to, subject, userID, content);
        fclose(f);
        rc = EU_OK;
    }
    stub_record("EuqBE.sendDlNotificationEmail user %d to %s -> %d", userID, to, rc);
    free(from);
    free(to);
    free(subject);
    free(content);
    return rc;
}
