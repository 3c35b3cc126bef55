/*
 * Steps a phase through a 1024-entry wavetable, producing one value per block of STEP_UNIT
 * samples. fill copies its state into locals and writes it back at the end, so each call resumes
 * where the last one stopped.
 */
package unnamed;

/**
 * Wave table oscillator implementation.
 */
public class WavetableOscillator extends AudioSourceBase {

	public static final int STEP_UNIT = SynthVoice2.BLOCK_SIZE;

	public final float[] wavetable;

	/**
	 * Writes only offsets 0, STEP_UNIT and so on, yet advances the phase by numSamples increments:
	 * with step 16 and 40 samples, offsets 0, 16 and 32 get values and the phase moves 16 + 16 + 8
	 * increments. A looping oscillator that has wrapped outputs -1, or 1 when negated.
	 */
	@Override
	public void fill(float[] targetBuffer, int numSamples) {
		final boolean negated = this.negated;
		final boolean looping = this.looping;
		final SynthVoice2[] voices = this.voices;
		final int[] voiceIndices = this.voiceIndices;
		final float[] wavetable = this.wavetable;
		final int sampleStep = STEP_UNIT;
		float phase = this.phase;
		float increment = this.increment;
		boolean wrapped = this.wrapped;
		boolean resetPending = this.resetPending;
		int offset = 0;
		for (;;) {
			float sample;
			if (looping && wrapped) {
				sample = -1f;
			} else {
				// When this runs, the increment becomes 1024 times sampleRate over pitch, and a
				// pending phase of zero or more is applied once.
				if ((voices != null && hasActiveVoice(offset, voices, voiceIndices)) || resetPending) {
					float hz = pitch / sampleRate;
					float pending = pendingPhase;
					if (pending >= 0f) {
						pendingPhase = -1f;
						phase = pending;
						wrapped = false;
					}
					increment = 1024f / hz;
					resetPending = false;
				}
				int index = (int) phase;
				if (index >= 1024)
				{
					// Phase is reduced modulo 1024 each step, and masking keeps the index within
					// 0..1023.
					index &= 1023;
				}
				sample = wavetable[index];
			}
			if (negated) {
				sample = -sample;
			}
			targetBuffer[offset] = sample;
			if (offset + sampleStep >= numSamples) {
				break;
			}
			phase += sampleStep * increment;
			if (phase >= 1024f)
			{
				phase %= 1024f;
				if (looping) {
					wrapped = true;
				}
			}
			offset += sampleStep;
		}
		phase += (numSamples - offset) * increment;
		if (phase >= 1024f)
		{
			phase %= 1024f;
			if (looping) {
				wrapped = true;
			}
		}
		this.phase = phase;
		this.increment = increment;
		this.wrapped = wrapped;
		this.resetPending = resetPending;
	}

	/**
	 * Only a table of exactly 1024 entries is accepted, because the indexing and wrapping assume
	 * that size.
	 */
	public WavetableOscillator(float[] wavetable) {
		super();
		if (wavetable.length != 1024)
		{
			throw new RuntimeException("ERROR: Incorrect wavetable length " + wavetable.length + ", should be "
					+ 1024);
		}
		this.wavetable = wavetable;
	}

}
