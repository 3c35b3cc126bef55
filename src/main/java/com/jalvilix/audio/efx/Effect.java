package com.jalvilix.audio.efx;

import java.util.HashMap;

import unnamed.ErrorUtil;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.SparseObjectArray;

/**
 * Base for effects with up to four knob parameters. The first two must be implemented; the third
 * and fourth default to no-ops that report index 0.
 */
public abstract class Effect {
	public static final String[] beatDivisionNames = { // labels of the tempo-synced rate steps
		"1/64", "1/32", "1/24", "1/16", "1/12", "1/8", "1/6", "3/16", "1/4", "1/3", "3/8", "1/2", "3/4", "1/1", "2/1", "4/1", "8/1", "16/1"
	};

	/**
	 * Must keep the same length and order as beatDivisionNames; Tremolo derives one rate per
	 * entry.
	 */
	public static final float[] beatDivisionValues = { // note lengths matching beatDivisionNames
		1/64F, 1/32F, 1/24F, 1/16F, 1/12F, 1/8F, 1/6F, 3/16F, 1/4F, 1/3F, 3/8F, 1/2F, 3/4F, 1/1F, 2/1F, 4/1F, 8/1F, 16/1F
	};

	public static boolean verbose = false;
	
	// Buffer pools per instance index, shared by all effects.
	public final static SparseObjectArray bufferCache = new SparseObjectArray(2);

	/**
	 * Empties each per-instance map but keeps the maps, so the next request for any ID allocates
	 * fresh buffers.
	 */
	public static void clearBufferCache() {
		int count = bufferCache.size();
		for(int i = 0; i < count; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, float[][]> instancesHashMap = (HashMap<String, float[][]>)bufferCache.valueAt(i);
			if(instancesHashMap!=null) instancesHashMap.clear();
		}
	}
	
	/**
	 * Helper method to get a pooled buffer or allocate one if it doesn't exist.
	 * @param bufSize The required buffer size.
	 * @param ID The ID associated with the buffer you want.
	 * @return nChannels buffers of at least bufSize samples, typed as a 2D array.
	 */
	public static synchronized float[][] getOrCreateBuffers(int nChannels, int bufSize, String ID, int instanceIndex) {
		// Buffers are keyed by instanceIndex, then by ID, so effects sharing an ID share storage.
		// They never shrink: after a 512 request, a 256 request returns 512-sample arrays, so
		// callers must loop to bufSize, not to the array length.
		float[][] foundBuffer = null;
		
		// See if this instance is already in there or create it if not
		@SuppressWarnings("unchecked")
		HashMap<String, float[][]> instances = (HashMap<String, float[][]>)bufferCache.get(instanceIndex);
		if(instances == null) {
			bufferCache.put(instanceIndex, new HashMap<String, float[][]>());
			instances = (HashMap<String, float[][]>)bufferCache.get(instanceIndex);
		}
		
		if(instances.containsKey(ID)) {
			foundBuffer = instances.get(ID);
			// Only channel 0 is checked because all channels are always replaced together. Growing
			// puts new zeroed arrays into the cached outer array, and the previous samples are
			// lost.
			if (foundBuffer[0].length < bufSize) {
				for(int chnl=0; chnl<nChannels; chnl++) {
					foundBuffer[chnl] = new float[bufSize];
				}
			}
		} else {
			foundBuffer = new float[nChannels][bufSize];
			instances.put(ID, foundBuffer);		
		}
		return foundBuffer;
	}

	public float tempo;
	public int extraIndex;
	public String uniqueInstanceId;
	public String customName = null;
	public boolean hasRate = false;
	public boolean tempoSync = false; // rate follows the tempo instead of a free frequency

	public Oscillator host;
	public boolean initialized = false;
	public boolean bypassed = false;
	public boolean autoGain = false;

	public int channelMode = 0;
	public boolean usesBuffer = false;

	public final SparseObjectArray instanceBuffers = new SparseObjectArray(2);
	
	/**
	 * Without uniqueInstanceId the failure is reported through ErrorUtil and null is returned.
	 */
	public float[][] allocateBuffers(int nChannels, int bufSize, int instanceIndex) {
		// Get the cached buffer or create it if it doesn't exist
		if(uniqueInstanceId != null)
			return getOrCreateBuffers(nChannels, bufSize, uniqueInstanceId, instanceIndex);
		else {
			ErrorUtil.fail("ERROR: UniqueInstanceId is not defined!");
			return null;
		}
	}

	public interface BufferProvider {
		public float[][] provide(int nChannels, int bufSize);
	}

	/**
	 * One provider per instanceIndex, made on first request and reused afterwards.
	 */
	public synchronized BufferProvider getBufferProvider(final int instanceIndex) {
		BufferProvider provider = (BufferProvider) instanceBuffers.get(instanceIndex);
		if (provider == null) {
			instanceBuffers.put(instanceIndex, new BufferProvider() {
				
				@Override
				public float[][] provide(int nChannels, int bufSize) {
					// uniqueInstanceId is read when provide runs, not when the provider was made.
					return allocateBuffers(nChannels, bufSize, instanceIndex);
				}
			});
			provider = (BufferProvider)instanceBuffers.get(instanceIndex);
		}
		return provider;
	}
	
	public String firstLabel = null;
	public String firstShortLabel = null;
	public String secondLabel = null;
	public String secondShortLabel = null;
	public String thirdLabel = null;
	public String thirdShortLabel = null;
	public String fourthLabel = null;
	public String fourthShortLabel = null;

	public abstract void resetFirst();
	public abstract void resetSecond();
	public void resetThird() {}
	public void resetFourth() {}
	public void refreshRate() {}
	public abstract void process(float[][] renderBuffer, float[][] sidechainBuffer, int bufSize);
	public abstract void resetCountdowns();
	public void onTempoChanged() {}

	/** Resets the phase of the host oscillator, if there is one. */
	public void requestHostUpdate() {
		if(host != null) host.resetPhase();
	}

	/** Sets current tempo BPM amount. */
	public void setTempo(float bpm) {
		this.tempo = bpm;
	}

	/** Sets whether this effect is currently bypassed. */
	public void setBypass(boolean bypassed) {
		this.bypassed = bypassed;
	}

	public void setUsesBuffer(boolean enable) {
		this.usesBuffer = enable;
	}

	public void setTempoSync(boolean tempoSync) {
		this.tempoSync = tempoSync;
	}

	public abstract void setFirstValue(int value);
	/**
	 * Resetting first lets subclasses that skip unchanged indices apply the same value again.
	 */
	public void resetAndSetFirst(int value) {
		resetFirst();
		setFirstValue(value);
	}

	public abstract void setSecondValue(int value);
	public void resetAndSetSecond(int value) {
		resetSecond();
		setSecondValue(value);
	}

	public void setThirdValue(int value) {}
	public void resetAndSetThird(int value) {
		resetThird();
		setThirdValue(value);
	}

	public void setFourthValue(int value) {}
	public void resetAndSetFourth(int value) {
		resetFourth();
		setFourthValue(value);
	}

	public String formatFirstValue(int value) {
		return value + "";
	}
	public abstract int getFirstIndex();
	public String formatSecondValue(int value) {
		return value + "";
	}
	public abstract int getSecondIndex();
	public String formatThirdValue(int value) {
		return value + "";
	}
	public int getThirdIndex() {
		return 0;
	}
	public String formatFourthValue(int value) {
		return value + "";
	}
	public int getFourthIndex() {
		return 0;
	}

	public String getDisplayName() {
		if(customName != null) return customName;
		return displayName;
	}
	public String displayName;

	public abstract void initialize(ResampledAudioSource source, Oscillator host);
}
