/*
 * Plays a SampleSource from a float position into channel buffers one block at a time, with an
 * optional loop between loopStart and loopEnd that jumps back to loopOffset. render asks the
 * source for a block and advances position by the reported advance. When the source runs short or
 * position passes loopEnd, a looping stream refills the rest of the block through fillFromLoop. A
 * non-looping stream silences that part instead and resets through execute, where position -1
 * marks an idle stream.
 */
package com.jalvilix.audio.api;

import unnamed.LinkedNode;
import unnamed.RenderResult;
import unnamed.ResampledAudioSource;
import unnamed.SampleSource;
import unnamed.ServiceHolder;

public class SimpleFloatBufferStream extends LinkedNode
{
	public SampleSource source;
	public float previousPosition;
	public float position;
	public float loopStart;
	public float loopEnd;
	public float loopOffset;
	public boolean looping;
	public boolean released;
	public RenderResult output = new RenderResult();
	public float[] silence;
	public float[][] loopBuffer;

	public SimpleFloatBufferStream(final ResampledAudioSource stream)
	{
		super();
		execute();
		silence = ServiceHolder.engine.scratch;
		// loopBuffer takes the frames rendered after a loop jump before they are copied into the
		// tail of out; it is sized once from the stream's channel count and buffer length.
		loopBuffer = new float[stream.getChannelCount()][stream.getBufferFrames()];
	}

	@Override
	public void execute()
	{
		source = null;
		// previousPosition keeps the last position from before the reset marks the stream idle.
		previousPosition = position;
		position = -1.0F;
		loopStart = -1.0F;
		loopEnd = -1.0F;
		looping = false;
		loopOffset = -1.0F;
		released = false;
	}

	@Override
	public boolean isFinished()
	{
		return !isEnded();
	}

	@Override
	public void cancel()
	{
		released = true;
	}

	public void render(final float[][] out, final int numFrames)
	{
		try
		{
			source.render(out, position, numFrames, output);
		}
		catch (final RuntimeException e)
		{
			output.frames = 0;
		}

		final int rendered = output.frames;
		final boolean allFramesRendered = rendered >= numFrames;

		if (released || !allFramesRendered)
		{
			position += output.advance;

			// A released stream never loops: the rest of the block is silenced and the stream
			// ends.
			if (looping && !released)
			{
				final int remainingFrames = numFrames - rendered;
				fillFromLoop(out, numFrames, remainingFrames);
			}
			else
			{
				final int remainingFrames = numFrames - rendered;
				if (remainingFrames > 0)
					for (float[] buf : out)
						System.arraycopy(silence, 0, buf, rendered, remainingFrames);

				execute();
			}
		}
		else
		{
			position += output.advance;

			if (position > loopEnd)
			{
				if (looping)
					fillFromLoop(out, numFrames, (int) (position - (loopEnd + 1.0F)));
				else
				{
					// Frames past loopEnd are silenced at the end of the block; with loopEnd 999
					// and position 1010, the last 10 frames are zeroed.
					int frames = (int) (position - (loopEnd + 1.0F));
					int offset = numFrames - frames;

					if (frames > 0 && offset >= 0)
						for (float[] buf : out)
							System.arraycopy(silence, 0, buf, offset, frames);

					execute();
				}
			}
		}
	}
	
	// Fills the tail of the block with audio rendered from the loop offset
	public final void fillFromLoop(final float[][] out, final int numFrames, final int remainingFrames)
	{
		// Example: numFrames 256 with 56 frames left puts the loop audio at 200..255, read from
		// loopOffset.
		final int offset = numFrames - remainingFrames;
		position = loopOffset;

		// When remainingFrames exceeds numFrames nothing is rendered, and only position moves to
		// loopOffset.
		if (remainingFrames <= numFrames)
		{
			try
			{
				source.render(loopBuffer, position, remainingFrames, output);

				final int loopRenderedFrames = output.frames;
				for (int ch = 0; ch < out.length; ch++)
					System.arraycopy(loopBuffer[ch], 0, out[ch], offset, loopRenderedFrames);

				position += output.advance;
			}
			catch (final RuntimeException e)
			{
				output.frames = 0;
				execute();
			}
		}
	}

	public void start(final SampleSource source)
	{
		this.source = source;
		this.loopStart = 0.0F;
		this.position = 0.0F;
		// start plays the whole sample once, from frame 0 to its last frame, with no loop.
		this.loopEnd = source.info.frames - 1;
		this.looping = false;
		this.loopOffset = 0.0F;
		this.previousPosition = -1.0F;
		this.released = false;
	}

	public void startLooped(final SampleSource source, final float loopStart, final float loopEnd, final boolean looping, final float loopOffset)
	{
		this.source = source;
		this.loopStart = loopStart;
		this.position = loopStart;
		this.loopEnd = loopEnd;
		this.looping = looping;
		this.loopOffset = loopOffset;
		this.previousPosition = -1.0F;
		this.released = false;
	}

	public boolean isEnded()
	{
		return position == -1;
	}
}
