// Stand-in for the native audio engine libSuperpoweredPlay (the natives of com.tormenex.superpowered.MusicPlay).
// It plays no sound: it keeps the player's state from the calls, reads WAV headers for the duration, runs the
// position on a clock thread (the "audio output", one tick per buffer), estimates the tempo of a WAV file from its
// samples, and calls MusicPlay.onSuperpoweredPlayCallBack(int) as the engine does (0 can play, 1 load error, 2 end).
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PATH_LEN 4096

typedef struct { int format, channels, rate, bits, block; long offset, size; } Wav;

static struct {
    int samplerate, buffersize;
    char tempFolder[PATH_LEN];
    int downloadStrategy;
    char path[PATH_LEN];
    int loop, offline, stream;
    int loadResult;              // -1 nothing loaded, 0 loaded, 1 load error
    int playing, background;
    double position, duration;   // milliseconds
    double speed;
    float volume;
    char sfxPath[PATH_LEN];
    int sfxOpened;
} st = { .loadResult = -1, .speed = 1, .volume = 1 };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t output;
static int outputRunning, stopOutput;
static JavaVM *vm;
static jclass playClass;
static jmethodID playCallBack;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    JNIEnv *env;
    vm = jvm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "com/tormenex/superpowered/MusicPlay");
    if (c == NULL) return JNI_ERR;
    playClass = (*env)->NewGlobalRef(env, c);
    playCallBack = (*env)->GetStaticMethodID(env, c, "onSuperpoweredPlayCallBack", "(I)V");
    return playCallBack == NULL ? JNI_ERR : JNI_VERSION_1_6;
}

static void callBack(JNIEnv *env, int result) {
    (*env)->CallStaticVoidMethod(env, playClass, playCallBack, (jint) result);
}

static double nowMs(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000.0 + t.tv_nsec / 1e6;
}

// The audio output: each buffer moves a playing player on by the buffer's time times the speed.
static void *outputLoop(void *arg) {
    JNIEnv *env = NULL;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    double last = nowMs();
    for (;;) {
        pthread_mutex_lock(&lock);
        int stop = stopOutput;
        long bufferNs = (long) (1e9 * st.buffersize / st.samplerate);
        double now = nowMs();
        int ended = 0;
        if (st.playing && !st.background) {
            st.position += (now - last) * st.speed;
            if (st.position < 0) st.position = 0;
            if (st.duration > 0 && st.position >= st.duration) {
                if (st.loop) st.position = fmod(st.position, st.duration);
                else { st.position = st.duration; st.playing = 0; ended = 1; }
            }
        }
        last = now;
        pthread_mutex_unlock(&lock);
        if (stop) break;
        if (ended) {
            callBack(env, 2);
            if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
        }
        struct timespec t = { bufferNs / 1000000000L, bufferNs % 1000000000L };
        nanosleep(&t, NULL);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void copyString(JNIEnv *env, jstring s, char *to) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(to, PATH_LEN, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static unsigned readLE(const unsigned char *b, int n) {
    unsigned v = 0;
    for (int i = n - 1; i >= 0; i--) v = v << 8 | b[i];
    return v;
}

// Reads the RIFF/WAVE header; leaves f at the sample data. Returns 0 when f is no WAV file.
static int readWav(FILE *f, Wav *w) {
    unsigned char h[40];
    int haveFmt = 0;
    if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return 0;
    while (fread(h, 1, 8, f) == 8) {
        long size = readLE(h + 4, 4), next = ftell(f) + size + (size & 1);
        if (!memcmp(h, "fmt ", 4) && size >= 16) {
            if (fread(h, 1, size < 40 ? size : 40, f) < 16) return 0;
            w->format = readLE(h, 2);
            if (w->format == 0xFFFE && size >= 26) w->format = readLE(h + 24, 2);
            w->channels = readLE(h + 2, 2);
            w->rate = readLE(h + 4, 4);
            w->block = readLE(h + 12, 2);
            w->bits = readLE(h + 14, 2);
            haveFmt = w->channels > 0 && w->rate > 0 && w->block > 0;
        } else if (!memcmp(h, "data", 4)) {
            w->offset = ftell(f);
            w->size = size;
            return haveFmt;
        }
        fseek(f, next, SEEK_SET);
    }
    return 0;
}

static void openFile(JNIEnv *env, jstring path, jboolean loop, jboolean offline, int stream) {
    pthread_mutex_lock(&lock);
    copyString(env, path, st.path);
    st.loop = loop;
    st.offline = offline;
    st.stream = stream;
    st.playing = 0;
    st.position = 0;
    st.duration = 0;
    st.loadResult = 1;
    FILE *f = stream ? NULL : fopen(st.path, "rb");   // the stand-in fetches no network streams
    if (f != NULL) {
        Wav w;
        if (readWav(f, &w)) st.duration = w.size * 1000.0 / ((double) w.rate * w.block);
        st.loadResult = 0;
        fclose(f);
    }
    int result = st.loadResult;
    pthread_mutex_unlock(&lock);
    callBack(env, result);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_StartAudio(JNIEnv *env, jobject thiz, jint samplerate, jint buffersize) {
    pthread_mutex_lock(&lock);
    st.samplerate = samplerate > 0 ? samplerate : 44100;
    st.buffersize = buffersize > 0 ? buffersize : 512;
    int start = !outputRunning;
    outputRunning = 1;
    stopOutput = 0;
    pthread_mutex_unlock(&lock);
    if (start) pthread_create(&output, NULL, outputLoop, NULL);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_SetTempFolder(JNIEnv *env, jobject thiz, jstring path) {
    pthread_mutex_lock(&lock);
    copyString(env, path, st.tempFolder);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_SetDownloadStrategy(JNIEnv *env, jobject thiz, jint strategy) {
    pthread_mutex_lock(&lock);
    st.downloadStrategy = strategy;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_OpenHLS(JNIEnv *env, jobject thiz, jstring path, jboolean loop, jboolean offline) {
    openFile(env, path, loop, offline, 1);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_Open(JNIEnv *env, jobject thiz, jstring path, jboolean loop, jboolean offline) {
    openFile(env, path, loop, offline, 0);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_OpenSFX(JNIEnv *env, jobject thiz, jstring path) {
    pthread_mutex_lock(&lock);
    copyString(env, path, st.sfxPath);
    FILE *f = fopen(st.sfxPath, "rb");
    st.sfxOpened = f != NULL;
    if (f != NULL) fclose(f);
    pthread_mutex_unlock(&lock);
}

// playing: 1 play, 0 pause, -1 toggle; a player with nothing loaded stays still.
static void setPlaying(int playing) {
    pthread_mutex_lock(&lock);
    if (playing < 0) playing = !st.playing;
    if (st.loadResult == 0) {
        if (playing && !st.playing && st.duration > 0 && st.position >= st.duration) st.position = 0;
        st.playing = playing;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_Play(JNIEnv *env, jobject thiz) { setPlaying(1); }

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_Pause(JNIEnv *env, jobject thiz) { setPlaying(0); }

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_PlayPause(JNIEnv *env, jobject thiz) { setPlaying(-1); }

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_SetSpeed(JNIEnv *env, jobject thiz, jdouble speed) {
    pthread_mutex_lock(&lock);
    st.speed = speed;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_SetVolume(JNIEnv *env, jobject thiz, jfloat volume) {
    pthread_mutex_lock(&lock);
    st.volume = volume;
    pthread_mutex_unlock(&lock);
}

// Moves to target ms (a loaded player only, unless forced); with bCallback tells Unity it can play from there.
JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_SetPosition(JNIEnv *env, jobject thiz, jdouble target, jboolean bCallback, jboolean bForce) {
    pthread_mutex_lock(&lock);
    int moved = st.loadResult == 0 || bForce;
    if (moved) st.position = target < 0 ? 0 : st.duration > 0 && target > st.duration ? st.duration : target;
    pthread_mutex_unlock(&lock);
    if (moved && bCallback) callBack(env, 0);
}

// Moves to the nearest beat at the given tempo.
JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_Seek(JNIEnv *env, jobject thiz, jfloat bpm) {
    pthread_mutex_lock(&lock);
    if (bpm > 0) st.position = round(st.position * bpm / 60000.0) * 60000.0 / bpm;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloat JNICALL Java_com_tormenex_superpowered_MusicPlay_GetPosition(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    float v = st.position;
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jfloat JNICALL Java_com_tormenex_superpowered_MusicPlay_GetDuration(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    float v = st.duration;
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_onBackground(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    st.background = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_onForeground(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    st.background = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tormenex_superpowered_MusicPlay_Cleanup(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int join = outputRunning;
    stopOutput = 1;
    outputRunning = 0;
    pthread_mutex_unlock(&lock);
    if (join) pthread_join(output, NULL);
    pthread_mutex_lock(&lock);
    memset(&st, 0, sizeof st);
    st.loadResult = -1;
    st.speed = 1;
    st.volume = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_tormenex_superpowered_MusicPlay_LoadMusicResult(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int v = st.loadResult;
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jboolean JNICALL Java_com_tormenex_superpowered_MusicPlay_IsPlaying(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int v = st.playing;
    pthread_mutex_unlock(&lock);
    return v ? JNI_TRUE : JNI_FALSE;
}

// The length at hand: the whole of a loaded file; a stream has nothing downloaded here.
JNIEXPORT jint JNICALL Java_com_tormenex_superpowered_MusicPlay_GetCurrentLength(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int v = st.loadResult == 0 && !st.stream ? (int) st.duration : 0;
    pthread_mutex_unlock(&lock);
    return v;
}

static double sampleAt(const unsigned char *p, const Wav *w) {
    switch (w->bits) {
        case 8: return (p[0] - 128) / 128.0;
        case 16: return (short) readLE(p, 2) / 32768.0;
        case 24: return ((int) (readLE(p, 3) << 8) >> 8) / 8388608.0;
        case 32: if (w->format == 3) { float v; memcpy(&v, p, 4); return v; }
                 return (int) readLE(p, 4) / 2147483648.0;
        default: return 0;
    }
}

// Tempo from the samples: RMS energy in 5 ms hops, its rises as onsets, the autocorrelation peak of the onsets
// between 70 and 180 BPM (refined by a parabola), then the beat phase with the most onset energy.
// Returns { bpm, first beat in ms }, { 0, 0 } for a file that isn't a readable WAV or has no beat.
JNIEXPORT jfloatArray JNICALL Java_com_tormenex_superpowered_MusicPlay_GetBPM(JNIEnv *env, jclass clazz, jstring trackFullPath) {
    float out[2] = { 0, 0 };
    char path[PATH_LEN];
    copyString(env, trackFullPath, path);
    FILE *f = fopen(path, "rb");
    Wav w;
    if (f != NULL && readWav(f, &w) && w.bits / 8 * w.channels <= w.block) {
        int hop = w.rate / 200 > 0 ? w.rate / 200 : 1;
        double fps = (double) w.rate / hop;
        long frames = w.size / w.block, n = frames / hop;
        float *onset = calloc(n + 1, sizeof(float));
        unsigned char *buf = malloc((size_t) hop * w.block);
        double lastRms = 0;
        for (long k = 0; k < n && fread(buf, w.block, hop, f) == (size_t) hop; k++) {
            double sum = 0;
            for (int i = 0; i < hop; i++) {
                double m = 0;
                for (int c = 0; c < w.channels; c++) m += sampleAt(buf + i * w.block + c * (w.bits / 8), &w);
                m /= w.channels;
                sum += m * m;
            }
            double rms = sqrt(sum / hop);
            onset[k] = rms > lastRms ? rms - lastRms : 0;
            lastRms = rms;
        }
        int lagMin = (int) (60 * fps / 180), lagMax = (int) ceil(60 * fps / 70);
        double *acf = calloc(lagMax - lagMin + 3, sizeof(double));
        int best = 0;
        for (int lag = lagMin - 1; lag <= lagMax + 1 && lag < n; lag++) {
            for (long k = 0; k + lag < n; k++) acf[lag - lagMin + 1] += onset[k] * onset[k + lag];
            acf[lag - lagMin + 1] /= n - lag;
        }
        for (int lag = lagMin; lag <= lagMax && lag < n - 1; lag++)
            if (acf[lag - lagMin + 1] > 0 && (best == 0 || acf[lag - lagMin + 1] > acf[best - lagMin + 1])) best = lag;
        if (best > 0) {
            double a = acf[best - lagMin], b = acf[best - lagMin + 1], c = acf[best - lagMin + 2], d = a - 2 * b + c;
            double period = best + (d != 0 ? 0.5 * (a - c) / d : 0), bestScore = -1, phase = 0;
            for (int p = 0; p < (int) ceil(period); p++) {
                double score = 0;
                for (double t = p; t < n; t += period) score += onset[(long) (t + 0.5) < n ? (long) (t + 0.5) : n - 1];
                if (score > bestScore) { bestScore = score; phase = p; }
            }
            out[0] = 60 * fps / period;
            out[1] = phase / fps * 1000;
        }
        free(acf);
        free(buf);
        free(onset);
    }
    if (f != NULL) fclose(f);
    jfloatArray result = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, result, 0, 2, out);
    return result;
}
