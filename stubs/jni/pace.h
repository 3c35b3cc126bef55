/*
 * Stand-in helper (no outside code): the clock and the real-time pacing shared by the audio sink
 * stand-ins opensles-audio-engine.c and aaudio-audio-engine.c. Plain POSIX C.
 */
#ifndef STUB_PACE_H
#define STUB_PACE_H

#include <stdint.h>
#include <time.h>
#include <errno.h>

static int64_t pace_now_us(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (int64_t) ts.tv_sec * 1000000 + ts.tv_nsec / 1000;
}

static void pace_sleep_us(int64_t us)
{
	struct timespec ts;
	if (us <= 0) return;
	ts.tv_sec = us / 1000000;
	ts.tv_nsec = (long) (us % 1000000) * 1000;
	while (nanosleep(&ts, &ts) == -1 && errno == EINTR) {
	}
}

/* A device sink: frames leave it at `rate` per second; it holds at most `lead` frames ahead. */
typedef struct {
	int rate;
	int lead;
	int64_t start_us;  /* when frame 0 of this run started playing */
	int64_t written;   /* frames taken since start_us */
} pace_sink;

static void pace_open(pace_sink *s, int rate, int lead)
{
	s->rate = rate;
	s->lead = lead;
	s->start_us = pace_now_us();
	s->written = 0;
}

/* Takes `frames` frames and blocks until no more than `lead` frames wait to be played. */
static void pace_write(pace_sink *s, int64_t frames)
{
	int64_t now = pace_now_us();
	int64_t played = (now - s->start_us) * s->rate / 1000000;
	if (played > s->written) {
		/* underrun: the device ran dry, so it starts again from now instead of bursting */
		s->start_us = now;
		s->written = 0;
	}
	s->written += frames;
	if (s->written > s->lead) {
		int64_t due = s->start_us + (s->written - s->lead) * 1000000 / s->rate;
		pace_sleep_us(due - now);
	}
}

#endif
