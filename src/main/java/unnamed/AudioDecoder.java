/*
 * Holds the settings and scratch state that turn interleaved 16-bit samples into gain-scaled,
 * clipped float channels, then pass each block through a ChannelMixer and then an AudioExporter.
 * initialize reads frameSize, encoding, sampleRate, blockLength and pitch, so the setters that
 * fill those fields run first. processInput depends on the buffers and objects that initialize
 * creates. Subclasses supply prepare, start, start2 and the status checks.
 */
package unnamed;

public abstract class AudioDecoder implements Runnable
{
	public int frameSize;
	public int bytesPerSample;
	public int encoding;
	public int sampleRate;
	public int positionMs;
	public long positionNanos;
	public int blockLength;
	public short[] buffer;
	public float[][] outputBuffers;
	public Thread worker;
	public ChannelMixer pitchShifter;
	public AudioExporter effect;
	public int pitch;
	public float gain;
	public int volume;

	public AudioDecoder()
	{
		super();
		pitch = 0;
		gain = 1f;
		// Starting at -128 rather than 0 means the setVolume(0) call in initialize is not skipped
		// by its equality check, so gain is recomputed there.
		volume = -128;
	}

	public int getEncoding()
	{
		return encoding;
	}

	/**
	 * Formats a percentage text.
	 * @param pct percentage
	 * @return formatted percent
	 */
	public String formatPercent(int pct)
	{
		// Positive 50 gives 200%; zero gives 100%; -50 gives 75%; -100 gives 50%.
		if (pct > 0)
		{
			return Integer.toString(pct * 2 + 100) + "%";
		}
		return Integer.toString((pct + 100) / 2 + 50) + "%";
	}

	public int getVolume()
	{
		return volume;
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	public void setBufferLength(int length)
	{
		// The value is counted in samples across all frames. resetBuffer later uses it as the
		// length of buffer.
		length *= frameSize;
		pitch = length;
		pitch = length - (length % frameSize);
	}

	public void resetBuffer()
	{
		buffer = new short[pitch];
		for (int i = 0, len = buffer.length; i < len; i++)
		{
			buffer[i] = 0;
		}
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
		// The block length scales with the rate and is rounded down to a multiple of 16. For
		// example, 44100 gives 192, 48000 gives 208 (from 208.97) and 22050 gives 96.
		int unrounded = 192 * sampleRate / 44100;
		blockLength = unrounded - unrounded % 16;
	}

	public abstract boolean prepare();

	public void initialize()
	{
		outputBuffers = new float[frameSize][blockLength];
		setVolume(0);
		// The second argument is pitch divided by 12 and rounded to the nearest integer.
		pitchShifter = new ChannelMixer(sampleRate, (int) ((float) pitch / 12f + 0.5f), 0.1f);
		AudioExporter exporter = new AudioExporter();
		exporter.allocateOutBuffer();
		exporter.configure(frameSize, encoding, sampleRate, blockLength);
		exporter.silenceThreshold = 0.01f;
		exporter.skipSilence = false;
		effect = exporter;
	}

	public abstract boolean isFinished();

	public void processInput(short[] data, int sampleSets)
	{
		if (sampleSets > 0)
		{
			float[] left = outputBuffers[0];
			float[] right = outputBuffers[1];
			int index = 0;
			int sample = 0;

			// sets of 2 samples per loop
			sampleSets /= 2;
			float scaledGain = gain;
			for (int i = 0; i < sampleSets; i++)
			{
				// The factor scales a full-range short to about -1..1 before gain. Values pushed
				// past that range by gain are clamped below.
				float l = data[index++] * 3.051851e-05F * scaledGain;
				float r = data[index++] * 3.051851e-05F * scaledGain;

				// Clipping
				if (l <= -1.0f)
				{
					l = -1.0f;
				}
				else if (l >= 1.0f)
				{
					l = 1.0f;
				}

				if (r <= -1.0f)
				{
					r = -1.0f;
				}
				else if (r >= 1.0f)
				{
					r = 1.0f;
				}
				left[sample] = l;
				right[sample++] = r;
			}

			pitchShifter.process(outputBuffers, sampleSets);
			AudioExporter exporter = effect;
			if (exporter.running)
			{
				// The block reaches the exporter only while its running flag is set. The
				// ChannelMixer step above always runs.
				exporter.submitBlock(outputBuffers, sampleSets);
			}
		}
	}

	public void setEncoding(int encoding)
	{
		if (encoding == 1)
		{
			bytesPerSample = 2;
		}
		else if (encoding == 2)
		{
			bytesPerSample = 1;
		}
		else
		{
			// For any code other than 1 or 2, the early return leaves both encoding and
			// bytesPerSample unchanged.
			ErrorHelper.fail("Unsupported Encoding Type");
			return;
		}
		this.encoding = encoding;
	}

	/**
	 * Sets the gain of the signal.
	 * @param gainPct gain, expressed as percentage
	 */
	public void setVolume(int gainPct)
	{
		if (gainPct == volume)
		{
			return;
		}
		volume = gainPct;
		// Positive percentages scale by 2 and negative ones by 0.5. So 50 gives gain 2.0, -50
		// gives 0.75, and -100 gives 0.5.
		if (gainPct > 0)
		{
			gain = 2f * (float) gainPct / 100.f + 1.0f;
		}
		else
		{
			gain = .5f * (float) gainPct / 100.f + 1.0f;
		}
	}

	/**
	 * Adjusts playback position.
	 * @param position new playback position, in milliseconds
	 */
	public void setPosition(int position)
	{
		positionMs = position;
		// The cast to long comes before multiplying, so large millisecond values such as 3,000,000
		// don't overflow int.
		positionNanos = (long) positionMs * 1000000;
	}

	public abstract void start();

	// Ends the capture; run when the driver is released
	public abstract void start2();

	public abstract boolean isRunning();

}
