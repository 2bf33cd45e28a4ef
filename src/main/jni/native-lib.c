/*
 * native-lib: builds the ffmpeg argument arrays for NativeUtils. Each array holds the arguments
 * without the program name, one element per argument (paths as given, no shell quoting); ffmpeg
 * picks the codec from the output file's extension, and -vn drops cover art and video.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_ralvilia_musiceditor_tools_utils_NativeUtils.h"

typedef struct {
    JNIEnv *env;
    jobject *items;
    int count;
    int capacity;
} Args;

static void add(Args *args, jobject item) {
    if (args->count == args->capacity) {
        args->capacity = args->capacity ? args->capacity * 2 : 16;
        args->items = realloc(args->items, sizeof(jobject) * args->capacity);
    }
    args->items[args->count++] = item;
}

static void add_text(Args *args, const char *text) {
    add(args, (*args->env)->NewStringUTF(args->env, text));
}

static jobjectArray to_array(Args *args) {
    JNIEnv *env = args->env;
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array = (*env)->NewObjectArray(env, args->count, string_class, NULL);
    int i;
    for (i = 0; i < args->count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, args->items[i]);
    }
    free(args->items);
    return array;
}

static Args begin(JNIEnv *env) {
    Args args = {env, NULL, 0, 0};
    (*env)->EnsureLocalCapacity(env, 64);
    add_text(&args, "-y");
    return args;
}

/* Writes a float with '.' whatever the C locale, up to six decimals without trailing zeros. */
static void format_float(char *out, size_t size, float value) {
    long long scaled = llround(fabs((double) value) * 1000000.0);
    int length = snprintf(out, size, "%s%lld.%06lld", value < 0 ? "-" : "", scaled / 1000000, scaled % 1000000);
    while (length > 0 && out[length - 1] == '0') {
        out[--length] = '\0';
    }
    if (length > 0 && out[length - 1] == '.') {
        out[--length] = '\0';
    }
}

/* -y -ss start -i in -t duration -vn out */
static jobjectArray part_command(JNIEnv *env, jstring in, jstring start, jstring duration, jstring out) {
    Args args = begin(env);
    add_text(&args, "-ss");
    add(&args, start);
    add_text(&args, "-i");
    add(&args, in);
    add_text(&args, "-t");
    add(&args, duration);
    add_text(&args, "-vn");
    add(&args, out);
    return to_array(&args);
}

/* -y -i in -vn [filter option, filter] out */
static jobjectArray filter_command(JNIEnv *env, jstring in, const char *option, const char *filter, jstring out) {
    Args args = begin(env);
    add_text(&args, "-i");
    add(&args, in);
    add_text(&args, "-vn");
    if (option != NULL) {
        add_text(&args, option);
        add_text(&args, filter);
    }
    add(&args, out);
    return to_array(&args);
}

/* -y -i in0 ... -i inN-1 -filter_complex [0:a]...[N-1:a]concat=n=N:v=0:a=1[a] -map [a] out */
static jobjectArray concat_command(JNIEnv *env, jstring *inputs, int count, jstring out) {
    Args args = begin(env);
    size_t size = (size_t) count * 16 + 48;
    char *filter = malloc(size);
    size_t used = 0;
    int i;
    for (i = 0; i < count; i++) {
        add_text(&args, "-i");
        add(&args, inputs[i]);
        used += snprintf(filter + used, size - used, "[%d:a]", i);
    }
    snprintf(filter + used, size - used, "concat=n=%d:v=0:a=1[a]", count);
    add_text(&args, "-filter_complex");
    add_text(&args, filter);
    free(filter);
    add_text(&args, "-map");
    add_text(&args, "[a]");
    add(&args, out);
    return to_array(&args);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_copyCommand
        (JNIEnv *env, jclass clazz, jstring in, jstring start, jstring duration, jstring out) {
    return part_command(env, in, start, duration, out);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_trimeCommand
        (JNIEnv *env, jclass clazz, jstring in, jstring start, jstring duration, jstring out) {
    return part_command(env, in, start, duration, out);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_splitCommand_11
        (JNIEnv *env, jclass clazz, jstring in, jstring time, jstring out) {
    Args args = begin(env);
    add_text(&args, "-i");
    add(&args, in);
    add_text(&args, "-t");
    add(&args, time);
    add_text(&args, "-vn");
    add(&args, out);
    return to_array(&args);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_splitCommand_12
        (JNIEnv *env, jclass clazz, jstring in, jstring start, jstring duration, jstring out) {
    return part_command(env, in, start, duration, out);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_mergeCommand
        (JNIEnv *env, jclass clazz, jobject context, jstring unused, jobjectArray inputs, jstring out) {
    int count = (*env)->GetArrayLength(env, inputs);
    jstring *items = malloc(sizeof(jstring) * (count > 0 ? count : 1));
    jobjectArray result;
    int i;
    (*env)->EnsureLocalCapacity(env, count * 2 + 64);
    for (i = 0; i < count; i++) {
        items[i] = (jstring) (*env)->GetObjectArrayElement(env, inputs, i);
    }
    result = concat_command(env, items, count, out);
    free(items);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_removePartMergeCommand
        (JNIEnv *env, jclass clazz, jstring first, jstring second, jstring out) {
    jstring items[2];
    items[0] = first;
    items[1] = second;
    return concat_command(env, items, 2, out);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_videoToAudioCommand
        (JNIEnv *env, jclass clazz, jstring in, jstring out) {
    return filter_command(env, in, NULL, NULL, out);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_audioConverterCommand
        (JNIEnv *env, jclass clazz, jstring in, jstring out) {
    return filter_command(env, in, NULL, NULL, out);
}

/* -y -i in -vn -ac channels -b:a bitrate -ar sampleRate out */
JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_compressCommand
        (JNIEnv *env, jclass clazz, jstring in, jstring channels, jstring bitrate, jstring sampleRate, jstring out) {
    Args args = begin(env);
    add_text(&args, "-i");
    add(&args, in);
    add_text(&args, "-vn");
    add_text(&args, "-ac");
    add(&args, channels);
    add_text(&args, "-b:a");
    add(&args, bitrate);
    add_text(&args, "-ar");
    add(&args, sampleRate);
    add(&args, out);
    return to_array(&args);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_reverseCommand
        (JNIEnv *env, jclass clazz, jstring in, jstring out) {
    return filter_command(env, in, "-af", "areverse", out);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_volumeBoosterCommand
        (JNIEnv *env, jclass clazz, jstring in, jint decibels, jstring out) {
    char filter[48];
    snprintf(filter, sizeof filter, "volume=%ddB", (int) decibels);
    return filter_command(env, in, "-af", filter, out);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_speedCommand
        (JNIEnv *env, jclass clazz, jobject context, jstring in, jfloat factor, jstring out) {
    char number[48];
    char filter[64];
    format_float(number, sizeof number, factor);
    snprintf(filter, sizeof filter, "atempo=%s", number);
    return filter_command(env, in, "-filter:a", filter, out);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_muteCommand
        (JNIEnv *env, jclass clazz, jstring in, jint start, jint end, jstring out) {
    char filter[96];
    snprintf(filter, sizeof filter, "volume=enable='between(t,%d,%d)':volume=0", (int) start, (int) end);
    return filter_command(env, in, "-af", filter, out);
}

/* The caller passes the duration mode ("shortest" or "longest") before the output path. */
JNIEXPORT jobjectArray JNICALL Java_com_ralvilia_musiceditor_tools_utils_NativeUtils_mixAudioCommand
        (JNIEnv *env, jclass clazz, jstring first, jstring second, jfloat volume1, jfloat volume2,
         jstring mode, jstring out) {
    Args args = begin(env);
    char number1[48];
    char number2[48];
    char filter[256];
    const char *duration = (*env)->GetStringUTFChars(env, mode, NULL);
    format_float(number1, sizeof number1, volume1);
    format_float(number2, sizeof number2, volume2);
    snprintf(filter, sizeof filter,
             "[0:a]volume=%s[a0];[1:a]volume=%s[a1];[a0][a1]amix=inputs=2:duration=%s[a]",
             number1, number2, duration);
    (*env)->ReleaseStringUTFChars(env, mode, duration);
    add_text(&args, "-i");
    add(&args, first);
    add_text(&args, "-i");
    add(&args, second);
    add_text(&args, "-filter_complex");
    add_text(&args, filter);
    add_text(&args, "-map");
    add_text(&args, "[a]");
    add(&args, out);
    return to_array(&args);
}
