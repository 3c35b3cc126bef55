/*
 * Stand-in for libaaudio-audio-engine.so, the AAudio output of com.jalvilix.audio.AaudioAudioThread.
 * A 48000 Hz stereo float stream (env STUB_AUDIO_RATE changes the rate) with 192-frame bursts and
 * a buffer of 192 x bufferFactor frames. No sound leaves the machine: write discards the frames at
 * the real-time rate, so it blocks as a device would, and returns 1 while the stream is open.
 */
#include <jni.h>
#include <stdlib.h>
#include <pthread.h>
#include "pace.h"

#define BURST_FRAMES 192

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pace_sink sink;
static int open_ = 0;
static int rate = 48000;
static int buffer_frames = BURST_FRAMES;

static int device_rate(void)
{
	const char *r = getenv("STUB_AUDIO_RATE");
	int v = r ? atoi(r) : 0;
	return v > 0 ? v : 48000;
}

/* bufferFactor is 8, 4, 2 or 1 bursts; 0 = failure */
JNIEXPORT jint JNICALL Java_com_jalvilix_audio_AaudioAudioThread_initEngine(JNIEnv *env, jobject thiz, jint bufferFactor)
{
	if (bufferFactor <= 0) return 0;
	pthread_mutex_lock(&lock);
	rate = device_rate();
	buffer_frames = BURST_FRAMES * bufferFactor;
	pace_open(&sink, rate, buffer_frames);
	open_ = 1;
	pthread_mutex_unlock(&lock);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_jalvilix_audio_AaudioAudioThread_getAAudioSampleRate(JNIEnv *env, jobject thiz)
{
	int r;
	pthread_mutex_lock(&lock);
	r = open_ ? rate : device_rate();
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jint JNICALL Java_com_jalvilix_audio_AaudioAudioThread_getAAudioBufferSizeInFrames(JNIEnv *env, jobject thiz)
{
	int b;
	pthread_mutex_lock(&lock);
	b = buffer_frames;
	pthread_mutex_unlock(&lock);
	return b;
}

JNIEXPORT void JNICALL Java_com_jalvilix_audio_AaudioAudioThread_shutdownEngine(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	open_ = 0;
	pthread_mutex_unlock(&lock);
}

/* size counts floats, interleaved stereo; 1 = keep writing, 0 = the stream is closed */
JNIEXPORT jint JNICALL Java_com_jalvilix_audio_AaudioAudioThread_write(JNIEnv *env, jobject thiz, jfloatArray data, jint size)
{
	pace_sink s;
	pthread_mutex_lock(&lock);
	if (!open_) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	s = sink;
	pthread_mutex_unlock(&lock);
	if (size > 0) pace_write(&s, size / 2);
	pthread_mutex_lock(&lock);
	if (open_) sink = s;
	pthread_mutex_unlock(&lock);
	return 1;
}
