/*
 * Stand-in for the engine's native library: WzrdJNI (the appliance's operating system as the setup
 * wizard sees it) and SystemMonitorJNI (the scanners' manager agents).
 * Network and system settings are kept as state (keys "wzrd.*" in $IMSS_HOME/var/engine-state.txt);
 * a value never set is read from this machine (host name, interface addresses, routes,
 * /etc/resolv.conf). Nothing changes the machine: setters only store, restarts are recorded,
 * the clock is kept as an offset. Registration to a master server answers as not reachable.
 */
#define _GNU_SOURCE
#include "stub.h"
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define CLS(name) Java_com_pelsavio_imss_ui_modelobjects_jni_WzrdJNI_##name
#define SMCLS(name) Java_com_pelsavio_imss_ui_modelobjects_jni_SystemMonitorJNI_##name
#define NOT_REACHABLE (-1)

/* ---- reading this machine ---- */

static int is_loopback(const struct ifaddrs *a)
{
    return (a->ifa_flags & IFF_LOOPBACK) != 0;
}

/* Interface names with an address, loopback last (so the first is the machine's main one). */
static void machine_devices(char *out, size_t len)
{
    struct ifaddrs *list, *a;
    int pass;
    out[0] = '\0';
    if (getifaddrs(&list) != 0)
        return;
    for (pass = 0; pass < 2; pass++) {
        for (a = list; a != NULL; a = a->ifa_next) {
            char item[IFNAMSIZ + 2];
            if (a->ifa_addr == NULL || (a->ifa_addr->sa_family != AF_INET && a->ifa_addr->sa_family != AF_INET6))
                continue;
            if ((pass == 0) == (is_loopback(a) != 0))
                continue;
            snprintf(item, sizeof item, "%s,", a->ifa_name);
            if (strstr(out, item) == NULL && strlen(out) + strlen(item) < len)
                strcat(out, item);
        }
    }
    freeifaddrs(list);
    if (out[0] != '\0')
        out[strlen(out) - 1] = '\0';
}

/* IPv4 address and mask of dev, or IPv6 "addr/prefix" (global before link-local). */
static int machine_if_addr(const char *dev, int family, char *addr, size_t alen, char *mask, size_t mlen)
{
    struct ifaddrs *list, *a;
    int found = -1;
    addr[0] = '\0';
    if (mask != NULL)
        mask[0] = '\0';
    if (getifaddrs(&list) != 0)
        return -1;
    for (a = list; a != NULL; a = a->ifa_next) {
        if (a->ifa_addr == NULL || a->ifa_addr->sa_family != family || strcmp(a->ifa_name, dev) != 0)
            continue;
        if (family == AF_INET) {
            inet_ntop(AF_INET, &((struct sockaddr_in *) a->ifa_addr)->sin_addr, addr, alen);
            if (mask != NULL && a->ifa_netmask != NULL)
                inet_ntop(AF_INET, &((struct sockaddr_in *) a->ifa_netmask)->sin_addr, mask, mlen);
            found = 0;
            break;
        } else {
            struct in6_addr *in6 = &((struct sockaddr_in6 *) a->ifa_addr)->sin6_addr;
            unsigned char *m = a->ifa_netmask ? ((struct sockaddr_in6 *) a->ifa_netmask)->sin6_addr.s6_addr : NULL;
            char buf[INET6_ADDRSTRLEN];
            int prefix = 0, i;
            if (found == 0 && IN6_IS_ADDR_LINKLOCAL(in6))
                continue;
            for (i = 0; m != NULL && i < 16; i++)
                prefix += __builtin_popcount(m[i]);
            inet_ntop(AF_INET6, in6, buf, sizeof buf);
            snprintf(addr, alen, "%s/%d", buf, prefix);
            found = 0;
            if (!IN6_IS_ADDR_LINKLOCAL(in6))
                break;
        }
    }
    freeifaddrs(list);
    return found;
}

static void machine_gateway4(char *out, size_t len)
{
    FILE *f = fopen("/proc/net/route", "r");
    char line[512], ifn[64];
    unsigned long dest, gw;
    out[0] = '\0';
    if (f == NULL)
        return;
    while (fgets(line, sizeof line, f) != NULL) {
        if (sscanf(line, "%63s %lx %lx", ifn, &dest, &gw) == 3 && dest == 0 && gw != 0) {
            struct in_addr in;
            in.s_addr = (in_addr_t) gw;
            inet_ntop(AF_INET, &in, out, len);
            break;
        }
    }
    fclose(f);
}

static void machine_gateway6(char *out, size_t len)
{
    FILE *f = fopen("/proc/net/ipv6_route", "r");
    char line[512], dest[40], dlen[4], src[40], slen[4], hop[40];
    out[0] = '\0';
    if (f == NULL)
        return;
    while (fgets(line, sizeof line, f) != NULL) {
        if (sscanf(line, "%32s %2s %32s %2s %32s", dest, dlen, src, slen, hop) == 5
                && strcmp(dlen, "00") == 0 && strspn(dest, "0") == 32 && strspn(hop, "0") != 32) {
            struct in6_addr a;
            int i;
            for (i = 0; i < 16; i++) {
                unsigned int b;
                sscanf(hop + 2 * i, "%2x", &b);
                a.s6_addr[i] = (unsigned char) b;
            }
            inet_ntop(AF_INET6, &a, out, len);
            break;
        }
    }
    fclose(f);
}

/* The n-th (1 or 2) name server of the family in /etc/resolv.conf. */
static void machine_dns(int family, int n, char *out, size_t len)
{
    FILE *f = fopen("/etc/resolv.conf", "r");
    char line[512], addr[256];
    int seen = 0;
    out[0] = '\0';
    if (f == NULL)
        return;
    while (fgets(line, sizeof line, f) != NULL) {
        if (sscanf(line, " nameserver %255s", addr) == 1) {
            int is6 = strchr(addr, ':') != NULL;
            if ((family == AF_INET6) == is6 && ++seen == n) {
                snprintf(out, len, "%s", addr);
                break;
            }
        }
    }
    fclose(f);
}

/* ---- state ---- */

static void state_or(const char *key, char *out, size_t len, void (*fallback)(char *, size_t))
{
    if (stub_get(key, out, len) != 0)
        fallback(out, len);
}

static void fb_hostname(char *out, size_t len)
{
    if (gethostname(out, len) != 0)
        out[0] = '\0';
    out[len - 1] = '\0';
}

static void fb_devices(char *out, size_t len) { machine_devices(out, len); }
static void fb_gw4(char *out, size_t len) { machine_gateway4(out, len); }
static void fb_gw6(char *out, size_t len) { machine_gateway6(out, len); }
static void fb_dns4_1(char *out, size_t len) { machine_dns(AF_INET, 1, out, len); }
static void fb_dns4_2(char *out, size_t len) { machine_dns(AF_INET, 2, out, len); }
static void fb_dns6_1(char *out, size_t len) { machine_dns(AF_INET6, 1, out, len); }
static void fb_dns6_2(char *out, size_t len) { machine_dns(AF_INET6, 2, out, len); }

static void fb_icport(char *out, size_t len)
{
    char devs[1024];
    machine_devices(devs, sizeof devs);
    devs[strcspn(devs, ",")] = '\0';
    snprintf(out, len, "%s", devs);
}

static void fb_ipv6(char *out, size_t len)
{
    FILE *f = fopen("/proc/sys/net/ipv6/conf/all/disable_ipv6", "r");
    int disabled = 1;
    if (f != NULL) {
        if (fscanf(f, "%d", &disabled) != 1)
            disabled = 1;
        fclose(f);
    }
    snprintf(out, len, "%s", disabled ? "no" : "yes");
}

static jint add_value(JNIEnv *env, jobject list, const char *value)
{
    if (value == NULL || value[0] == '\0')
        return -1;
    stub_list_add(env, list, value);
    return 0;
}

static jint get_key(JNIEnv *env, jobject list, const char *key, void (*fallback)(char *, size_t))
{
    char v[1024];
    state_or(key, v, sizeof v, fallback);
    return add_value(env, list, v);
}

static jint set_key(JNIEnv *env, const char *key, jstring value)
{
    char *v = stub_jstr(env, value);
    int r = stub_set(key, v);
    stub_record("wizard set %s=%s", key, v);
    free(v);
    return r == 0 ? 0 : -1;
}

/* Interface address of dev: stored, else the machine's. which: 0 v4 address, 1 v4 mask, 2 v6 addr/prefix. */
static void if_value(const char *dev, int which, char *out, size_t len)
{
    char key[1400], addr[256], mask[64];
    static const char *names[] = { "v4addr", "v4mask", "v6" };
    snprintf(key, sizeof key, "wzrd.if.%s.%s", dev, names[which]);
    if (stub_get(key, out, len) == 0)
        return;
    if (which == 2) {
        machine_if_addr(dev, AF_INET6, addr, sizeof addr, NULL, 0);
        snprintf(out, len, "%s", addr);
    } else {
        machine_if_addr(dev, AF_INET, addr, sizeof addr, mask, sizeof mask);
        snprintf(out, len, "%s", which == 0 ? addr : mask);
    }
}

static jint get_if(JNIEnv *env, jstring dev, jobject list, int which)
{
    char *d = stub_jstr(env, dev), v[256];
    if_value(d, which, v, sizeof v);
    free(d);
    return add_value(env, list, v);
}

static void set_if_value(const char *dev, const char *name, const char *value)
{
    char key[1400];
    snprintf(key, sizeof key, "wzrd.if.%s.%s", dev, name);
    stub_set(key, value);
}

static jint set_if(JNIEnv *env, jstring dev, jstring a, jstring b, int v6)
{
    char *d = stub_jstr(env, dev), *x = stub_jstr(env, a), *y = stub_jstr(env, b);
    if (v6) {
        char v[512];
        snprintf(v, sizeof v, "%s/%s", x, y);
        set_if_value(d, "v6", x[0] == '\0' ? "" : v);
    } else {
        set_if_value(d, "v4addr", x);
        set_if_value(d, "v4mask", y);
    }
    stub_record("wizard set interface %s %s %s", d, x, y);
    free(d);
    free(x);
    free(y);
    return 0;
}

static void icport(char *out, size_t len)
{
    state_or("wzrd.icport", out, len, fb_icport);
}

/* ---- WzrdJNI ---- */

JNIEXPORT jint JNICALL CLS(getHostname)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.hostname", fb_hostname); }
JNIEXPORT jint JNICALL CLS(setHostname)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.hostname", v); }

JNIEXPORT jint JNICALL CLS(getIFDevList)(JNIEnv *env, jclass c, jobject l)
{
    char devs[1024], *tok, *save = NULL;
    state_or("wzrd.devices", devs, sizeof devs, fb_devices);
    for (tok = strtok_r(devs, ",", &save); tok != NULL; tok = strtok_r(NULL, ",", &save))
        stub_list_add(env, l, tok);
    return 0;
}

JNIEXPORT jint JNICALL CLS(getICPort)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.icport", fb_icport); }
JNIEXPORT jint JNICALL CLS(setICPort)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.icport", v); }

/* The single-address calls work on the internal communication port's interface. */
JNIEXPORT jint JNICALL CLS(getIPAddr)(JNIEnv *env, jclass c, jobject l)
{
    char dev[1024], v[256];
    icport(dev, sizeof dev);
    if_value(dev, 0, v, sizeof v);
    return add_value(env, l, v);
}

JNIEXPORT jint JNICALL CLS(getIPMask)(JNIEnv *env, jclass c, jobject l)
{
    char dev[1024], v[256];
    icport(dev, sizeof dev);
    if_value(dev, 1, v, sizeof v);
    return add_value(env, l, v);
}

static jint set_ic_value(JNIEnv *env, const char *name, jstring value)
{
    char dev[1024], *v = stub_jstr(env, value);
    icport(dev, sizeof dev);
    set_if_value(dev, name, v);
    stub_record("wizard set interface %s %s=%s", dev, name, v);
    free(v);
    return 0;
}

JNIEXPORT jint JNICALL CLS(setIPAddr)(JNIEnv *env, jclass c, jstring v) { return set_ic_value(env, "v4addr", v); }
JNIEXPORT jint JNICALL CLS(setIPMask)(JNIEnv *env, jclass c, jstring v) { return set_ic_value(env, "v4mask", v); }

JNIEXPORT jint JNICALL CLS(getIFAddr)(JNIEnv *env, jclass c, jstring d, jobject l) { return get_if(env, d, l, 0); }
JNIEXPORT jint JNICALL CLS(getIFNetMask)(JNIEnv *env, jclass c, jstring d, jobject l) { return get_if(env, d, l, 1); }
JNIEXPORT jint JNICALL CLS(getIFV4Addr)(JNIEnv *env, jclass c, jstring d, jobject l) { return get_if(env, d, l, 0); }
JNIEXPORT jint JNICALL CLS(getIFV4NetMask)(JNIEnv *env, jclass c, jstring d, jobject l) { return get_if(env, d, l, 1); }
JNIEXPORT jint JNICALL CLS(getIFV6AddrMask)(JNIEnv *env, jclass c, jstring d, jobject l) { return get_if(env, d, l, 2); }
JNIEXPORT jint JNICALL CLS(setIFAddr)(JNIEnv *env, jclass c, jstring d, jstring a, jstring m) { return set_if(env, d, a, m, 0); }
JNIEXPORT jint JNICALL CLS(setIFV4Addr)(JNIEnv *env, jclass c, jstring d, jstring a, jstring m) { return set_if(env, d, a, m, 0); }
JNIEXPORT jint JNICALL CLS(setIFV6Addr)(JNIEnv *env, jclass c, jstring d, jstring a, jstring p) { return set_if(env, d, a, p, 1); }

JNIEXPORT jint JNICALL CLS(getGateway)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.gw4", fb_gw4); }
JNIEXPORT jint JNICALL CLS(setGateway)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.gw4", v); }
JNIEXPORT jint JNICALL CLS(getIpv4Gateway)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.gw4", fb_gw4); }
JNIEXPORT jint JNICALL CLS(setIpv4Gateway)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.gw4", v); }
JNIEXPORT jint JNICALL CLS(getIpv6Gateway)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.gw6", fb_gw6); }
JNIEXPORT jint JNICALL CLS(setIpv6Gateway)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.gw6", v); }

JNIEXPORT jint JNICALL CLS(getDNS1)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.dns4_1", fb_dns4_1); }
JNIEXPORT jint JNICALL CLS(setDNS1)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.dns4_1", v); }
JNIEXPORT jint JNICALL CLS(getDNS2)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.dns4_2", fb_dns4_2); }
JNIEXPORT jint JNICALL CLS(setDNS2)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.dns4_2", v); }
JNIEXPORT jint JNICALL CLS(getIpv4DNS1)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.dns4_1", fb_dns4_1); }
JNIEXPORT jint JNICALL CLS(setIpv4DNS1)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.dns4_1", v); }
JNIEXPORT jint JNICALL CLS(getIpv4DNS2)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.dns4_2", fb_dns4_2); }
JNIEXPORT jint JNICALL CLS(setIpv4DNS2)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.dns4_2", v); }
JNIEXPORT jint JNICALL CLS(getIpv6DNS1)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.dns6_1", fb_dns6_1); }
JNIEXPORT jint JNICALL CLS(setIpv6DNS1)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.dns6_1", v); }
JNIEXPORT jint JNICALL CLS(getIpv6DNS2)(JNIEnv *env, jclass c, jobject l) { return get_key(env, l, "wzrd.dns6_2", fb_dns6_2); }
JNIEXPORT jint JNICALL CLS(setIpv6DNS2)(JNIEnv *env, jclass c, jstring v) { return set_key(env, "wzrd.dns6_2", v); }

JNIEXPORT jboolean JNICALL CLS(isIPv6Enable)(JNIEnv *env, jclass c)
{
    char v[16];
    state_or("wzrd.ipv6", v, sizeof v, fb_ipv6);
    return strcmp(v, "yes") == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL CLS(enableIPv6)(JNIEnv *env, jclass c)
{
    stub_record("wizard enableIPv6");
    return stub_set("wzrd.ipv6", "yes") == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL CLS(disableIPv6)(JNIEnv *env, jclass c)
{
    stub_record("wizard disableIPv6");
    return stub_set("wzrd.ipv6", "no") == 0 ? 0 : -1;
}

/* The appliance clock: this machine's clock plus the offset setDateTime stored. */
static time_t appliance_now(void)
{
    char v[64];
    long offset = 0;
    if (stub_get("wzrd.clock_offset", v, sizeof v) == 0)
        offset = strtol(v, NULL, 10);
    return time(NULL) + offset;
}

static jint get_clock(JNIEnv *env, jobject l, const char *fmt)
{
    char v[64];
    time_t now = appliance_now();
    struct tm tm;
    localtime_r(&now, &tm);
    strftime(v, sizeof v, fmt, &tm);
    return add_value(env, l, v);
}

JNIEXPORT jint JNICALL CLS(getSysDate)(JNIEnv *env, jclass c, jobject l) { return get_clock(env, l, "%m/%d/%Y"); }
JNIEXPORT jint JNICALL CLS(getSysTime)(JNIEnv *env, jclass c, jobject l) { return get_clock(env, l, "%H:%M:%S"); }

JNIEXPORT jint JNICALL CLS(setDateTime)(JNIEnv *env, jclass c, jstring value)
{
    char *v = stub_jstr(env, value), off[32];
    struct tm tm;
    time_t t;
    memset(&tm, 0, sizeof tm);
    if (strptime(v, "%m/%d/%Y %H:%M:%S", &tm) == NULL) {
        free(v);
        return -1;
    }
    tm.tm_isdst = -1;
    t = mktime(&tm);
    snprintf(off, sizeof off, "%ld", (long) (t - time(NULL)));
    stub_set("wzrd.clock_offset", off);
    stub_record("wizard setDateTime %s", v);
    free(v);
    return 0;
}

JNIEXPORT jint JNICALL CLS(applyNetworkSettings)(JNIEnv *env, jclass c, jint level)
{
    stub_record("wizard applyNetworkSettings %d", level);
    return 0;
}

JNIEXPORT jint JNICALL CLS(restartServices)(JNIEnv *env, jclass c, jint level)
{
    stub_record("wizard restartServices %d", level);
    return 0;
}

JNIEXPORT jint JNICALL CLS(chkMasterDB)(JNIEnv *env, jclass c, jstring ip)
{
    char *v = stub_jstr(env, ip);
    stub_record("wizard chkMasterDB %s: not reachable", v);
    free(v);
    return NOT_REACHABLE;
}

JNIEXPORT jint JNICALL CLS(regToMaster)(JNIEnv *env, jclass c, jstring ip)
{
    char *v = stub_jstr(env, ip);
    stub_record("wizard regToMaster %s: not reachable", v);
    free(v);
    return NOT_REACHABLE;
}

JNIEXPORT jint JNICALL CLS(afterRegister)(JNIEnv *env, jclass c)
{
    stub_record("wizard afterRegister");
    return 0;
}

/* Set only by a registration to a master, which never succeeds here. */
JNIEXPORT jint JNICALL CLS(getDBSvrIP)(JNIEnv *env, jclass c, jobject l)
{
    char v[256];
    if (stub_get("wzrd.dbsvr", v, sizeof v) != 0)
        return -1;
    return add_value(env, l, v);
}

JNIEXPORT jint JNICALL CLS(getChildVersion)(JNIEnv *env, jclass c, jobject l)
{
    char v[256];
    if (stub_get("wzrd.version", v, sizeof v) != 0)
        return -1;
    return add_value(env, l, v);
}

JNIEXPORT jint JNICALL CLS(getParentVersion)(JNIEnv *env, jclass c, jstring ip, jobject l)
{
    char *v = stub_jstr(env, ip);
    stub_record("wizard getParentVersion %s: not reachable", v);
    free(v);
    return NOT_REACHABLE;
}

/* ---- SystemMonitorJNI ---- */

/* A TCP connection to ip:port within two seconds. */
JNIEXPORT jint JNICALL SMCLS(testConnection)(JNIEnv *env, jclass c, jstring ip, jint port, jobject url)
{
    char *host = stub_jstr(env, ip), portstr[16], u[512];
    struct addrinfo hints, *res = NULL;
    int fd = -1, ret = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    hints.ai_flags = AI_NUMERICHOST;
    snprintf(portstr, sizeof portstr, "%d", port);
    if (port > 0 && port < 65536 && getaddrinfo(host, portstr, &hints, &res) == 0) {
        fd = socket(res->ai_family, SOCK_STREAM, 0);
        if (fd >= 0) {
            fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
            if (connect(fd, res->ai_addr, res->ai_addrlen) == 0) {
                ret = 0;
            } else if (errno == EINPROGRESS) {
                struct pollfd p = { fd, POLLOUT, 0 };
                int err = 0;
                socklen_t el = sizeof err;
                if (poll(&p, 1, 2000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) == 0 && err == 0)
                    ret = 0;
            }
            close(fd);
        }
        freeaddrinfo(res);
    }
    if (ret == 0) {
        snprintf(u, sizeof u, "http://%s:%d", host, port);
        stub_list_add(env, url, u);
    }
    free(host);
    return ret;
}

JNIEXPORT jint JNICALL SMCLS(PostSetNotifyAllScanners)(JNIEnv *env, jclass c, jobject urls)
{
    jclass cls = (*env)->GetObjectClass(env, urls);
    jmethodID size = (*env)->GetMethodID(env, cls, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;");
    jint n = (*env)->CallIntMethod(env, urls, size), i;
    for (i = 0; i < n; i++) {
        jobject o = (*env)->CallObjectMethod(env, urls, get, i);
        char *u = stub_jstr(env, (jstring) o);
        stub_record("notifySettingsChanged %s", u);
        free(u);
        (*env)->DeleteLocalRef(env, o);
    }
    return 0;
}

JNIEXPORT jint JNICALL SMCLS(updateGlobalSetting)(JNIEnv *env, jclass c, jstring section, jstring name, jstring value)
{
    char *s = stub_jstr(env, section), *n = stub_jstr(env, name), *v = stub_jstr(env, value), key[512];
    int r;
    snprintf(key, sizeof key, "global.%s.%s", s, n);
    r = stub_set(key, v);
    stub_record("updateGlobalSetting [%s] %s=%s", s, n, v);
    free(s);
    free(n);
    free(v);
    return r == 0 ? 0 : -1;
}
