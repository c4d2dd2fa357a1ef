/* Stand-in for libmyjni, the number-location library behind com.gardevo.demo.JNI; databases in the format of res/raw/solvano. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *key; int code; char *place; } Ent;
typedef struct { char *buf, *ver; int n; Ent *e; } Db;

/* First line: version. Other lines: key[<TAB>areacode<TAB>place]. */
static jlong load(JNIEnv *env, jstring path) {
	if (!path) return 0;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "rb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!f) return 0;
	fseek(f, 0, SEEK_END);
	long len = ftell(f);
	rewind(f);
	Db *d = calloc(1, sizeof *d);
	d->buf = malloc(len + 1);
	d->buf[fread(d->buf, 1, len, f)] = 0;
	fclose(f);
	int lines = 1;
	for (char *c = d->buf; *c; c++) lines += *c == '\n';
	d->e = calloc(lines, sizeof *d->e);
	char *save, *line = strtok_r(d->buf, "\r\n", &save);
	if (!line) { free(d->e); free(d->buf); free(d); return 0; }
	d->ver = line;
	while ((line = strtok_r(NULL, "\r\n", &save))) {
		Ent *x = &d->e[d->n++];
		char *t = strchr(line, '\t');
		x->key = line;
		x->place = "";
		if (t) {
			*t++ = 0;
			x->code = atoi(t);
			if ((t = strchr(t, '\t'))) x->place = t + 1;
		}
	}
	return (jlong)(intptr_t)d;
}

static void unload(jlong h) {
	Db *d = (Db *)(intptr_t)h;
	if (!d) return;
	free(d->e);
	free(d->buf);
	free(d);
}

/* Drops spaces and '-' and a leading "+86", as the callers do. */
static const char *norm(JNIEnv *env, jstring s, char *out, size_t cap) {
	size_t i = 0;
	if (s) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		for (const char *p = c; *p && i + 1 < cap; p++)
			if (*p != ' ' && *p != '-') out[i++] = *p;
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	out[i] = 0;
	return strncmp(out, "+86", 3) ? out : out + 3;
}

static Ent *longest(jlong h, const char *num) {
	Db *d = (Db *)(intptr_t)h;
	Ent *best = NULL;
	size_t bl = 0;
	for (int i = 0; d && i < d->n; i++) {
		size_t l = strlen(d->e[i].key);
		if (l > bl && !strncmp(num, d->e[i].key, l)) { best = &d->e[i]; bl = l; }
	}
	return best;
}

JNIEXPORT jlong JNICALL Java_com_gardevo_demo_JNI_openAddrDb(JNIEnv *env, jobject o, jstring path) {
	return load(env, path);
}

JNIEXPORT jint JNICALL Java_com_gardevo_demo_JNI_getAreaCode(JNIEnv *env, jobject o, jlong h, jstring number) {
	char buf[64];
	Ent *x = longest(h, norm(env, number, buf, sizeof buf));
	return x ? x->code : 0;
}

JNIEXPORT jstring JNICALL Java_com_gardevo_demo_JNI_getAddr(JNIEnv *env, jobject o, jlong h, jstring number) {
	char buf[64];
	Ent *x = longest(h, norm(env, number, buf, sizeof buf));
	return (*env)->NewStringUTF(env, x ? x->place : "unknow address");
}

JNIEXPORT void JNICALL Java_com_gardevo_demo_JNI_closeAddrDb(JNIEnv *env, jobject o, jlong h) {
	unload(h);
}

JNIEXPORT jstring JNICALL Java_com_gardevo_demo_JNI_getVmcVersion(JNIEnv *env, jobject o, jlong h) {
	return h ? (*env)->NewStringUTF(env, ((Db *)(intptr_t)h)->ver) : NULL;
}

