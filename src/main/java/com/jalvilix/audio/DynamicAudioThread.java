/*
 * Drives a low-latency AudioTrack and shrinks or grows its buffer at run time while the worker
 * thread writes to it. initBuffers creates the track before the inherited setup so the track's own
 * sample rate can be read. prepare resets the buffer to full capacity, starts a one-second timer
 * that logs latency changes, and launches run(). After each enabled write, run() calls
 * tuneLatency, a state machine that waits for playback to advance, then cuts the buffer one device
 * period at a time, then watches the underrun count and may add one period back. stopOutput clears
 * playing2 and cancels the timer, and run() then stops and releases the track.
 */
package com.jalvilix.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import unnamed.ErrorUtil;
import unnamed.RepeatingTimer;
import unnamed.ThreadUtils;
import unnamed.TickListener;

public class DynamicAudioThread extends AudioTrackThread {

	public static boolean autoTuneEnabled = true;

	public int framesPerBuffer = 64;
	public int bufferSizeFrames;
	public int tuningState = 0;  // 0 = waiting for playback, 1 = shrinking, 2 = watching underruns, 3 = done
	public int lastUnderrunCount;
	public int stableCount = 0;
	/**
	 * Set by applyBufferSize to a quarter of the size the track accepted, e.g. 96 for 384 frames;
	 * tuneLatency compares stableCount against it.
	 */
	public int stableThreshold = -1;

	public boolean playing2 = false;
	public AudioTrack audioTrack2 = null;

	public RepeatingTimer latencyTimer;
	public boolean usingPerformanceMode;

	public DynamicAudioThread(Context context, boolean manageFocus) {
		super(context, manageFocus);
		readAudioProperties(context);
	}

	@Override
	public boolean prepare() {
		resetBufferSize();

		// Converts frames to milliseconds and rounds: 192 frames at 48000 Hz gives 4 ms.
		setLatencyMs((int)(audioTrack2.getBufferSizeInFrames() * 1000.0 / getSampleRateOut() + 0.5));
		System.out.println("Open audio output at dynamic latency, ~3-" + getLatencyMs() + "ms");

		if (latencyTimer != null) {
			latencyTimer.cancel();
			latencyTimer = null;
		}
		// Each tick recomputes latency from the track's current buffer, which tuneLatency resizes
		// on the worker thread, and logs only when the value moved. An IllegalStateException from
		// a released track is ignored.
		latencyTimer = new RepeatingTimer(1000, 1, new TickListener() { public void onTick() {
			try {
				int previousLatencyMs = getLatencyMs();
				int newLatencyMs = (int)(audioTrack2.getBufferSizeInFrames() * 1000.0 / getSampleRateOut() + 0.5);
				if (newLatencyMs != previousLatencyMs) {
					setLatencyMs(newLatencyMs);
					System.out.println("Audio output latency tuned from "
						+ previousLatencyMs
						+ "ms to "
						+ getLatencyMs()
						+ "ms"
					);
				}
			} catch (IllegalStateException e) { }
		}}, true);

		audioTrack2.play();
		allocateBuffers();
		playing2 = true;
		workerThread = ThreadUtils.createThreadWithPriority(Process.THREAD_PRIORITY_BACKGROUND, this);
		workerThread.start();
		return true;
	}

	@Override
	public void stopOutput() {
		playing2 = false;

		workerThread = null;
		if (latencyTimer != null) {
			latencyTimer.cancel();
			latencyTimer = null;
		}
	}

	@Override
	public int getNativeSampleRate() {
		// Reads the rate from audioTrack2, so the track must already exist. initBuffers calls
		// createTrack before super.initBuffers, which is where this value is read.
		return audioTrack2.getSampleRate();
	}

	public final void createTrack() {
		usingPerformanceMode = true;
		audioAttributes = new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.build();
		// No sample rate is set, so the track runs at its own output rate, which
		// getNativeSampleRate reports.
		AudioFormat audioFormat = new AudioFormat.Builder()
				.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
				.setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
				.build();
		AudioTrack.Builder audioTrackBuilder = new AudioTrack.Builder()
				.setAudioAttributes(audioAttributes)
				.setAudioFormat(audioFormat)
				.setTransferMode(AudioTrack.MODE_STREAM);
		audioTrackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
		// Requests (bytesPerSample + channelCount) * 3072 bytes, e.g. 12288 with both at 2. The
		// size the track grants, read back in frames, becomes bufferSizeFrames, the ceiling for
		// every later resize.
		audioTrackBuilder.setBufferSizeInBytes((bytesPerSample + channelCount) * 3072);
		AudioTrack at = audioTrackBuilder.build();
		if (at != null) {
			bufferSizeFrames = at.getBufferSizeInFrames();
			audioTrack2 = at;
			requestFocus();
		}
		else {
			ErrorUtil.fail("ERROR: Unable to initialize the AudioTrack N audio system");
		}
	}

	public final boolean canChangeBufferBy(int delta) {
		int currentSize = audioTrack2.getBufferSizeInFrames();
		// Works in whole device periods: with framesPerBuffer 192 and 576 frames now, delta -1
		// asks for 384. It returns true without resizing when the target is zero periods or
		// exceeds bufferSizeFrames. Otherwise it returns true only when the track reports the same
		// size as before.
		int multiples = currentSize / framesPerBuffer + delta;
		if (multiples <= 0) return true;
		int newSize = multiples * framesPerBuffer;
		if (newSize <= bufferSizeFrames) {
			int result = applyBufferSize(newSize);
			return result == currentSize;
		}
		return true;
	}

	public final void readAudioProperties(Context context) {
		try {
			audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			// A missing or non-numeric property makes the constructor throw a RuntimeException.
			framesPerBuffer = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
		}
		catch (Exception e) {
			throw new RuntimeException("ERROR: cannot lookup optimal audio settings", e);
		}
	}
	public final void resetBufferSize() {
		tuningState = 0;
		// Each prepare restarts tuning from the waiting state at full capacity.
		applyBufferSize(bufferSizeFrames);
	}
	public final int applyBufferSize(int newSizeFrames) {
		int actualSize = audioTrack2.setBufferSizeInFrames(newSizeFrames);
		if (actualSize > 0) {
			stableThreshold = actualSize / 4;
		}
		return actualSize;
	}
	public final void tuneLatency() {
		switch (tuningState) {
			case 0: // Wait until playback has advanced a few buffers
				// Eight periods must have played first, e.g. 1536 frames with framesPerBuffer 192.
				if (audioTrack2.getPlaybackHeadPosition() > framesPerBuffer * 8) {
					tuningState = 1;
					lastUnderrunCount = audioTrack2.getUnderrunCount();
				}
				break;
			case 1: // Try to shrink the buffer for lowest latency
				int underrunCount = audioTrack2.getUnderrunCount();
				// Shrinks by one period per call until canChangeBufferBy returns true, then moves
				// on to watching underruns.
				boolean changed = canChangeBufferBy(-1);
				if (changed) {
					tuningState = 2;
				}
				lastUnderrunCount = underrunCount;
				break;
			case 2: // Test if we should grow the buffer size for more safety
				underrunCount = audioTrack2.getUnderrunCount();
				// stableCount rises on each call while the underrun count exceeds
				// lastUnderrunCount. At or below the threshold, calls return early without
				// recording the count, except every 64th call, so the same rise is seen again.
				// Past the threshold (e.g. the 97th call with threshold 96), one period is added
				// if autoTuneEnabled is set, and the count restarts.
				if (underrunCount > lastUnderrunCount) {
					int gap = ++stableCount;
					if (gap <= stableThreshold) {
						if ((gap & 63) != 0) {
							return;
						}
					} else {
						if (autoTuneEnabled) {
							changed = canChangeBufferBy(1);
							if (changed) {
								tuningState = 3;
							}
						}
						stableCount = 0;
					}
				}
				lastUnderrunCount = underrunCount;
				break;
			case 3: // Buffer has stabilized
				break;
		}
	}

	@Override
	public void initBuffers() {
		setBufferDefaults();
		createTrack();
		super.initBuffers();
	}

	@Override
	public void run() {
		// Set audio thread priority
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		} catch (Exception e) {
			System.out.println("Set audio thread priority failed: " + e.getMessage());
		}

		int chunkSize;
		final byte[] data = outBytes;
		final AudioTrack at = audioTrack2;
		if (sameRate) { // no resampling needed
			while(playing2) {
				chunkSize = copyToPcm16();
				if (outputEnabled) {
					at.write(data, 0, chunkSize);
					// Tuning runs only after a real write, so while output is disabled the buffer
					// size stays as it is.
					tuneLatency();
				}
			}
		}
		else {
			while(playing2) {
				chunkSize = resampleToPcm16();
				if (outputEnabled) {
					at.write(data, 0, chunkSize);
					tuneLatency();
				}
			}
		}
		at.stop();
		at.release();
		audioTrack2 = null;
	}
}
