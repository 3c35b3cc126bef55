/*
 * Generates one block of a table-lookup waveform per call. Each call copies phase, increment and
 * flags from inherited fields into locals, loops over the samples, and stores them back at the
 * end, so phase carries across calls. Inside the loop, the increment is recomputed through
 * computeGain at block boundaries, on every sample while phase inputs are given, or while the
 * updated flag is set. An optional second phase resets the main phase when it wraps. The main
 * phase is also warped before a linearly interpolated lookup into a 4096-entry table.
 */
package unnamed;

public class Oscillator2 extends WavetableVoice3
{
	public static final int blockMask = SynthVoice2.MAX_INDEX;

	public static final float[] waveTable = firstWindow;
	public static final float[] envelopeTable = secondWindow;

	public float vibratoDepth;

	public Oscillator2()
	{
		super(false);
	}

	@Override
	public void renderBlock(float destination[],
							float inputFrequency[], float inputPitch, float lastGain, float inputBlock[],
							float currentFrequency, float targetGain, int blockLength)
	{
		SynthVoice2[] source = this.modulators;
		Slot[] derived = this.sources;
		float tempVibratoDepth = vibratoDepth;
		boolean keepSampling = feedbackEnabled;
		boolean hasPrimaryPhase = (inputFrequency != null);
		boolean hasSecondaryPhase = (inputBlock != null);
		boolean hasPhase = (hasPrimaryPhase || hasSecondaryPhase);
		boolean invalid = updated;
		boolean interpolationSet = dirty;

		float currentPosition = cutoffAmount;
		float increment = attackScale;
		float envelopePos = resonance;
		float envelopeIncrement = lastRatio;

		float waveData[] = waveTable;
		float envelopeData[] = envelopeTable;
		int localeBlockMask = Oscillator2.blockMask;

		for (int index = 0; index < blockLength; index++)
		{
			// blockMask is used as a bit mask, so recomputation is checked when the low bits of
			// index are all zero.
			boolean countBlock = ((index & localeBlockMask) == 0);
			boolean advance;

			if ((countBlock && computeGain(index, source, derived)) || hasPhase || invalid)
			{
				increment = computeGain(index, countBlock, source, derived,
					hasPrimaryPhase, inputFrequency, lastGain, inputPitch, hasSecondaryPhase, inputBlock, targetGain, currentFrequency);

				// restart both phases without advancing on this sample
				if (interpolationSet)
				{
					// When the dirty flag is set, both phases jump to scaledRate and this sample
					// does not advance. The flag is then cleared for the rest of the block.
					currentPosition = scaledRate;
					envelopePos = currentPosition;
					interpolationSet = false;
					advance = false;
				}
				else
				{
					advance = true;
				}

				// With sync enabled, warping is turned off and the second phase increment is
				// reread from lastRatio. Otherwise, warp depth is 0.9 of levelSquared.
				if (keepSampling)
				{
					envelopeIncrement = lastRatio;
					tempVibratoDepth = 0.0f;
				}
				else
				{
					tempVibratoDepth = levelSquared * 0.9f;
				}
				// With any phase input present, invalid stays true, so the next sample recomputes
				// again.
				invalid = hasPhase;
			}
			else
			{
				advance = true;
			}

			// sync phase: wrapping it resets the main phase
			if (keepSampling && advance)
			{
				// If the sync phase passes 4096, it wraps, zeroes the main phase and suppresses
				// the main advance for that sample.
				envelopePos += envelopeIncrement;
				if (envelopePos >= 4096.0f)
				{
					envelopePos -= 4096.0f;
					currentPosition = 0.0f;
					advance = false;
				}
			}

			if (advance)
			{
				// The while loops bring the phase back into 0..4096 even when the increment is
				// negative or larger than one table length.
				currentPosition += increment;
				while (currentPosition >= 4096.0f) currentPosition -= 4096.0f;
				while (currentPosition < 0.0f) currentPosition += 4096.0f;
			}

			// warp the phase before the table lookup
			float pos;
			if (tempVibratoDepth > 0.0f)
			{
				// The warp maps 0..4096 onto 0..4096 in three linear pieces. With depth 0.5, q1l
				// is 512 and eq2 is 3072, so phase 256 maps to 512, 2048 stays 2048, and 3840 maps
				// to 3584.
				float q1l = (1.0f - tempVibratoDepth) * 1024.0f;
				float eq2 = (1.0f + tempVibratoDepth) * 2048.0f;

				if (currentPosition < q1l)
				{
					pos = currentPosition / q1l * 1024.0f;
				}
				else if (currentPosition < q1l + eq2)
				{
					pos = (currentPosition - q1l) / eq2 * 2048.0f + 1024.0f;
				}
				else
				{
					pos = 3072.0f + (currentPosition - q1l - eq2) / q1l * 1024.0f;
				}
			}
			else
			{
				pos = currentPosition;
			}


			// get value in table
			int ti = (int) pos;
			// Only the upper index usually crosses the end, so phase 4095.5 reads entries 4095 and
			// 0.
			int ti1 = ti + 1;

			if (ti1 >= 4096){
				ti1 &= 0xFFF;
				if (ti >= 4096) {
					ti &= 0xFFF;
				}
			}


			float ty = waveData[ti];
			// Linear interpolation: pos 10.25 gives table[10] plus 0.25 of the step to table[11].
			float y = ty + (pos - ti) * (waveData[ti1] - ty);

			// do envelope

			if (keepSampling)
			{
				ti = (int) envelopePos;
				ti1 = ti + 1;

				if (ti1 >= 4096){
					ti1 &= 0xFFF;
					if (ti >= 4096) {
						ti &= 0xFFF;
					}
				}

				if (ti >= 0 && ti < 4096)
				{
					ty = envelopeData[ti];
					// The envelope factor is interpolated the same way and applied only when its
					// index lies inside the table.
					y *= ty + (envelopePos - ti) * (envelopeData[ti1] - ty);
				}
			}

			destination[index] = y;
		}

		// Writing the locals back keeps phase, increment and flags continuous into the next block.
		cutoffAmount = currentPosition;
		attackScale = increment;
		resonance = envelopePos;
		vibratoDepth = tempVibratoDepth;
		updated = invalid;
		dirty = interpolationSet;
	}

}
