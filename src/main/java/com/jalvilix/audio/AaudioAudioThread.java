package com.jalvilix.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Process;

import unnamed.ErrorUtil;
import unnamed.ThreadUtils;

/**
 * Output thread that writes float samples through a native AAudio engine loaded from the library
 * below.
 */
public class AaudioAudioThread extends AudioTrackThread {

	private native int getAAudioBufferSizeInFrames();
	private native int getAAudioSampleRate();

	public native int initEngine(int bufferFactor);
	public native void shutdownEngine();
	public native int write(float[] data, int size);

	static { // Load the native AAudio engine
		System.loadLibrary("aaudio-audio-engine");
	}

	public volatile boolean engineRunning = false;

	public AaudioAudioThread(Context context, boolean manageFocus) {
		super(context, manageFocus);
	}

	@Override
	public boolean prepare() {
		// Latency is the engine buffer in frames over the output rate, rounded to the nearest
		// millisecond: 960 frames at 48000 Hz gives 20 ms.
		setLatencyMs((int)(getAAudioBufferSizeInFrames() * 1000.0 / getSampleRateOut() + 0.5));
		System.out.println("Opening audio output with latency " + getLatencyMs() + "ms");
		allocateBuffers();
		engineRunning = true;
		workerThread = ThreadUtils.createThreadWithPriority(Process.THREAD_PRIORITY_BACKGROUND, this);
		workerThread.start();
		return true;
	}
	@Override
	public void stopOutput() {
		// Clearing engineRunning ends the loop in run() after its current write, and run() then shuts
		// the engine down.
		engineRunning = false;
		workerThread = null;
	}

	@Override
	public int getNativeSampleRate() {
		return getAAudioSampleRate();
	}

	public final void openStream() {
		int buffSize;
		// latencySetting picks the engine buffer factor: 1 gives 8, -1 gives 2, -2 gives 1,
		// anything else 4.
		switch (latencySetting) {
			case 1:
				buffSize = 8;
				break;
			case -1:
				buffSize = 2;
				break;
			case -2:
				buffSize = 1;
				break;
			default:
				buffSize = 4;
		}
		// initEngine returns 0 on failure. Focus is requested only after a successful start.
		if (initEngine(buffSize) == 0) {
			ErrorUtil.fail("ERROR: Unable to initialize the AAudio audio system");
		}
		else {
			audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.build();
			requestFocus();
		}
	}

	@Override
	public void initBuffers() {
		setBufferDefaults();
		// The engine opens before super.initBuffers(), which asks it for the native sample rate.
		openStream();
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
		final float[] data = outFloats;
		// the engine reports 1 while writing may continue
		int result = 1;

		if (sameRate) { // no resampling needed
			// The loop stops when write stops returning 1 or engineRunning is cleared. While output is
			// disabled, chunks are still produced but not written.
			while (result == 1 && engineRunning) {
				chunkSize = copyToFloat();
				if (outputEnabled) {
					result = write(data, chunkSize);
				}
			}
		}
		else {
			while (result == 1 && engineRunning) {
				chunkSize = resampleToFloat();
				if (outputEnabled) {
					result = write(data, chunkSize);
				}
			}
		}

		// A final result of 0 means the engine failed while writing. Any other result shuts it
		// down normally.
		if (result != 0) {
			shutdownEngine();
		}
		else {
			ErrorUtil.fail("ERROR: Unable to re-initialize the AAudio audio system");
		}
	}
}
