/*
 * mtengine.c - a plain stand-in for the product's native engine.
 *
 * It keeps the project (presets, translators and their incoming and outgoing actions), the MIDI
 * port table with its aliases, default ports and MIDI Thru routes, and the device settings in
 * memory, and answers the native methods of the com.selrimex.mt.jni classes. There is no
 * persistence (only savePresetAsTextFile writes the text it is asked for) and no real MIDI,
 * tablet, mouse-capture or serial I/O: "executing" something only logs what would run.
 * The edition stays unlicensed; no licence key is ever accepted.
 *
 * Environment settings:
 *   MT_EDITION        "full" = full edition, anything else (or unset) = demo-only edition;
 *                     both stay unlicensed.
 *   MT_DEMO_MINUTES   demo timeout in minutes: a whole number from 1 to 20 may only shorten it;
 *                     anything else (or unset) gives 20.
 *   MT_VIRTUAL_PORTS  number of virtual MIDI ports (default 2), named "Virtual MIDI Port 1"...
 *
 * Log lines go to stderr and to com.selrimex.mt.swing.Constants.log(Class, String).
 */
#include <jni.h>
#include <glob.h>
#include <limits.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#include "com_selrimex_mt_jni_AppleScriptAction.h"
#include "com_selrimex_mt_jni_Device.h"
#include "com_selrimex_mt_jni_DeviceManager.h"
#include "com_selrimex_mt_jni_MIDI.h"
#include "com_selrimex_mt_jni_MTAAppActivationJNI.h"
#include "com_selrimex_mt_jni_MTAMIDIPortJNI.h"
#include "com_selrimex_mt_jni_MTAMIDIRouterJNI.h"
#include "com_selrimex_mt_jni_MTAPerformJNI.h"
#include "com_selrimex_mt_jni_MTAPresetJNI.h"
#include "com_selrimex_mt_jni_MTAProjectJNI.h"
#include "com_selrimex_mt_jni_MTATimerAction.h"
#include "com_selrimex_mt_jni_MTAVarSetJNI.h"
#include "com_selrimex_mt_jni_MTHighLevel.h"
#include "com_selrimex_mt_jni_MouseJNI.h"
#include "com_selrimex_mt_jni_PresetJNI.h"
#include "com_selrimex_mt_jni_ProjectJNI.h"
#include "com_selrimex_mt_jni_SerialPortDevice.h"
#include "com_selrimex_mt_jni_TTransMouseAction.h"
#include "com_selrimex_mt_jni_TabletJNI.h"
#include "com_selrimex_mt_jni_TranslatorJNI.h"

#define J(cls, name) JNIEXPORT JNICALL Java_com_selrimex_mt_jni_##cls##_##name

/* action type codes, the code of enum MtActionType */
enum { T_NONE, T_RAW, T_SIMPLE, T_PERFORM, T_TIMER, T_VARSET, T_MOUSE, T_SCRIPT, T_APP,
       T_PORT, T_ROUTER, T_PRESET, T_PROJECT, T_COUNT };
static const char *type_names[T_COUNT] = {
    "None", "RawMidi", "SimpleMidi", "Perform", "Timer", "VarSet", "Mouse", "AppleScript",
    "AppActivation", "MidiPort", "MidiRouter", "Preset", "Project" };

#define MGR_MIDI 1
#define MGR_SERIAL 2
#define MGR_TABLET 3
static const char *manager_names[] = { "Virtual MIDI Ports", "Serial Ports", "Tablet" };
#define FOURCC(a, b, c, d) (((a) << 24) | ((b) << 16) | ((c) << 8) | (d))

/* ---------------------------------------------------------------- data */

typedef struct { char *k, *v; } Field;
typedef struct { int type, nf; Field *f; } Action;
typedef struct { int id, enabled; char *name; Action act[2]; } Trans;   /* act[0] in, [1] out */
typedef struct { int n; int *v; } IntSet;
typedef struct { char *name; int active, nt; IntSet ports[2]; Trans **t; } Preset;
typedef struct { char *name; int in, out, alias, target; } Port;
typedef struct { int src, dst; } Route;
typedef struct { char *name; int present, baud, bits, parity, stop, exposed; } Serial;
typedef struct { char *p; size_t n, cap; } Str;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static int inited, next_id = 1, engine_on = 1, tablet_captured;
static Preset **presets;
static int npresets;
static IntSet proj_ports[2];            /* project default ports: [0] input, [1] output */
static Port *ports;
static int nports;
static Route *routes;
static int nroutes;
static Serial *serials;                 /* slots only grow, so device handles stay stable */
static int nserials;
static char *global_script;

#define INSERT(arr, n, pos, val) do { \
        (arr) = xrealloc((arr), ((n) + 1) * sizeof *(arr)); \
        memmove(&(arr)[(pos) + 1], &(arr)[pos], ((n) - (pos)) * sizeof *(arr)); \
        (arr)[pos] = (val); (n)++; } while (0)
#define REMOVE(arr, n, pos) do { \
        memmove(&(arr)[pos], &(arr)[(pos) + 1], ((n) - (pos) - 1) * sizeof *(arr)); \
        (n)--; } while (0)

static void *xrealloc(void *p, size_t n)
{
    p = realloc(p, n ? n : 1);
    if (!p) abort();
    return p;
}

static char *xstrdup(const char *s)
{
    char *d = strdup(s ? s : "");
    if (!d) abort();
    return d;
}

static void sb_putc(Str *b, char c)
{
    if (b->n + 2 > b->cap) {
        b->cap = b->cap * 2 + 64;
        b->p = xrealloc(b->p, b->cap);
    }
    b->p[b->n++] = c;
    b->p[b->n] = 0;
}

static void sb_puts(Str *b, const char *s)
{
    while (*s) sb_putc(b, *s++);
}

static void sb_printf(Str *b, const char *fmt, ...)
{
    char tmp[64];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    sb_puts(b, tmp);
}

static char *sb_take(Str *b)
{
    return b->p ? b->p : xstrdup("");
}

/* ---------------------------------------------------------------- actions */

static void act_clear(Action *a)
{
    for (int i = 0; i < a->nf; i++) {
        free(a->f[i].k);
        free(a->f[i].v);
    }
    free(a->f);
    a->f = NULL;
    a->nf = 0;
    a->type = T_NONE;
}

static void act_reset(Action *a, int type)
{
    act_clear(a);
    a->type = type;
}

static const char *act_get(const Action *a, const char *k)
{
    for (int i = 0; i < a->nf; i++)
        if (!strcmp(a->f[i].k, k)) return a->f[i].v;
    return NULL;
}

static void act_set(Action *a, const char *k, const char *v)
{
    for (int i = 0; i < a->nf; i++)
        if (!strcmp(a->f[i].k, k)) {
            free(a->f[i].v);
            a->f[i].v = xstrdup(v);
            return;
        }
    a->f = xrealloc(a->f, (a->nf + 1) * sizeof *a->f);
    a->f[a->nf].k = xstrdup(k);
    a->f[a->nf++].v = xstrdup(v);
}

static void act_seti(Action *a, const char *k, int v)
{
    char b[16];
    snprintf(b, sizeof b, "%d", v);
    act_set(a, k, b);
}

/* number-or-variable text: the decimal number, or the two-character variable name */
static void act_set_von(Action *a, const char *k, int isVar, int v, int noneIsEmpty)
{
    char b[16] = "";
    if (isVar) {
        if (v >= 0 && v < 26 * 36)
            snprintf(b, sizeof b, "%c%c", 'a' + v / 36,
                     v % 36 < 26 ? 'a' + v % 36 : '0' + (v % 36 - 26));
    } else if (!(noneIsEmpty && v == -1)) {
        snprintf(b, sizeof b, "%d", v);
    }
    act_set(a, k, b);
}

/* the port-index fields, written by port name in the text format */
static int is_port_key(int type, const char *k)
{
    return (type == T_PORT && !strcmp(k, "port"))
        || (type == T_ROUTER && (!strcmp(k, "src") || !strcmp(k, "dst")));
}

/* ---------------------------------------------------------------- int sets */

static int set_has(const IntSet *s, int x)
{
    for (int i = 0; i < s->n; i++)
        if (s->v[i] == x) return 1;
    return 0;
}

static void set_put(IntSet *s, int x, int on)
{
    int i = 0;
    while (i < s->n && s->v[i] < x) i++;
    if (on && (i == s->n || s->v[i] != x)) INSERT(s->v, s->n, i, x);
    if (!on && i < s->n && s->v[i] == x) REMOVE(s->v, s->n, i);
}

/* ---------------------------------------------------------------- translators and presets */

static Trans *trans_new(const char *name)
{
    Trans *t = calloc(1, sizeof *t);
    if (!t) abort();
    t->name = xstrdup(name);
    t->enabled = 1;
    return t;
}

static void trans_free(Trans *t)
{
    if (!t) return;
    act_clear(&t->act[0]);
    act_clear(&t->act[1]);
    free(t->name);
    free(t);
}

static Preset *preset_new(const char *name)
{
    Preset *p = calloc(1, sizeof *p);
    if (!p) abort();
    p->name = xstrdup(name);
    p->active = 1;
    return p;
}

static void preset_free(Preset *p)
{
    if (!p) return;
    for (int i = 0; i < p->nt; i++) trans_free(p->t[i]);
    free(p->t);
    free(p->ports[0].v);
    free(p->ports[1].v);
    free(p->name);
    free(p);
}

static Preset *preset_at(int p)
{
    return p >= 0 && p < npresets ? presets[p] : NULL;
}

static Trans *trans_at(int p, int t)
{
    Preset *pr = preset_at(p);
    return pr && t >= 0 && t < pr->nt ? pr->t[t] : NULL;
}

static Trans *trans_by_id(int id)
{
    for (int p = 0; p < npresets; p++)
        for (int t = 0; t < presets[p]->nt; t++)
            if (presets[p]->t[t]->id == id) return presets[p]->t[t];
    return NULL;
}

static Action *side_at(int p, int t, int isInput)
{
    Trans *x = trans_at(p, t);
    return x ? &x->act[isInput ? 0 : 1] : NULL;
}

/* handle = translatorId*2 + (isInput ? 0 : 1); 0 = no such translator */
static jlong handle_at(int p, int t, int isInput)
{
    Trans *x = trans_at(p, t);
    return x ? (jlong)x->id * 2 + (isInput ? 0 : 1) : 0;
}

static Action *side_of(jlong h)
{
    if (h < 2 || h / 2 > INT_MAX) return NULL;
    Trans *x = trans_by_id((int)(h / 2));
    return x ? &x->act[h & 1] : NULL;
}

static Action *side_typed(jlong h, int type)
{
    Action *a = side_of(h);
    return a && a->type == type ? a : NULL;
}

/* ---------------------------------------------------------------- ports and serial devices */

static int env_int(const char *name, int def, int min, int max)
{
    const char *s = getenv(name);
    char *end;
    long v;
    if (!s || !*s) return def;
    v = strtol(s, &end, 10);
    return *end || v < min || v > max ? def : (int)v;
}

static void add_port(const char *name, int alias)
{
    ports = xrealloc(ports, (nports + 1) * sizeof *ports);
    ports[nports].name = xstrdup(name);
    ports[nports].in = ports[nports].out = 1;
    ports[nports].alias = alias;
    ports[nports++].target = -1;
}

static int port_find(const char *name)
{
    for (int i = 0; i < nports; i++)
        if (!strcmp(ports[i].name, name)) return i;
    for (int i = 0; i < nports; i++)
        if (!strcasecmp(ports[i].name, name)) return i;
    return -1;
}

static int port_used(int idx)
{
    if (set_has(&proj_ports[0], idx) || set_has(&proj_ports[1], idx)) return 1;
    for (int p = 0; p < npresets; p++) {
        Preset *pr = presets[p];
        if (set_has(&pr->ports[0], idx) || set_has(&pr->ports[1], idx)) return 1;
        for (int t = 0; t < pr->nt; t++)
            for (int s = 0; s < 2; s++) {
                Action *a = &pr->t[t]->act[s];
                for (int f = 0; f < a->nf; f++)
                    if (is_port_key(a->type, a->f[f].k) && atoi(a->f[f].v) == idx
                        && *a->f[f].v) return 1;
            }
    }
    return 0;
}

static void scan_serial(void)
{
    glob_t g;
    memset(&g, 0, sizeof g);
    for (int i = 0; i < nserials; i++) serials[i].present = 0;
    glob("/dev/ttyS*", 0, NULL, &g);
    glob("/dev/ttyUSB*", g.gl_pathc ? GLOB_APPEND : 0, NULL, &g);
    for (size_t i = 0; i < g.gl_pathc; i++) {
        int j = 0;
        while (j < nserials && strcmp(serials[j].name, g.gl_pathv[i])) j++;
        if (j == nserials) {
            serials = xrealloc(serials, (nserials + 1) * sizeof *serials);
            serials[j] = (Serial){ xstrdup(g.gl_pathv[i]), 0, 31250, 8, 0, 0, 0 };
            nserials++;
        }
        serials[j].present = 1;
    }
    globfree(&g);
}

static void init_once(void)
{
    char name[64];
    int n = env_int("MT_VIRTUAL_PORTS", 2, 0, 1000000);
    for (int i = 1; i <= n; i++) {
        snprintf(name, sizeof name, "Virtual MIDI Port %d", i);
        add_port(name, 0);
    }
    scan_serial();
    global_script = xstrdup("");
    inited = 1;
}

/* every native takes the engine lock with GUARD; it is released when the function returns */
static pthread_mutex_t *lock_engine(void)
{
    pthread_mutex_lock(&mu);
    if (!inited) init_once();
    return &mu;
}

static void unlock_engine(pthread_mutex_t **m)
{
    pthread_mutex_unlock(*m);
}

#define GUARD pthread_mutex_t *guard_ __attribute__((cleanup(unlock_engine), unused)) = lock_engine()

/* device handle = (manager << 24) | (index + 1); returns the manager or 0 if not valid */
static int dev_decode(jlong h, int *idx)
{
    int m = (int)(h >> 24), i = (int)(h & 0xFFFFFF) - 1;
    *idx = i;
    if (h <= 0 || i < 0) return 0;
    if (m == MGR_MIDI && i < nports) return m;
    if (m == MGR_SERIAL && i < nserials) return m;
    if (m == MGR_TABLET && i == 0) return m;
    return 0;
}

static jlong dev_handle(int m, int i)
{
    return ((jlong)m << 24) | (i + 1);
}

static Serial *serial_of(jlong h)
{
    int i;
    return dev_decode(h, &i) == MGR_SERIAL ? &serials[i] : NULL;
}

/* ---------------------------------------------------------------- JNI helpers */

static char *jdup(JNIEnv *e, jstring s)
{
    const char *c;
    char *d;
    if (!s) return xstrdup("");
    c = (*e)->GetStringUTFChars(e, s, NULL);
    if (!c) {
        (*e)->ExceptionClear(e);
        return xstrdup("");
    }
    d = xstrdup(c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return d;
}

/* NewStringUTF with bytes that are not (modified) UTF-8 replaced by '?' */
static jstring jnew(JNIEnv *e, const char *s)
{
    char *c = xstrdup(s);
    jstring r;
    for (unsigned char *p = (unsigned char *)c; *p; p++) {
        int more = *p < 0x80 ? 0 : (*p & 0xE0) == 0xC0 ? 1 : (*p & 0xF0) == 0xE0 ? 2 : -1;
        int ok = more >= 0;
        for (int i = 1; ok && i <= more; i++) ok = (p[i] & 0xC0) == 0x80;
        if (!ok) *p = '?';
        else p += more;
    }
    r = (*e)->NewStringUTF(e, c);
    free(c);
    return r;
}

static jobjectArray jarr(JNIEnv *e, char **v, int n)
{
    jclass sc = (*e)->FindClass(e, "java/lang/String");
    jobjectArray a;
    if (!sc) return NULL;
    a = (*e)->NewObjectArray(e, n, sc, NULL);
    for (int i = 0; a && i < n; i++) {
        jstring s = jnew(e, v[i]);
        (*e)->SetObjectArrayElement(e, a, i, s);
        (*e)->DeleteLocalRef(e, s);
    }
    return a;
}

static void free_list(char **v, int n)
{
    for (int i = 0; i < n; i++) free(v[i]);
    free(v);
}

/* reads a Java String[]; null elements become "" */
static char **jlist(JNIEnv *e, jobjectArray a, int *n)
{
    char **v;
    *n = a ? (*e)->GetArrayLength(e, a) : 0;
    v = xrealloc(NULL, (*n + 1) * sizeof *v);
    for (int i = 0; i < *n; i++) {
        jstring s = (jstring)(*e)->GetObjectArrayElement(e, a, i);
        v[i] = jdup(e, s);
        if (s) (*e)->DeleteLocalRef(e, s);
    }
    return v;
}

static void act_setj(JNIEnv *e, Action *a, const char *k, jstring s)
{
    char *v = jdup(e, s);
    act_set(a, k, v);
    free(v);
}

static void logmsg(JNIEnv *e, const char *msg)
{
    jclass c, src;
    jmethodID m;
    jstring s;
    fprintf(stderr, "mtengine: %s\n", msg);
    if (!e) return;
    c = (*e)->FindClass(e, "com/selrimex/mt/swing/Constants");
    m = c ? (*e)->GetStaticMethodID(e, c, "log", "(Ljava/lang/Class;Ljava/lang/String;)V") : NULL;
    src = m ? (*e)->FindClass(e, "com/selrimex/mt/jni/MTHighLevel") : NULL;
    if (!src) {
        (*e)->ExceptionClear(e);
        return;
    }
    s = jnew(e, msg);
    (*e)->CallStaticVoidMethod(e, c, m, src, s);
    if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
    (*e)->DeleteLocalRef(e, s);
    (*e)->DeleteLocalRef(e, src);
    (*e)->DeleteLocalRef(e, c);
}

/* getters on a handle: "" / -1 / false when the side holds no action of that type */
static jstring get_str(JNIEnv *e, jlong h, int type, const char *k)
{
    GUARD;
    Action *a = side_typed(h, type);
    const char *v = a ? act_get(a, k) : NULL;
    return jnew(e, v ? v : "");
}

static jint get_int(jlong h, int type, const char *k)
{
    GUARD;
    Action *a = side_typed(h, type);
    const char *v = a ? act_get(a, k) : NULL;
    return v && *v ? atoi(v) : -1;
}

static jboolean get_bool(jlong h, int type, const char *k)
{
    GUARD;
    Action *a = side_typed(h, type);
    const char *v = a ? act_get(a, k) : NULL;
    return v && !strcmp(v, "1");
}

static jlong init_handle(int c, int l, int isInput)
{
    GUARD;
    return handle_at(c, l, isInput);
}

static int cmp_str(const void *a, const void *b)
{
    return strcmp(*(char *const *)a, *(char *const *)b);
}

/* distinct sorted non-empty values of field k over all actions of a type;
   cond, if given, must be "1" (want=1) or not "1" (want=0) */
static jobjectArray collect(JNIEnv *e, int type, const char *k, const char *cond, int want)
{
    GUARD;
    char **v = NULL;
    int n = 0, u = 0;
    jobjectArray r;
    for (int p = 0; p < npresets; p++)
        for (int t = 0; t < presets[p]->nt; t++)
            for (int s = 0; s < 2; s++) {
                Action *a = &presets[p]->t[t]->act[s];
                const char *x = act_get(a, k), *c = cond ? act_get(a, cond) : NULL;
                if (a->type != type || !x || !*x) continue;
                if (cond && (c && !strcmp(c, "1")) != want) continue;
                v = xrealloc(v, (n + 1) * sizeof *v);
                v[n++] = (char *)x;
            }
    if (n) qsort(v, n, sizeof *v, cmp_str);
    for (int i = 0; i < n; i++)
        if (!u || strcmp(v[u - 1], v[i])) v[u++] = v[i];
    r = jarr(e, v, u);
    free(v);
    return r;
}

/* ---------------------------------------------------------------- text format */

static void sb_esc(Str *b, const char *s)
{
    for (const unsigned char *p = (const unsigned char *)s; *p; p++) {
        if (*p == '%' || *p == ' ' || *p == '=' || *p == ';' || *p == ',' || *p < 0x20
            || *p == 0x7F)
            sb_printf(b, "%%%02X", *p);
        else
            sb_putc(b, (char)*p);
    }
}

static int hexval(int c)
{
    return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10
         : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
}

static void unesc(char *s)
{
    char *d = s;
    for (; *s; s++) {
        if (*s == '%' && hexval(s[1]) >= 0 && hexval(s[2]) >= 0) {
            char c = (char)(hexval(s[1]) * 16 + hexval(s[2]));
            s += 2;
            if (c) *d++ = c;
        } else {
            *d++ = *s;
        }
    }
    *d = 0;
}

static void sb_action(Str *b, const Action *a)
{
    int type = a->type >= 0 && a->type < T_COUNT ? a->type : T_NONE;
    sb_puts(b, type_names[type]);
    for (int i = 0; i < a->nf; i++) {
        sb_putc(b, ';');
        sb_esc(b, a->f[i].k);
        sb_putc(b, '=');
        if (is_port_key(type, a->f[i].k)) {
            int idx = *a->f[i].v ? atoi(a->f[i].v) : -1;
            if (idx >= 0 && idx < nports) sb_esc(b, ports[idx].name);
        } else {
            sb_esc(b, a->f[i].v);
        }
    }
}

static char *trans_line(const Trans *t)
{
    Str b = { 0 };
    sb_puts(&b, "Translator: ");
    sb_esc(&b, t->name);
    sb_printf(&b, " enabled=%d in=", t->enabled ? 1 : 0);
    sb_action(&b, &t->act[0]);
    sb_puts(&b, " out=");
    sb_action(&b, &t->act[1]);
    return sb_take(&b);
}

static void sb_ports(Str *b, const IntSet *s)
{
    int first = 1;
    for (int i = 0; i < s->n; i++) {
        if (s->v[i] < 0 || s->v[i] >= nports) continue;
        if (!first) sb_putc(b, ',');
        sb_esc(b, ports[s->v[i]].name);
        first = 0;
    }
}

/* preset line followed by its translator lines */
static char **preset_lines(const Preset *p, int *n)
{
    Str b = { 0 };
    char **v = xrealloc(NULL, (p->nt + 1) * sizeof *v);
    sb_puts(&b, "Preset: ");
    sb_esc(&b, p->name);
    sb_printf(&b, " active=%d in=", p->active ? 1 : 0);
    sb_ports(&b, &p->ports[0]);
    sb_puts(&b, " out=");
    sb_ports(&b, &p->ports[1]);
    v[0] = sb_take(&b);
    for (int i = 0; i < p->nt; i++) v[i + 1] = trans_line(p->t[i]);
    *n = p->nt + 1;
    return v;
}

/* "Type;key=value;..." -> action; 0 for an unknown type name */
static int parse_action(const char *spec, Action *a)
{
    char *s = xstrdup(spec), *save = NULL, *part;
    int type = -1;
    part = strtok_r(s, ";", &save);
    if (part) unesc(part);
    for (int i = 0; part && i < T_COUNT; i++)
        if (!strcasecmp(part, type_names[i])) type = i;
    if (!part) type = T_NONE;
    if (type < 0) {
        free(s);
        return 0;
    }
    act_reset(a, type);
    while ((part = strtok_r(NULL, ";", &save))) {
        char *val = strchr(part, '=');
        if (val) *val++ = 0;
        else val = part + strlen(part);
        unesc(part);
        unesc(val);
        if (!*part) continue;
        if (is_port_key(type, part)) act_seti(a, part, *val ? port_find(val) : -1);
        else act_set(a, part, val);
    }
    free(s);
    return 1;
}

/* splits a line into whitespace-separated tokens (modifies line) */
static int tokens(char *line, char **tok, int max)
{
    int n = 0;
    char *save = NULL, *t = strtok_r(line, " \t\r\n", &save);
    while (t && n < max) {
        tok[n++] = t;
        t = strtok_r(NULL, " \t\r\n", &save);
    }
    return n;
}

/* name = the tokens before the first key=value token; returns the index after them */
static int parse_name(char **tok, int n, char **name)
{
    Str b = { 0 };
    int i = 1;
    for (; i < n && !strchr(tok[i], '='); i++) {
        if (i > 1) sb_putc(&b, ' ');
        sb_puts(&b, tok[i]);
    }
    *name = sb_take(&b);
    unesc(*name);
    return i;
}

#define MAXTOK 256

static Trans *parse_trans(const char *line)
{
    char *copy = xstrdup(line), *tok[MAXTOK], *name;
    int n = tokens(copy, tok, MAXTOK), i, ok = 1;
    Trans *t;
    if (n == 0 || strcmp(tok[0], "Translator:")) {
        free(copy);
        return NULL;
    }
    i = parse_name(tok, n, &name);
    t = trans_new(name);
    free(name);
    for (; i < n && ok; i++) {
        char *val = strchr(tok[i], '=');
        if (!val) continue;
        *val++ = 0;
        if (!strcmp(tok[i], "enabled")) t->enabled = atoi(val) != 0;
        else if (!strcmp(tok[i], "in")) ok = parse_action(val, &t->act[0]);
        else if (!strcmp(tok[i], "out")) ok = parse_action(val, &t->act[1]);
    }
    free(copy);
    if (!ok) {
        trans_free(t);
        return NULL;
    }
    return t;
}

static void parse_ports(char *val, IntSet *s)
{
    char *save = NULL, *p = strtok_r(val, ",", &save);
    for (; p; p = strtok_r(NULL, ",", &save)) {
        int idx;
        unesc(p);
        if ((idx = port_find(p)) >= 0) set_put(s, idx, 1);
    }
}

static Preset *parse_preset(char **lines, int nl)
{
    char *copy, *tok[MAXTOK], *name;
    int n, i;
    Preset *p;
    if (nl < 1) return NULL;
    copy = xstrdup(lines[0]);
    n = tokens(copy, tok, MAXTOK);
    if (n == 0 || strcmp(tok[0], "Preset:")) {
        free(copy);
        return NULL;
    }
    i = parse_name(tok, n, &name);
    p = preset_new(name);
    free(name);
    for (; i < n; i++) {
        char *val = strchr(tok[i], '=');
        if (!val) continue;
        *val++ = 0;
        if (!strcmp(tok[i], "active")) p->active = atoi(val) != 0;
        else if (!strcmp(tok[i], "in")) parse_ports(val, &p->ports[0]);
        else if (!strcmp(tok[i], "out")) parse_ports(val, &p->ports[1]);
    }
    free(copy);
    for (int l = 1; l < nl; l++) {
        const char *s = lines[l] + strspn(lines[l], " \t");
        Trans *t;
        if (!strncmp(s, "Preset:", 7)) break;
        if (strncmp(s, "Translator:", 11)) continue;
        if (!(t = parse_trans(s))) {
            preset_free(p);
            return NULL;
        }
        INSERT(p->t, p->nt, p->nt, t);
    }
    return p;
}

static int clamp(int pos, int n)
{
    return pos < 0 ? 0 : pos > n ? n : pos;
}

/* ================================================================ natives */

/* ---------------------------------------------------------------- AppleScriptAction */

jlong J(AppleScriptAction, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jint id, jboolean in)
{
    return init_handle(cr, lg, in);
}

jlong J(AppleScriptAction, nCreate)(JNIEnv *e, jclass c, jint cr, jint lg, jint id, jboolean in)
{
    GUARD;
    Action *a = side_at(cr, lg, in);
    if (!a) return 0;
    act_reset(a, T_SCRIPT);
    return handle_at(cr, lg, in);
}

jstring J(AppleScriptAction, nGetScript)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_SCRIPT, "script"); }
jstring J(AppleScriptAction, nGetDescription)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_SCRIPT, "description"); }
jstring J(AppleScriptAction, nGetScriptName)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_SCRIPT, "scriptName"); }
jstring J(AppleScriptAction, nGetParams)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_SCRIPT, "params"); }

/* stores one field of the AppleScript action on that side; "" = ok */
static jstring script_set(JNIEnv *e, jlong h, const char *k, jstring s)
{
    GUARD;
    Action *a = side_of(h);
    if (!a) return jnew(e, "no such translator");
    if (a->type != T_SCRIPT) act_reset(a, T_SCRIPT);
    act_setj(e, a, k, s);
    return jnew(e, "");
}

jstring J(AppleScriptAction, nSetScript)(JNIEnv *e, jclass c, jlong h, jstring s) { return script_set(e, h, "script", s); }
jstring J(AppleScriptAction, nSetScriptName)(JNIEnv *e, jclass c, jlong h, jstring s) { return script_set(e, h, "scriptName", s); }
jstring J(AppleScriptAction, nSetParams)(JNIEnv *e, jclass c, jlong h, jstring s) { return script_set(e, h, "params", s); }

void J(AppleScriptAction, nSetDescription)(JNIEnv *e, jclass c, jlong h, jstring s)
{
    jstring r = script_set(e, h, "description", s);
    if (r) (*e)->DeleteLocalRef(e, r);
}

void J(AppleScriptAction, nTestExecute)(JNIEnv *e, jclass c, jlong h)
{
    char *msg;
    {
        GUARD;
        Action *a = side_typed(h, T_SCRIPT);
        Str b = { 0 };
        if (!a) {
            sb_puts(&b, "AppleScript test: no AppleScript action to run");
        } else {
            const char *n = act_get(a, "scriptName"), *p = act_get(a, "params"),
                       *s = act_get(a, "script");
            sb_puts(&b, "AppleScript test: would run script '");
            sb_puts(&b, n ? n : "");
            sb_puts(&b, "' with params '");
            sb_puts(&b, p ? p : "");
            sb_puts(&b, "': ");
            sb_puts(&b, s ? s : "");
        }
        msg = sb_take(&b);
    }
    logmsg(e, msg);
    free(msg);
}

void J(AppleScriptAction, setGlobalAppleScript)(JNIEnv *e, jclass c, jstring s)
{
    GUARD;
    free(global_script);
    global_script = jdup(e, s);
}

jstring J(AppleScriptAction, getGlobalAppleScript)(JNIEnv *e, jclass c)
{
    GUARD;
    return jnew(e, global_script);
}

/* ---------------------------------------------------------------- Device */

jint J(Device, nGetDeviceType)(JNIEnv *e, jclass c, jlong h)
{
    GUARD;
    int i;
    switch (dev_decode(h, &i)) {
    case MGR_MIDI: return FOURCC('M', 'I', 'D', 'I');
    case MGR_SERIAL: return FOURCC('S', 'e', 'r', 'P');
    case MGR_TABLET: return FOURCC('T', 'b', 'l', 't');
    }
    return 0;
}

jstring J(Device, nGetName)(JNIEnv *e, jclass c, jlong h)
{
    GUARD;
    int i;
    switch (dev_decode(h, &i)) {
    case MGR_MIDI: return jnew(e, ports[i].name);
    case MGR_SERIAL: return jnew(e, serials[i].name);
    case MGR_TABLET: return jnew(e, "Stand-in Tablet");
    }
    return jnew(e, "");
}

jboolean J(Device, nIsAlias)(JNIEnv *e, jclass c, jlong h)
{
    GUARD;
    int i;
    return dev_decode(h, &i) == MGR_MIDI && ports[i].alias;
}

jboolean J(Device, nIsUsedInProject)(JNIEnv *e, jclass c, jlong h)
{
    GUARD;
    int i;
    return dev_decode(h, &i) == MGR_MIDI && port_used(i);
}

/* ---------------------------------------------------------------- DeviceManager */

jstring J(DeviceManager, nGetTypeName)(JNIEnv *e, jclass c, jlong h)
{
    return jnew(e, h >= MGR_MIDI && h <= MGR_TABLET ? manager_names[h - 1] : "");
}

jlong J(DeviceManager, nGetDevice)(JNIEnv *e, jclass c, jlong h, jint i)
{
    GUARD;
    if (i < 0) return 0;
    if (h == MGR_MIDI) return i < nports ? dev_handle(MGR_MIDI, i) : 0;
    if (h == MGR_TABLET) return i == 0 ? dev_handle(MGR_TABLET, 0) : 0;
    if (h == MGR_SERIAL)
        for (int s = 0, k = 0; s < nserials; s++)
            if (serials[s].present && k++ == i) return dev_handle(MGR_SERIAL, s);
    return 0;
}

jint J(DeviceManager, nGetCount)(JNIEnv *e, jclass c, jlong h)
{
    GUARD;
    int n = 0;
    if (h == MGR_MIDI) return nports;
    if (h == MGR_TABLET) return 1;
    if (h == MGR_SERIAL)
        for (int s = 0; s < nserials; s++) n += serials[s].present;
    return n;
}

jlong J(DeviceManager, nCreateAlias)(JNIEnv *e, jclass c, jlong h, jstring name)
{
    GUARD;
    char *n;
    jlong r = 0;
    if (h != MGR_MIDI) return 0;
    n = jdup(e, name);
    if (*n && port_find(n) < 0) {
        add_port(n, 1);
        r = dev_handle(MGR_MIDI, nports - 1);
    }
    free(n);
    return r;
}

/* ---------------------------------------------------------------- MIDI */

void J(MIDI, refreshDevList)(JNIEnv *e, jclass c, jboolean force)
{
    {
        GUARD;
        scan_serial();
    }
    logmsg(e, "MIDI devices rescanned");
}

jint J(MIDI, getRouteCount)(JNIEnv *e, jclass c)
{
    GUARD;
    return nroutes;
}

void J(MIDI, removeRoute)(JNIEnv *e, jclass c, jint r)
{
    GUARD;
    if (r >= 0 && r < nroutes) REMOVE(routes, nroutes, r);
}

jint J(MIDI, nGetPortCount)(JNIEnv *e, jclass c)
{
    GUARD;
    return nports;
}

#define PORT_OK(i) ((i) >= 0 && (i) < nports)

jstring J(MIDI, nGetPortName)(JNIEnv *e, jclass c, jint i)
{
    GUARD;
    return jnew(e, PORT_OK(i) ? ports[i].name : "");
}

jboolean J(MIDI, nIsAlias)(JNIEnv *e, jclass c, jint i) { GUARD; return PORT_OK(i) && ports[i].alias; }
jboolean J(MIDI, nIsInput)(JNIEnv *e, jclass c, jint i) { GUARD; return PORT_OK(i) && ports[i].in; }
jboolean J(MIDI, nIsOutput)(JNIEnv *e, jclass c, jint i) { GUARD; return PORT_OK(i) && ports[i].out; }
jint J(MIDI, nGetAliasTarget)(JNIEnv *e, jclass c, jint i) { GUARD; return PORT_OK(i) ? ports[i].target : -1; }

void J(MIDI, nSetAliasTarget)(JNIEnv *e, jclass c, jint i, jint t)
{
    GUARD;
    if (PORT_OK(i) && ports[i].alias && (t == -1 || (PORT_OK(t) && !ports[t].alias)))
        ports[i].target = t;
}

static IntSet *default_ports(int preset, int input)
{
    Preset *p = preset_at(preset);
    if (preset == -1) return &proj_ports[input ? 0 : 1];
    return p ? &p->ports[input ? 0 : 1] : NULL;
}

jboolean J(MIDI, nIsDefaultPort)(JNIEnv *e, jclass c, jint preset, jint i, jboolean input)
{
    GUARD;
    IntSet *s = default_ports(preset, input);
    return s && set_has(s, i);
}

void J(MIDI, nSetDefaultPort)(JNIEnv *e, jclass c, jint preset, jint i, jboolean input, jboolean on)
{
    GUARD;
    IntSet *s = default_ports(preset, input);
    if (s && PORT_OK(i)) set_put(s, i, on);
}

jint J(MIDI, nGetRouteSource)(JNIEnv *e, jclass c, jint r) { GUARD; return r >= 0 && r < nroutes ? routes[r].src : -1; }
jint J(MIDI, nGetRouteDestination)(JNIEnv *e, jclass c, jint r) { GUARD; return r >= 0 && r < nroutes ? routes[r].dst : -1; }

void J(MIDI, nAddRoute)(JNIEnv *e, jclass c, jint s, jint d)
{
    GUARD;
    if (!PORT_OK(s) || !PORT_OK(d)) return;
    for (int i = 0; i < nroutes; i++)
        if (routes[i].src == s && routes[i].dst == d) return;
    INSERT(routes, nroutes, nroutes, ((Route){ s, d }));
}

/* ---------------------------------------------------------------- MTAAppActivationJNI */

jlong J(MTAAppActivationJNI, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in) { return init_handle(cr, lg, in); }
jint J(MTAAppActivationJNI, nGetType)(JNIEnv *e, jobject o, jlong h) { return get_int(h, T_APP, "type"); }
jstring J(MTAAppActivationJNI, nGetAppName)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_APP, "app"); }

void J(MTAAppActivationJNI, nSetAction)(JNIEnv *e, jclass c, jint cr, jint lg, jint id, jboolean in,
                                        jint type, jstring app)
{
    GUARD;
    Action *a = side_at(cr, lg, in);
    if (!a) return;
    act_reset(a, T_APP);
    act_seti(a, "type", type);
    act_setj(e, a, "app", app);
}

jobjectArray J(MTAAppActivationJNI, getApplicationList)(JNIEnv *e, jclass c) { return collect(e, T_APP, "app", NULL, 0); }

/* ---------------------------------------------------------------- MTAMIDIPortJNI */

jlong J(MTAMIDIPortJNI, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in) { return init_handle(cr, lg, in); }
jint J(MTAMIDIPortJNI, nGetTypeIn)(JNIEnv *e, jobject o, jlong h) { return get_int(h, T_PORT, "typeIn"); }
jint J(MTAMIDIPortJNI, nGetTypeOut)(JNIEnv *e, jobject o, jlong h) { return get_int(h, T_PORT, "typeOut"); }
jint J(MTAMIDIPortJNI, nGetPortAliasIndex)(JNIEnv *e, jobject o, jlong h) { return get_int(h, T_PORT, "port"); }
jstring J(MTAMIDIPortJNI, nGetAssignTo)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_PORT, "assign"); }

void J(MTAMIDIPortJNI, nSetIncomingAction)(JNIEnv *e, jclass c, jint cr, jint lg, jint id, jint type,
                                           jint port)
{
    GUARD;
    Action *a = side_at(cr, lg, 1);
    if (!a) return;
    act_reset(a, T_PORT);
    act_seti(a, "typeIn", type);
    act_seti(a, "port", PORT_OK(port) ? port : -1);
}

void J(MTAMIDIPortJNI, nSetOutgoingAction)(JNIEnv *e, jclass c, jint cr, jint lg, jint id, jint type,
                                           jint port, jstring assign)
{
    GUARD;
    Action *a = side_at(cr, lg, 0);
    if (!a) return;
    act_reset(a, T_PORT);
    act_seti(a, "typeOut", type);
    act_seti(a, "port", PORT_OK(port) ? port : -1);
    act_setj(e, a, "assign", assign);
}

/* ---------------------------------------------------------------- MTAMIDIRouterJNI */

jlong J(MTAMIDIRouterJNI, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in) { return init_handle(cr, lg, in); }
jint J(MTAMIDIRouterJNI, nGetTypeOut)(JNIEnv *e, jobject o, jlong h) { return get_int(h, T_ROUTER, "type"); }
jint J(MTAMIDIRouterJNI, nGetSourceIndex)(JNIEnv *e, jobject o, jlong h) { return get_int(h, T_ROUTER, "src"); }
jint J(MTAMIDIRouterJNI, nGetDestinationIndex)(JNIEnv *e, jobject o, jlong h) { return get_int(h, T_ROUTER, "dst"); }

void J(MTAMIDIRouterJNI, nSetOutgoingAction)(JNIEnv *e, jclass c, jint cr, jint lg, jint id, jint type,
                                             jint src, jint dst)
{
    GUARD;
    Action *a = side_at(cr, lg, 0);
    if (!a) return;
    act_reset(a, T_ROUTER);
    act_seti(a, "type", type);
    act_seti(a, "src", PORT_OK(src) ? src : -1);
    act_seti(a, "dst", PORT_OK(dst) ? dst : -1);
}

/* ---------------------------------------------------------------- MTAPerformJNI */

jlong J(MTAPerformJNI, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in) { return init_handle(cr, lg, in); }
jstring J(MTAPerformJNI, nGetName)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_PERFORM, "name"); }
jstring J(MTAPerformJNI, nGetParams)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_PERFORM, "params"); }
jobjectArray J(MTAPerformJNI, getPerformNames)(JNIEnv *e, jclass c) { return collect(e, T_PERFORM, "name", NULL, 0); }

void J(MTAPerformJNI, execute)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in)
{
    char *msg;
    {
        GUARD;
        Action *a = side_at(cr, lg, in);
        Str b = { 0 };
        if (!a || a->type != T_PERFORM) {
            sb_puts(&b, "Perform: the translator has no perform action on that side");
        } else {
            const char *n = act_get(a, "name"), *p = act_get(a, "params");
            sb_puts(&b, "Perform '");
            sb_puts(&b, n ? n : "");
            sb_puts(&b, "' would run with params '");
            sb_puts(&b, p ? p : "");
            sb_puts(&b, "'");
        }
        msg = sb_take(&b);
    }
    logmsg(e, msg);
    free(msg);
}

void J(MTAPerformJNI, nSetAction)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in, jstring name,
                                  jstring params)
{
    GUARD;
    Action *a = side_at(cr, lg, in);
    if (!a) return;
    act_reset(a, T_PERFORM);
    act_setj(e, a, "name", name);
    act_setj(e, a, "params", params);
}

/* ---------------------------------------------------------------- MTAPresetJNI */

jlong J(MTAPresetJNI, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in) { return init_handle(cr, lg, in); }
jint J(MTAPresetJNI, nGetType)(JNIEnv *e, jclass c, jlong h) { return get_int(h, T_PRESET, "type"); }
jstring J(MTAPresetJNI, nGetPresetName)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_PRESET, "preset"); }
jstring J(MTAPresetJNI, nGetNumberedPresetString)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_PRESET, "number"); }

void J(MTAPresetJNI, nSetPresetAction)(JNIEnv *e, jclass c, jboolean in, jint cr, jint lg, jint id,
                                       jint type, jstring name, jboolean isVar, jint num)
{
    GUARD;
    Action *a = side_at(cr, lg, in);
    if (!a) return;
    act_reset(a, T_PRESET);
    act_seti(a, "type", type);
    act_setj(e, a, "preset", name);
    act_set_von(a, "number", isVar, num, 1);
}

/* ---------------------------------------------------------------- MTAProjectJNI */

jlong J(MTAProjectJNI, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in) { return init_handle(cr, lg, in); }
jint J(MTAProjectJNI, nGetType)(JNIEnv *e, jobject o, jlong h) { return get_int(h, T_PROJECT, "type"); }

void J(MTAProjectJNI, nSetProjectAction)(JNIEnv *e, jclass c, jboolean in, jint cr, jint lg, jint id,
                                         jint type)
{
    GUARD;
    Action *a = side_at(cr, lg, in);
    if (!a) return;
    act_reset(a, T_PROJECT);
    act_seti(a, "type", type);
}

/* ---------------------------------------------------------------- MTATimerAction */

jlong J(MTATimerAction, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in) { return init_handle(cr, lg, in); }
jstring J(MTATimerAction, nGetName)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_TIMER, "name"); }
jint J(MTATimerAction, nGetType)(JNIEnv *e, jobject o, jlong h) { return get_int(h, T_TIMER, "kind"); }
jstring J(MTATimerAction, nGetRepetitions)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_TIMER, "repetitions"); }
jstring J(MTATimerAction, nGetInitialDelay)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_TIMER, "initialDelay"); }
jstring J(MTATimerAction, nGetDelay)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_TIMER, "delay"); }
jstring J(MTATimerAction, nGetUserParams)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_TIMER, "params"); }
/* the counter variable passed to the setters is the timer's name */
jstring J(MTATimerAction, nGetCounterVar)(JNIEnv *e, jobject o, jlong h) { return get_str(e, h, T_TIMER, "name"); }
jobjectArray J(MTATimerAction, getTimerNames)(JNIEnv *e, jclass c) { return collect(e, T_TIMER, "name", NULL, 0); }

void J(MTATimerAction, executeTimer)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in, jboolean stop)
{
    char *msg;
    {
        GUARD;
        Action *a = side_at(cr, lg, in);
        Str b = { 0 };
        if (!a || a->type != T_TIMER) {
            sb_puts(&b, "Timer: the translator has no timer action on that side");
        } else {
            const char *n = act_get(a, "name");
            sb_puts(&b, "Timer '");
            sb_puts(&b, n ? n : "");
            sb_puts(&b, stop ? "' stopped" : "' started");
        }
        msg = sb_take(&b);
    }
    logmsg(e, msg);
    free(msg);
}

void J(MTATimerAction, nSetStart)(JNIEnv *e, jclass c, jint cr, jint lg, jstring name,
                                  jboolean rVar, jint r, jboolean iVar, jint i, jboolean dVar, jint d,
                                  jstring params)
{
    GUARD;
    Action *a = side_at(cr, lg, 0);
    if (!a) return;
    act_reset(a, T_TIMER);
    act_seti(a, "kind", 0);
    act_setj(e, a, "name", name);
    act_set_von(a, "repetitions", rVar, r, 0);
    act_set_von(a, "initialDelay", iVar, i, 0);
    act_set_von(a, "delay", dVar, d, 0);
    act_setj(e, a, "params", params);
}

void J(MTATimerAction, nSetStop)(JNIEnv *e, jclass c, jint cr, jint lg, jstring name)
{
    GUARD;
    Action *a = side_at(cr, lg, 0);
    if (!a) return;
    act_reset(a, T_TIMER);
    act_seti(a, "kind", 1);
    act_setj(e, a, "name", name);
}

void J(MTATimerAction, nSetIncoming)(JNIEnv *e, jclass c, jint cr, jint lg, jstring name, jstring op,
                                     jstring value)
{
    GUARD;
    Action *a = side_at(cr, lg, 1);
    if (!a) return;
    act_reset(a, T_TIMER);
    act_seti(a, "kind", 2);
    act_setj(e, a, "name", name);
    act_setj(e, a, "operator", op);
    act_setj(e, a, "compare", value);
}

/* ---------------------------------------------------------------- MTAVarSetJNI */

jlong J(MTAVarSetJNI, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in) { return init_handle(cr, lg, in); }
jint J(MTAVarSetJNI, nGetType)(JNIEnv *e, jclass c, jlong h) { return get_int(h, T_VARSET, "type"); }
jboolean J(MTAVarSetJNI, nIsFile)(JNIEnv *e, jclass c, jlong h) { return get_bool(h, T_VARSET, "isFile"); }
jstring J(MTAVarSetJNI, nGetFilename)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_VARSET, "file"); }
jboolean J(MTAVarSetJNI, nGetClearFirst)(JNIEnv *e, jclass c, jlong h) { return get_bool(h, T_VARSET, "clearFirst"); }
jboolean J(MTAVarSetJNI, nIsGlobalStorage)(JNIEnv *e, jclass c, jlong h) { return get_bool(h, T_VARSET, "global"); }
jstring J(MTAVarSetJNI, nGetIncludedVariablesString)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_VARSET, "include"); }
jstring J(MTAVarSetJNI, nGetExcludedVariablesString)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_VARSET, "exclude"); }

/* true: file names of the actions that use a file; false: storage names of the others */
jobjectArray J(MTAVarSetJNI, getFilenames)(JNIEnv *e, jclass c, jboolean files)
{
    return collect(e, T_VARSET, "file", "isFile", files ? 1 : 0);
}

/* called with (translatorId, mode, 0): mode 0 = incoming, 1 = outgoing */
void J(MTAVarSetJNI, nSetAction)(JNIEnv *e, jclass c, jint tid, jint mode, jint id, jint type,
                                 jboolean isFile, jstring file, jboolean clear, jboolean global,
                                 jstring inc, jstring exc)
{
    GUARD;
    Trans *t = trans_by_id(tid);
    Action *a;
    if (!t || mode < 0 || mode > 1) return;
    a = &t->act[mode];
    act_reset(a, T_VARSET);
    act_seti(a, "type", type);
    act_seti(a, "isFile", isFile ? 1 : 0);
    act_setj(e, a, "file", file);
    act_seti(a, "clearFirst", clear ? 1 : 0);
    act_seti(a, "global", global ? 1 : 0);
    act_setj(e, a, "include", inc);
    act_setj(e, a, "exclude", exc);
}

/* ---------------------------------------------------------------- MTHighLevel */

static int is_full(void)
{
    const char *s = getenv("MT_EDITION");
    return s && !strcmp(s, "full");
}

jstring J(MTHighLevel, getAppFullName)(JNIEnv *e, jclass c) { return jnew(e, "MIDI Translation Tool"); }

jstring J(MTHighLevel, getAppNameWithEdition)(JNIEnv *e, jclass c)
{
    return jnew(e, is_full() ? "MIDI Translation Tool Full" : "MIDI Translation Tool Demo");
}

jint J(MTHighLevel, getDemoTimeoutMinutes)(JNIEnv *e, jclass c) { return env_int("MT_DEMO_MINUTES", 20, 1, 20); }
jboolean J(MTHighLevel, isDemoOnly)(JNIEnv *e, jclass c) { return !is_full(); }
jboolean J(MTHighLevel, isLicensed)(JNIEnv *e, jclass c) { return JNI_FALSE; }

jboolean J(MTHighLevel, enterLicenseKey)(JNIEnv *e, jclass c, jstring key)
{
    logmsg(e, "License key refused: this engine accepts no license keys");
    return JNI_FALSE;
}

jint J(MTHighLevel, removeCurrentUserLicense)(JNIEnv *e, jclass c) { return 1; }
jstring J(MTHighLevel, getSupportURL)(JNIEnv *e, jclass c) { return jnew(e, "https://www.example.com/support"); }
jstring J(MTHighLevel, getForumURL)(JNIEnv *e, jclass c) { return jnew(e, "https://www.example.com/forum"); }
jstring J(MTHighLevel, getUpdateURL)(JNIEnv *e, jclass c) { return jnew(e, "https://www.example.com/updates"); }
jstring J(MTHighLevel, getPurchaseURL)(JNIEnv *e, jclass c) { return jnew(e, "https://www.example.com/purchase"); }
jstring J(MTHighLevel, getUserAccountURL)(JNIEnv *e, jclass c) { return jnew(e, "https://www.example.com/account"); }
jboolean J(MTHighLevel, isEngineEnabled)(JNIEnv *e, jclass c) { GUARD; return engine_on != 0; }
void J(MTHighLevel, setEngineEnabled)(JNIEnv *e, jclass c, jboolean on) { GUARD; engine_on = on != 0; }

void J(MTHighLevel, panic)(JNIEnv *e, jclass c)
{
    {
        GUARD;
        engine_on = 0;
    }
    logmsg(e, "Panic: all messages stopped, engine turned off");
}

void J(MTHighLevel, bounceApplicationIcon)(JNIEnv *e, jclass c, jboolean b) {}
jboolean J(MTHighLevel, isScreenReaderRunning)(JNIEnv *e, jclass c) { return JNI_FALSE; }

jstring J(MTHighLevel, askUserForFileDialog)(JNIEnv *e, jclass c, jstring title, jstring folder,
                                             jstring ext, jstring desc, jstring path, jboolean save)
{
    return jnew(e, "");
}

jlongArray J(MTHighLevel, nGetDeviceManagers)(JNIEnv *e, jclass c)
{
    jlong h[3] = { MGR_MIDI, MGR_SERIAL, MGR_TABLET };
    jlongArray a = (*e)->NewLongArray(e, 3);
    if (a) (*e)->SetLongArrayRegion(e, a, 0, 3, h);
    return a;
}

/* ---------------------------------------------------------------- MouseJNI */

jboolean J(MouseJNI, startCaptureTargetWindow)(JNIEnv *e, jclass c, jint t, jint m, jint r) { return JNI_FALSE; }
void J(MouseJNI, stopCaptureMouse)(JNIEnv *e, jclass c) {}
jint J(MouseJNI, identifyTargetWindow)(JNIEnv *e, jclass c, jstring text) { return -1; }

/* ---------------------------------------------------------------- PresetJNI */

jint J(PresetJNI, getPresetCount)(JNIEnv *e, jclass c) { GUARD; return npresets; }

jstring J(PresetJNI, getPresetName)(JNIEnv *e, jclass c, jint p)
{
    GUARD;
    Preset *pr = preset_at(p);
    return jnew(e, pr ? pr->name : "");
}

void J(PresetJNI, setPresetName)(JNIEnv *e, jclass c, jint p, jstring name)
{
    GUARD;
    Preset *pr = preset_at(p);
    if (!pr) return;
    free(pr->name);
    pr->name = jdup(e, name);
}

jboolean J(PresetJNI, isPresetActive)(JNIEnv *e, jclass c, jint p)
{
    GUARD;
    Preset *pr = preset_at(p);
    return pr && pr->active;
}

void J(PresetJNI, setPresetActive)(JNIEnv *e, jclass c, jint p, jboolean on)
{
    GUARD;
    Preset *pr = preset_at(p);
    if (pr) pr->active = on != 0;
}

void J(PresetJNI, addPreset)(JNIEnv *e, jclass c, jint pos, jstring name)
{
    GUARD;
    char *n = jdup(e, name);
    INSERT(presets, npresets, clamp(pos, npresets), preset_new(n));
    free(n);
}

jboolean J(PresetJNI, deletePreset)(JNIEnv *e, jclass c, jint p)
{
    GUARD;
    Preset *pr = preset_at(p);
    if (!pr) return JNI_FALSE;
    REMOVE(presets, npresets, p);
    preset_free(pr);
    return JNI_TRUE;
}

jboolean J(PresetJNI, movePreset)(JNIEnv *e, jclass c, jint from, jint to)
{
    GUARD;
    Preset *pr = preset_at(from);
    if (!pr || to < 0 || to >= npresets) return JNI_FALSE;
    REMOVE(presets, npresets, from);
    INSERT(presets, npresets, to, pr);
    return JNI_TRUE;
}

jobjectArray J(PresetJNI, exportAsText)(JNIEnv *e, jclass c, jint p)
{
    GUARD;
    Preset *pr = preset_at(p);
    char **v;
    int n;
    jobjectArray r;
    if (!pr) return jarr(e, NULL, 0);
    v = preset_lines(pr, &n);
    r = jarr(e, v, n);
    free_list(v, n);
    return r;
}

jobjectArray J(PresetJNI, getClipboardData)(JNIEnv *e, jclass c, jint p)
{
    return Java_com_selrimex_mt_jni_PresetJNI_exportAsText(e, c, p);
}

jboolean J(PresetJNI, addFromClipboardData)(JNIEnv *e, jclass c, jobjectArray data, jint pos)
{
    GUARD;
    int n;
    char **v = jlist(e, data, &n);
    Preset *pr = parse_preset(v, n);
    free_list(v, n);
    if (!pr) return JNI_FALSE;
    for (int i = 0; i < pr->nt; i++) pr->t[i]->id = next_id++;
    INSERT(presets, npresets, clamp(pos, npresets), pr);
    return JNI_TRUE;
}

void J(PresetJNI, savePresetAsTextFile)(JNIEnv *e, jclass c, jstring file, jint p)
{
    char *name = jdup(e, file), msg[600];
    int ok = 0;
    {
        GUARD;
        Preset *pr = preset_at(p);
        FILE *f = pr && *name ? fopen(name, "w") : NULL;
        if (f) {
            int n;
            char **v = preset_lines(pr, &n);
            for (int i = 0; i < n; i++) fprintf(f, "%s\n", v[i]);
            free_list(v, n);
            ok = fclose(f) == 0;
        }
    }
    if (!ok) {
        snprintf(msg, sizeof msg, "Could not save preset %d as text to '%.500s'", (int)p, name);
        logmsg(e, msg);
    }
    free(name);
}

/* ---------------------------------------------------------------- ProjectJNI */

jobjectArray J(ProjectJNI, getPresetNames)(JNIEnv *e, jclass c)
{
    GUARD;
    char **v = xrealloc(NULL, (npresets + 1) * sizeof *v);
    jobjectArray r;
    for (int i = 0; i < npresets; i++) v[i] = presets[i]->name;
    r = jarr(e, v, npresets);
    free(v);
    return r;
}

jint J(ProjectJNI, convertProjectToSimpleMIDI)(JNIEnv *e, jclass c)
{
    GUARD;
    int n = 0;
    for (int p = 0; p < npresets; p++)
        for (int t = 0; t < presets[p]->nt; t++)
            for (int s = 0; s < 2; s++)
                if (presets[p]->t[t]->act[s].type == T_RAW) {
                    presets[p]->t[t]->act[s].type = T_SIMPLE;
                    n++;
                }
    return n;
}

/* ---------------------------------------------------------------- SerialPortDevice */

jint J(SerialPortDevice, nGetBaudRate)(JNIEnv *e, jclass c, jlong h) { GUARD; Serial *s = serial_of(h); return s ? s->baud : 0; }
jint J(SerialPortDevice, nGetDataBits)(JNIEnv *e, jclass c, jlong h) { GUARD; Serial *s = serial_of(h); return s ? s->bits : 0; }
jint J(SerialPortDevice, nGetStopBits)(JNIEnv *e, jclass c, jlong h) { GUARD; Serial *s = serial_of(h); return s ? s->stop : 0; }
jint J(SerialPortDevice, nGetParity)(JNIEnv *e, jclass c, jlong h) { GUARD; Serial *s = serial_of(h); return s ? s->parity : 0; }
jboolean J(SerialPortDevice, nIsExposedToMIDI)(JNIEnv *e, jclass c, jlong h) { GUARD; Serial *s = serial_of(h); return s && s->exposed; }

void J(SerialPortDevice, nSetExposedToMIDI)(JNIEnv *e, jclass c, jlong h, jboolean on)
{
    GUARD;
    Serial *s = serial_of(h);
    if (s) s->exposed = on != 0;
}

jboolean J(SerialPortDevice, nSet)(JNIEnv *e, jclass c, jlong h, jint baud, jint bits, jint parity,
                                   jint stop)
{
    GUARD;
    Serial *s = serial_of(h);
    if (!s || baud <= 0 || bits < 5 || bits > 32 || parity < 0 || parity > 4 || stop < 0 || stop > 2)
        return JNI_FALSE;
    s->baud = baud;
    s->bits = bits;
    s->parity = parity;
    s->stop = stop;
    return JNI_TRUE;
}

/* ---------------------------------------------------------------- TTransMouseAction */

jlong J(TTransMouseAction, nInit)(JNIEnv *e, jclass c, jint cr, jint lg, jboolean in) { return init_handle(cr, lg, in); }
jstring J(TTransMouseAction, nGetWindowsTargetWindow)(JNIEnv *e, jclass c, jlong h) { return get_str(e, h, T_MOUSE, "target"); }

void J(TTransMouseAction, nSetWindowsTargetWindow)(JNIEnv *e, jclass c, jlong h, jstring target)
{
    GUARD;
    Action *a = side_of(h);
    if (!a) return;
    if (a->type != T_MOUSE) act_reset(a, T_MOUSE);
    act_setj(e, a, "target", target);
}

/* ---------------------------------------------------------------- TabletJNI */

jint J(TabletJNI, getTabletCount)(JNIEnv *e, jclass c) { return 1; }
jstring J(TabletJNI, getTabletName)(JNIEnv *e, jclass c, jint t) { return jnew(e, t == 0 ? "Stand-in Tablet" : ""); }
jboolean J(TabletJNI, isTabletCaptured)(JNIEnv *e, jclass c, jint t) { GUARD; return t == 0 && tablet_captured; }

void J(TabletJNI, setMappedTabletEnabled)(JNIEnv *e, jclass c, jint t, jboolean on)
{
    GUARD;
    if (t == 0 || t == -1) tablet_captured = on != 0;
}

/* ---------------------------------------------------------------- TranslatorJNI */

jint J(TranslatorJNI, getTranslatorCount)(JNIEnv *e, jclass c, jint p)
{
    GUARD;
    Preset *pr = preset_at(p);
    return pr ? pr->nt : 0;
}

jint J(TranslatorJNI, getTranslatorId)(JNIEnv *e, jclass c, jint p, jint t)
{
    GUARD;
    Trans *x = trans_at(p, t);
    return x ? x->id : 0;
}

jstring J(TranslatorJNI, getTranslatorName)(JNIEnv *e, jclass c, jint p, jint t)
{
    GUARD;
    Trans *x = trans_at(p, t);
    return jnew(e, x ? x->name : "");
}

void J(TranslatorJNI, setTranslatorName)(JNIEnv *e, jclass c, jint p, jint t, jstring name)
{
    GUARD;
    Trans *x = trans_at(p, t);
    if (!x) return;
    free(x->name);
    x->name = jdup(e, name);
}

jboolean J(TranslatorJNI, isTranslatorEnabled)(JNIEnv *e, jclass c, jint p, jint t)
{
    GUARD;
    Trans *x = trans_at(p, t);
    return x && x->enabled;
}

void J(TranslatorJNI, setTranslatorEnabled)(JNIEnv *e, jclass c, jint p, jint t, jboolean on)
{
    GUARD;
    Trans *x = trans_at(p, t);
    if (x) x->enabled = on != 0;
}

void J(TranslatorJNI, addTranslator)(JNIEnv *e, jclass c, jint p, jint pos, jstring name)
{
    GUARD;
    Preset *pr = preset_at(p);
    char *n;
    Trans *t;
    if (!pr) return;
    n = jdup(e, name);
    t = trans_new(n);
    free(n);
    t->id = next_id++;
    INSERT(pr->t, pr->nt, clamp(pos, pr->nt), t);
}

void J(TranslatorJNI, deleteTranslator)(JNIEnv *e, jclass c, jint p, jint t)
{
    GUARD;
    Trans *x = trans_at(p, t);
    if (!x) return;
    REMOVE(presets[p]->t, presets[p]->nt, t);
    trans_free(x);
}

void J(TranslatorJNI, moveTranslator)(JNIEnv *e, jclass c, jint p, jint from, jint to)
{
    GUARD;
    Trans *x = trans_at(p, from);
    if (!x || to < 0 || to >= presets[p]->nt) return;
    REMOVE(presets[p]->t, presets[p]->nt, from);
    INSERT(presets[p]->t, presets[p]->nt, to, x);
}

jobjectArray J(TranslatorJNI, exportAsText)(JNIEnv *e, jclass c, jint p, jint t)
{
    GUARD;
    Trans *x = trans_at(p, t);
    char *line;
    jobjectArray r;
    if (!x) return jarr(e, NULL, 0);
    line = trans_line(x);
    r = jarr(e, &line, 1);
    free(line);
    return r;
}

jobjectArray J(TranslatorJNI, getClipboardData)(JNIEnv *e, jclass c, jint p, jint t)
{
    return Java_com_selrimex_mt_jni_TranslatorJNI_exportAsText(e, c, p, t);
}

jboolean J(TranslatorJNI, addFromClipboardData)(JNIEnv *e, jclass c, jint p, jobjectArray data, jint pos)
{
    GUARD;
    Preset *pr = preset_at(p);
    int n;
    char **v;
    Trans *t;
    if (!pr) return JNI_FALSE;
    v = jlist(e, data, &n);
    t = n > 0 ? parse_trans(v[0] + strspn(v[0], " \t")) : NULL;
    free_list(v, n);
    if (!t) return JNI_FALSE;
    t->id = next_id++;
    INSERT(pr->t, pr->nt, clamp(pos, pr->nt), t);
    return JNI_TRUE;
}

void J(TranslatorJNI, clearAction)(JNIEnv *e, jclass c, jint p, jint t, jboolean in)
{
    GUARD;
    Action *a = side_at(p, t, in);
    if (a) act_clear(a);
}

jint J(TranslatorJNI, nGetActionType)(JNIEnv *e, jclass c, jint p, jint t, jboolean in)
{
    GUARD;
    Action *a = side_at(p, t, in);
    return a ? a->type : 0;
}
