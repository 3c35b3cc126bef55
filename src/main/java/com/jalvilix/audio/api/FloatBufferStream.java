/*
 * Plays a WavetableVoice into caller-supplied channel buffers one block at a time, keeping the
 * read position in remaining, where -1 marks an idle stream. start or startWithDelay arms it, and
 * render is then called once per block. render asks the voice for frames, can put a start delay of
 * silence in front, applies short linear fades, and pads short blocks from the shared engine
 * scratch buffer. It returns to the idle state through execute once the voice is released, runs
 * short, or passes loopLength.
 */
package com.jalvilix.audio.api;

import unnamed.LinkedNode;
import unnamed.RenderResult;
import unnamed.ServiceHolder;
import unnamed.WavetableVoice;

public class FloatBufferStream extends LinkedNode
{
	public WavetableVoice source;
	public float remaining;
	public boolean released;
	public boolean looping;
	public float fadeSquared;
	public RenderResult output = new RenderResult();
	public float[] silence;
	public int delaySamples;
	
	public FloatBufferStream()
	{
		super();
		// Resetting through execute leaves a new stream idle, so isEnded is true until a start
		// method runs.
		execute();
		silence = ServiceHolder.engine.scratch;
	}

	@Override
	public void execute()
	{
		source = null;
		remaining = -1;
		released = false;
		delaySamples = 0;
	}
	
	@Override
	public boolean isFinished()
	{
		// Returns true while the stream is active, that is, while remaining is not -1.
		return !isEnded();
	}

	@Override
	public void cancel()
	{
		released = true;
	}
	
	public void render(float[][] out, int numFrames)
	{
		boolean atStart = false;
		int fadeStart = 0;
		
		try
		{
			// A block made entirely of delay sets advance to 0, so the position does not move and
			// atStart stays true for the next block.
			atStart = remaining == source.loopStart();
			
			// A start delay is only applied before the first rendered block
			if (atStart && delaySamples > 0)
			{
				if (delaySamples >= numFrames)
				{
					for (float[] buf : out)
						System.arraycopy(silence, 0, buf, 0, numFrames);
					output.advance = 0;
					output.frames = numFrames;
					delaySamples -= numFrames;
				}
				else
				{
					// Example: numFrames 512 and delaySamples 100 render 412 frames, shift them to
					// 100..511 and silence 0..99; frames then also counts the 100 delay frames.
					int availableSamples = numFrames - delaySamples;
					source.render(out, remaining, availableSamples, output);
					for (float[] buf : out)
					{
						System.arraycopy(buf, 0, buf, delaySamples, availableSamples);
						System.arraycopy(silence, 0, buf, 0, delaySamples);
					}
					output.frames += delaySamples;
					fadeStart = delaySamples;
					delaySamples = 0;
				}
			}
			else
			{
				source.render(out, remaining, numFrames, output);
			}
		}
		catch (RuntimeException e)
		{
			// A failure from the voice counts as zero frames, which is a short block below
			// whenever numFrames is positive, so the stream ends.
			output.frames = 0;
			atStart = false;
		}

		float advanced = output.advance;
		int rendered = output.frames;

		if (released || rendered < numFrames)
		{
			if (advanced > 0 && atStart && remaining > 0)
				applyFadeIn(out, rendered, fadeStart);
			
			applyFadeOut(out, rendered, fadeStart);
			
			int remainingFrames = numFrames - rendered;
			for (float[] buf : out)
				System.arraycopy(silence, 0, buf, rendered, remainingFrames);
			
			execute();
			
			return;
		}

		if (advanced > 0)
		{
			if (atStart && remaining > 0)
				applyFadeIn(out, rendered, fadeStart);

			remaining += advanced;

			// Reaching loopLength ends the stream after a fade-out over the tail of this block.
			if (remaining >= source.loopLength())
			{
				applyFadeOut(out, rendered, fadeStart);
				execute();
			}
		}
	}

	public void start(WavetableVoice source, boolean looping, float loopCrossfadeMs)
	{
		this.source = source;
		this.looping = looping;
		this.fadeSquared = loopCrossfadeMs * loopCrossfadeMs;
		this.remaining = source.loopStart();
		this.released = false;
		this.delaySamples = 0;
	}
	
	public void startWithDelay(WavetableVoice source, boolean looping, float loopCrossfadeMs, int delaySamples)
	{
		this.source = source;
		this.looping = looping;
		this.fadeSquared = loopCrossfadeMs * loopCrossfadeMs;
		this.remaining = source.loopStart();
		this.released = false;
		this.delaySamples = delaySamples;
	}
	
	public boolean isEnded()
	{
		return remaining == -1;
	}
	
	public final void applyFadeIn(float[][] out, int frames, int start)
	{
		if (source.loopStartRatio > 0.0F)
		{
			// The ramp covers at most 200 frames from start, and only out[0] and out[1] are
			// scaled; with frames 512 and start 100, gains run 0, 0.005, ... 0.995 over samples
			// 100..299.
			int fadeLength = frames - start;

			if (fadeLength >= 200)
				fadeLength = 200;

			float[] left = out[0];
			float[] right = out[1];

			float invLength = 1.0F / fadeLength;

			for (int k = 0; k < fadeLength; k++)
			{
				int idx = start + k;
				float gain = k * invLength;
				left[idx] *= gain;
				right[idx] *= gain;
			}
		}
	}
	
	public final void applyFadeOut(float[][] out, int frames, int fadeStart)
	{
		if (released || source.loopEndRatio < 1.0F)
		{
			int fadeLength = frames - fadeStart;
			
			if (fadeLength >= 200)
				fadeLength = 200;
	
			float[] left = out[0];
			float[] right = out[1];
	
			// The ramp ends at frames; with frames 150 and fadeStart 0, sample 0 keeps gain 1 and
			// sample 149 gets 1/150.
			int offset = frames - fadeLength;
			float invLength = 1.0F / fadeLength;
	
			for (int k = 0; k < fadeLength; k++)
			{
				int idx = offset + k;
				float gain = (fadeLength - k) * invLength;
				left[idx] *= gain;
				right[idx] *= gain;
			}
		}
	}
}
