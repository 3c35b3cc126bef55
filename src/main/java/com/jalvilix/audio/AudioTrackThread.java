/*
 * Streams mixed audio from the inherited resampling source to a 16-bit stereo AudioTrack, and
 * gates that output on audio focus. initBuffers picks the sample rates and buffer sizes. prepare
 * builds and starts the track and launches the worker thread, whose run loop copies or resamples
 * chunks and writes them while outputEnabled is set. stopOutput clears playing so the loop exits
 * and releases the track. Focus callbacks arrive on the main-thread handler under focusLock:
 * pauseForFocus turns output on, resumeFromFocus turns it off, and two timers delay pausing and
 * releasing the underlying stream. Subclasses reuse the focus and timer logic but replace the
 * output device.
 */
package com.jalvilix.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Process;

import unnamed.Callback;
import unnamed.ErrorUtil;
import unnamed.HandlerFactory;
import unnamed.RepeatingTimer;
import unnamed.ResampledAudioSource;
import unnamed.ThreadUtils;
import unnamed.TickListener;

public class AudioTrackThread extends ResampledAudioSource {

	/**
	 * -1 means not chosen yet, and initBuffers fills it from the device rate. Because the field is
	 * static, that choice carries over to later instances.
	 */
	public static int sampleRateSetting = -1;
	/**
	 * 1 doubles the AudioTrack buffer in prepare; subclasses also read -1 and -2 to shrink their
	 * buffers.
	 */
	public static int latencySetting = 0;
	public static int defaultSetting = 1;

	public static boolean lowLatencyMode = false;
	public static boolean exclusiveMode = false;
	public static boolean highPerformanceMode = false;

	public boolean playing = false;
	public boolean outputEnabled = false;

	public AudioTrack audioTrack = null;

	public AudioManager audioManager = null;
	public boolean manageFocus = false;
	public AudioManager.OnAudioFocusChangeListener focusListener;
	public AudioAttributes audioAttributes = null;
	public final Object focusLock = new Object();
	public Handler handler = HandlerFactory.newMainHandler();
	public AudioFocusRequest focusRequest = null;
	public boolean focusLost = false;

	public RepeatingTimer resumeTimer = null;
	public RepeatingTimer stopTimer = null;
	public boolean pausedByEngine = false;
	public boolean playInBackground = false;

	public AudioTrackThread(Context context, boolean manageFocus) {
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.manageFocus = manageFocus;
	}

	@Override
	public boolean prepare() {
		int bufferSize = AudioTrack.getMinBufferSize(
			getSampleRateOut(),
			AudioFormat.CHANNEL_OUT_STEREO,
			AudioFormat.ENCODING_PCM_16BIT
		);
		if (latencySetting == 1) bufferSize *= 2;
		audioAttributes = new AudioAttributes.Builder()
			.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
			.setUsage(AudioAttributes.USAGE_MEDIA)
			.build();
		AudioFormat audioFormat = new AudioFormat.Builder()
			.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
			.setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
			.setSampleRate(getSampleRateOut())
			.build();
		AudioTrack.Builder audioTrackBuilder = new AudioTrack.Builder()
			.setAudioAttributes(audioAttributes)
			.setAudioFormat(audioFormat)
			.setTransferMode(AudioTrack.MODE_STREAM)
			.setBufferSizeInBytes(bufferSize);
		AudioTrack at = audioTrackBuilder.build();
		if (at != null) {
			audioTrack = at;
			// audioAttributes is assigned above before this call because open() does nothing while
			// it is null.
			requestFocus();
			// Converts the byte size to milliseconds and rounds. With bytesPerSample 2 and
			// channelCount 2, 7680 bytes at 48000 Hz gives 7680*1000/48000/2/2 = 40 ms.
			setLatencyMs((int)(bufferSize * 1000.0 / getSampleRateOut() / bytesPerSample / channelCount + 0.5));
			System.out.println("Opening audio output with latency " + getLatencyMs() + "ms");
			audioTrack.play();
			allocateBuffers();
			playing = true;
			workerThread = ThreadUtils.createThreadWithPriority(Process.THREAD_PRIORITY_BACKGROUND, this);
			workerThread.start();
			return true;
		}
		else {
			ErrorUtil.fail("ERROR: Unable to initialize AudioTrack M+");
			return false;
		}
	}
	@Override
	public void stopOutput() {
		// Only signals the worker. run() sees the cleared flag after its current write, then stops
		// and releases the track itself, so this thread never touches the track.
		playing = false;

		workerThread = null;
	}
	public int getNativeSampleRate() {
		return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
	}

	public final void requestFocus() {
		if (!manageFocus) {
			enableOutput();
			return;
		}
		try {
			// The listener is registered through open() on the main handler. Each branch takes
			// focusLock so it cannot interleave with the grant handling in open().
			focusListener = focusChange -> {
				switch (focusChange) {
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						synchronized (focusLock) {
							// ducking is ignored
						}
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						synchronized (focusLock) {
							resumeFromFocus(true);
						}
						break;
					case AudioManager.AUDIOFOCUS_LOSS:
						synchronized (focusLock) {
							resumeFromFocus(false);
						}
						break;
					// Gaining focus turns output on through pauseForFocus. Transient loss always
					// turns it off through resumeFromFocus; permanent loss does so only when
					// playInBackground is false.
					case AudioManager.AUDIOFOCUS_GAIN:
						synchronized (focusLock) {
							pauseForFocus();
						}
						break;
					default:
				}
			};
		} catch (Exception e) { }
		open();
	}

	public final void scheduleResumeTimer(Callback onTick) {
		resumeTimer = new RepeatingTimer(1500, new TickListener() { public void onTick() {
			onTick.run();
			resumeTimer = null;
		}});
	}
	public final void scheduleStopTimer(Callback onTick) {
		stopTimer = new RepeatingTimer(30000, new TickListener() { public void onTick() { onTick.run(); } });
	}

	/**
	 * focusLost pairs this method with resumeFromFocus: each acts only when the other ran last, so
	 * repeated callbacks of the same kind do nothing.
	 */
	public final void pauseForFocus() {
		if (!focusLost) {
			focusLost = true;
			enableOutput();
		}
	}
	public final void resumeFromFocus(boolean force) {
		if ((force || !playInBackground) && focusLost) {
			focusLost = false;
			suspendOutput();
		}
	}

	/**
	 * Output is not cut at once. The device is paused now, but outputEnabled is cleared only when
	 * the 1500 ms resume timer fires, so an enableOutput in between cancels the timer and writes
	 * continue.
	 */
	public void suspendOutput() {
		cancelResumeTimer();
		if (outputEnabled) {
			pauseDevice();
			scheduleResumeTimer(new Callback() { public void run() { outputEnabled = false; } });
		}
	}
	public void setBufferDefaults() {
		channelCount = 2;
		setEncoding2(1);
	}
	public void enableOutput() {
		cancelResumeTimer();
		if (!outputEnabled) {
			outputEnabled = true;
		}
		// resumeDevice runs even when output was already enabled.
		resumeDevice();
	}

	public final void cancelResumeTimer() {
		if (resumeTimer != null) {
			resumeTimer.cancel();
			resumeTimer = null;
		}
	}
	public final void cancelStopTimer() {
		if (stopTimer != null) {
			stopTimer.cancel();
			stopTimer = null;
		}
	}

	public void pauseDevice() {
		cancelStopTimer();
		try {
			// Nothing happens while sync is enabled. A playing stream is flushed if recording,
			// stopped, and marked pausedByEngine so resumeDevice later resets it. An already
			// paused stream is left unmarked, so resumeDevice will not restart it. In both cases
			// the stream is released after 30 s unless the stop timer is cancelled first.
			if (!stream.isSyncEnabled()) {
				boolean streaming = stream.isPlaying();
				if (streaming) {
					if (stream.isRecording()) {
						stream.flushBuffers();
					}
					stream.stopAll();
					pausedByEngine = true;
					scheduleStopTimer(new Callback() { public void run() { stream.releaseAll(); } });
				}
				else if (stream.isPaused()) {
					pausedByEngine = false;
					scheduleStopTimer(new Callback() { public void run() { stream.releaseAll(); } });
				}
			}
		}
		catch (RuntimeException re) { }
	}
	public void resumeDevice() {
		cancelStopTimer();
		try {
			// Restarts only a stream that pauseDevice itself stopped; clearing the mark makes a
			// second call do nothing.
			if (!stream.isSyncEnabled() && stream.isPaused() && pausedByEngine) {
				stream.resetAll();
				pausedByEngine = false;
			}
		}
		catch (RuntimeException re) { }
	}

	@Override
	public final void close() {
		// Focus is abandoned first; then resumeFromFocus(true) suspends output if focus was held,
		// whatever playInBackground says.
		if (focusRequest != null) {
			audioManager.abandonAudioFocusRequest(focusRequest);
			focusRequest = null;
		}
		resumeFromFocus(true);
	}

	@Override
	public void initBuffers() {
		setBufferDefaults();

		int nativeSampleRate = getNativeSampleRate();
		if (sampleRateSetting == -1) {
			// Caps the default at 48000: a 96000 Hz device gives 48000, while a 44100 Hz device
			// keeps 44100.
			sampleRateSetting = (nativeSampleRate <= 48000) ? nativeSampleRate : 48000;
		}
		setSampleRates(sampleRateSetting, nativeSampleRate);

		computeBufferSizes(bufferFrames);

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
		// Fields are copied to locals once, so every write in the loop goes to the same track and
		// buffer. After the loop, the track is stopped and released on this thread and audioTrack
		// is cleared last.
		final byte[] data = outBytes;
		final AudioTrack at = audioTrack;
		if (sameRate) { // no resampling needed
			while (playing) {
				chunkSize = copyToPcm16();
				if (outputEnabled) {
					at.write(data, 0, chunkSize);
				}
			}
		}
		else {
			while (playing) {
				chunkSize = resampleToPcm16();
				if (outputEnabled) {
					at.write(data, 0, chunkSize);
				}
			}
		}
		at.stop();
		at.release();
		audioTrack = null;
	}

	@Override
	public final void open() {
		// Returns without a request until requestFocus has built the listener and audioAttributes
		// is set, and also while focusLost is already set.
		if (audioAttributes == null || focusListener == null || handler == null || focusLost) {
			return;
		}
		try {
			focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
				.setAudioAttributes(audioAttributes)
				.setAcceptsDelayedFocusGain(true)
				.setOnAudioFocusChangeListener(focusListener, handler)
				.build();
			// A delayed grant returns a different result here and arrives later as AUDIOFOCUS_GAIN
			// through focusListener; an immediate grant enables output now.
			int result = audioManager.requestAudioFocus(focusRequest);
			synchronized (focusLock) {
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					pauseForFocus();
				}
			}
		} catch (Exception e) { }
	}
}
