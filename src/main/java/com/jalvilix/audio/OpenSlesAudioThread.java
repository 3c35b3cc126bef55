/*
 * Sends float audio to a native OpenSL engine instead of an AudioTrack, while reusing the
 * inherited rate selection and focus handling. prepare sizes the engine buffer from the AudioTrack
 * minimum and a device performance score, starts the engine, requests focus and launches run().
 * run() writes chunks until stopOutput clears engineRunning, then shuts the engine down on the
 * worker thread.
 */
package com.jalvilix.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;

import unnamed.DeviceUtils;
import unnamed.ErrorUtil;
import unnamed.ThreadUtils;

public class OpenSlesAudioThread extends AudioTrackThread {

	public native int	 initEngine(int sampleRate, int bufferSize);

	public native void	 shutdownEngine();

	public native void	 write(float[] data, int size);

	static { // Load the native OpenSL engine
		System.loadLibrary("opensles-audio-engine");
	}

	/**
	 * volatile because stopOutput clears it from another thread while run() polls it.
	 */
	public volatile boolean engineRunning = false;

	public OpenSlesAudioThread(Context context, boolean manageFocus) {
		super(context, manageFocus);
	}

	@Override
	public boolean prepare() {
		int minBufferSize = AudioTrack.getMinBufferSize(
				getSampleRateOut(),
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT
		);
		// Faster devices get smaller buffers: a score of 9 or more divides by 4, below 5.5 by 1,
		// and anything between by 2.
		int hardwareFactor = (DeviceUtils.getPerformanceScore() >= 9.0f) ? 4 : (DeviceUtils.getPerformanceScore() < 5.5f) ? 1 : 2;
		// Converts bytes to frames for 16-bit stereo, then scales. With factor 4, 7680 bytes gives
		// 480 frames, and latencySetting -1 halves that to 240.
		int bufferSize = minBufferSize / 2 / 2 / hardwareFactor;
		if (latencySetting == 1) bufferSize *= 2;
		else
		if (latencySetting == -1) bufferSize /= 2;
		else if (latencySetting == -2) bufferSize /= 4;

		allocateBuffers();

		// A zero result means the engine did not start; prepare then returns false before focus is
		// requested or the worker starts.
		if (initEngine(getSampleRateOut(), bufferSize) == 0) {
			ErrorUtil.fail("ERROR: Unable to initialize the OpenSL audio system");
			return false;
		}
		audioAttributes = new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.build();
		requestFocus();

		// bufferSize is already in frames here: 240 frames at 48000 Hz gives 5 ms.
		setLatencyMs((int)(bufferSize * 1000.0 / getSampleRateOut() + 0.5));
		System.out.println("Opening audio output with latency " + getLatencyMs() + "ms");

		engineRunning = true;
		workerThread = ThreadUtils.createThreadWithPriority(Process.THREAD_PRIORITY_BACKGROUND, this);
		workerThread.start();
		return true;
	}

	@Override
	public void stopOutput() {
		engineRunning = false;

		workerThread = null;
	}

	@Override
	public void initBuffers() {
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
		if (sameRate) { // no resampling needed
			// Runs until stopOutput clears engineRunning. The engine is shut down on this thread
			// after the last write.
			while (engineRunning) {
				chunkSize = copyToFloat();
				if (outputEnabled) {
					write(data, chunkSize);
				}
			}
		}
		else {
			while (engineRunning) {
				chunkSize = resampleToFloat();
				if (outputEnabled) {
					write(data, chunkSize);
				}
			}
		}
		shutdownEngine();
	}

}
