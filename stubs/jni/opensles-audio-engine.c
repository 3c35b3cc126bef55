/*
 * Stand-in for libopensles-audio-engine.so, the OpenSL ES output of com.jalvilix.audio.OpenSlesAudioThread.
 * No sound leaves the machine: the sink discards the float frames it takes, at the real-time rate
 * of the sample rate given to initEngine, so write blocks as a full buffer queue would.
 */
#include <jni.h>
#include <pthread.h>
#include "pace.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pace_sink sink;
static int open_ = 0;

/* 0 = failure (a rate or buffer size of 0 or less); the queue holds two buffers of bufferSize frames */
JNIEXPORT jint JNICALL Java_com_jalvilix_audio_OpenSlesAudioThread_initEngine(JNIEnv *env, jobject thiz, jint sampleRate, jint bufferSize)
{
	if (sampleRate <= 0 || bufferSize <= 0) return 0;
	pthread_mutex_lock(&lock);
	pace_open(&sink, sampleRate, 2 * bufferSize);
	open_ = 1;
	pthread_mutex_unlock(&lock);
	return 1;
}

JNIEXPORT void JNICALL Java_com_jalvilix_audio_OpenSlesAudioThread_shutdownEngine(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	open_ = 0;
	pthread_mutex_unlock(&lock);
}

/* size counts floats, interleaved stereo: size / 2 frames */
JNIEXPORT void JNICALL Java_com_jalvilix_audio_OpenSlesAudioThread_write(JNIEnv *env, jobject thiz, jfloatArray data, jint size)
{
	pace_sink s;
	pthread_mutex_lock(&lock);
	if (!open_ || size <= 0) {
		pthread_mutex_unlock(&lock);
		return;
	}
	s = sink;
	pthread_mutex_unlock(&lock);
	pace_write(&s, size / 2);
	pthread_mutex_lock(&lock);
	if (open_) sink = s;
	pthread_mutex_unlock(&lock);
}
