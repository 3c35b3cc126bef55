/*
 * Declares native methods implemented in the abl-link-facade library, which is loaded once when
 * the class is initialized. Every tempo, phase, play-state, quantum and peer value is read from or
 * written to native code, so this class holds no Java state of its own.
 */
package com.jalvilix.abllink;

public class AblLink {

	public native void initEngine(double bpm);
	public native void shutdownEngine();
	public native int ablLinkTick(int localUid);
	public native void ablLinkDisabledTick(int localUid);

	public native void enable(boolean enable);
	public native boolean isEnabled();
	public native void setOffsetMs(double offsetInMicroseconds);

	public native void reset(double newBpm, double timeOfTransitionMicros);
	public native void setQuantum(double quant);
	public native double getQuantum();

	public native void enableStartStopSync(boolean enable);
	public native boolean isStartStopSyncEnabled();

	public native void presetIsPlaying(int isPlaying);
	public native void refreshIsPlaying(int isPlaying);
	public native int getIncIsPlaying();
	public native void presetTempo(double bpm);
	public native void refreshTempo(double bpm);
	public native double getIncTempo();
	public native double getIncCurrPhase();
	public native double getIncCurrStep();
	public native double getIncStepsPerBeat();
	public native double getIncCurrBeatTime();

	static {
		// Runs when the class is initialized, before any native method of this class can be
		// called; if the library cannot be found, loading throws and the class cannot be used.
		System.loadLibrary("abl-link-facade");
	}

	public native int numPeers();
}
