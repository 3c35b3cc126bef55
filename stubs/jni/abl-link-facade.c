/*
 * Stand-in for libabl-link-facade.so, the Ableton Link facade of com.jalvilix.abllink.AblLink.
 * A Link session of this one peer: no network, numPeers() is always 0. The timeline runs on
 * CLOCK_MONOTONIC (the clock of System.nanoTime() on Linux): beat(t) = beatOrigin +
 * (t - timeOrigin) * tempo / 60 s, with t in microseconds plus the output offset. Tempo changes
 * keep the beat continuous; phase = beat mod quantum; a beat has 4 steps. The get* values are the
 * ones captured by the last tick. A test plays another peer through stubs.LinkPeer (its tempo
 * and start/stop changes reach the session without a network; start/stop only with start/stop
 * sync on). Plain POSIX C.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <time.h>
#include <pthread.h>

#define STEPS_PER_BEAT 4.0

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct {
	int exists;
	int enabled;
	int start_stop_sync;
	double tempo;
	double quantum;
	double beat_origin;
	double time_origin_us;
	double offset_us;
	int playing;
	int peer_playing;	/* the start/stop state the other peers see */
	/* captured by the last tick */
	double inc_tempo, inc_beat, inc_phase, inc_step;
	int inc_playing;
	int last_peers;
} s = { 0, 0, 0, 120.0, 4.0, 0.0, 0.0, 0.0, 0, 0, 120.0, 0.0, 0.0, 0.0, 0, 0 };

static double now_us(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (double) ts.tv_sec * 1e6 + (double) ts.tv_nsec / 1e3;
}

static double clamp_tempo(double bpm)
{
	return bpm < 20.0 ? 20.0 : bpm > 999.0 ? 999.0 : bpm;
}

static double beat_at(double t_us)
{
	return s.beat_origin + (t_us - s.time_origin_us) * s.tempo / 60e6;
}

static void set_tempo(double bpm)
{
	double t = now_us();
	s.beat_origin = beat_at(t);
	s.time_origin_us = t;
	s.tempo = clamp_tempo(bpm);
}

/* the changes since the last tick: bit 0 the peer count, 0x10 the tempo, 0x10000 playing */
static int capture(void)
{
	double beat = beat_at(now_us() + s.offset_us);
	double phase = fmod(beat, s.quantum);
	int changes = (s.tempo != s.inc_tempo ? 0x10 : 0) | (s.playing != s.inc_playing ? 0x10000 : 0);
	if (phase < 0) phase += s.quantum;
	s.inc_tempo = s.tempo;
	s.inc_beat = beat;
	s.inc_phase = phase;
	s.inc_step = beat * STEPS_PER_BEAT;
	s.inc_playing = s.playing;
	if (s.last_peers != 0) {
		s.last_peers = 0;
		changes |= 1;
	}
	return changes;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_jalvilix_abllink_AblLink_##name
#define LOCKED(stmt) do { pthread_mutex_lock(&lock); stmt; pthread_mutex_unlock(&lock); } while (0)

/* a new session, disabled, at bpm, beat 0 now */
FN(void, initEngine)(JNIEnv *e, jobject o, jdouble bpm)
{
	LOCKED(
		s.exists = 1; s.enabled = 0; s.playing = 0; s.peer_playing = 0; s.offset_us = 0.0; s.quantum = 4.0;
		s.tempo = clamp_tempo(bpm); s.beat_origin = 0.0; s.time_origin_us = now_us(); s.last_peers = 0;
		capture());
}

FN(void, shutdownEngine)(JNIEnv *e, jobject o) { LOCKED(s.exists = 0; s.enabled = 0); }

FN(jint, ablLinkTick)(JNIEnv *e, jobject o, jint localUid)
{
	int r;
	LOCKED(r = capture());
	return r;
}

FN(void, ablLinkDisabledTick)(JNIEnv *e, jobject o, jint localUid) { LOCKED(capture()); }

FN(void, enable)(JNIEnv *e, jobject o, jboolean on) { LOCKED(s.enabled = s.exists && on); }

FN(jboolean, isEnabled)(JNIEnv *e, jobject o)
{
	int r;
	LOCKED(r = s.enabled);
	return r ? JNI_TRUE : JNI_FALSE;
}

/* the caller (AblLinkManager.setOffset) passes milliseconds */
FN(void, setOffsetMs)(JNIEnv *e, jobject o, jdouble ms) { LOCKED(s.offset_us = ms * 1000.0); }

/* beat `beat` falls at host time `timeMicros` (CLOCK_MONOTONIC microseconds) */
FN(void, reset)(JNIEnv *e, jobject o, jdouble beat, jdouble timeMicros)
{
	LOCKED(s.beat_origin = beat; s.time_origin_us = timeMicros);
}

FN(void, setQuantum)(JNIEnv *e, jobject o, jdouble q) { LOCKED(if (q > 0) s.quantum = q); }

FN(jdouble, getQuantum)(JNIEnv *e, jobject o)
{
	double r;
	LOCKED(r = s.quantum);
	return r;
}

FN(void, enableStartStopSync)(JNIEnv *e, jobject o, jboolean on) { LOCKED(s.start_stop_sync = on ? 1 : 0); }

FN(jboolean, isStartStopSyncEnabled)(JNIEnv *e, jobject o)
{
	int r;
	LOCKED(r = s.start_stop_sync);
	return r ? JNI_TRUE : JNI_FALSE;
}

/* start/stop reaches the other peers, and theirs reaches the app, only with start/stop sync on */
static void set_playing(int p)
{
	s.playing = p;
	if (s.start_stop_sync) s.peer_playing = p;
}

FN(void, presetIsPlaying)(JNIEnv *e, jobject o, jint p) { LOCKED(set_playing(p)); }
FN(void, refreshIsPlaying)(JNIEnv *e, jobject o, jint p) { LOCKED(set_playing(p)); }

FN(jint, getIncIsPlaying)(JNIEnv *e, jobject o)
{
	int r;
	LOCKED(r = s.inc_playing);
	return r;
}

FN(void, presetTempo)(JNIEnv *e, jobject o, jdouble bpm) { LOCKED(set_tempo(bpm)); }
FN(void, refreshTempo)(JNIEnv *e, jobject o, jdouble bpm) { LOCKED(set_tempo(bpm)); }

#define GETD(name, field) FN(jdouble, name)(JNIEnv *e, jobject o) { double r; LOCKED(r = field); return r; }
GETD(getIncTempo, s.inc_tempo)
GETD(getIncCurrPhase, s.inc_phase)
GETD(getIncCurrStep, s.inc_step)
GETD(getIncStepsPerBeat, STEPS_PER_BEAT)
GETD(getIncCurrBeatTime, s.inc_beat)

/* other peers: none, nothing goes on the network */
FN(jint, numPeers)(JNIEnv *e, jobject o) { return 0; }

/* stubs.LinkPeer: another peer of the session sets its tempo, or reads the tempo it holds */
JNIEXPORT void JNICALL Java_stubs_LinkPeer_setTempo(JNIEnv *e, jclass c, jdouble bpm) { LOCKED(set_tempo(bpm)); }

JNIEXPORT jdouble JNICALL Java_stubs_LinkPeer_getTempo(JNIEnv *e, jclass c)
{
	double r;
	LOCKED(r = s.tempo);
	return r;
}

/* the peer starts or stops the session, or reads whether it plays */
JNIEXPORT void JNICALL Java_stubs_LinkPeer_setPlaying(JNIEnv *e, jclass c, jboolean p)
{
	LOCKED(s.peer_playing = p ? 1 : 0; if (s.start_stop_sync) s.playing = s.peer_playing);
}

JNIEXPORT jboolean JNICALL Java_stubs_LinkPeer_isPlaying(JNIEnv *e, jclass c)
{
	int r;
	LOCKED(r = s.peer_playing);
	return r ? JNI_TRUE : JNI_FALSE;
}
