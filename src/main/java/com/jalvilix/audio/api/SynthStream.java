/*
 * Drives a SynthVoice block by block through a small scheduler: mode chooses what render does, and
 * remainingSamples counts frames until a pending event. Mode 0 renders directly, 1 waits in
 * silence and then lets the note sound, 2 outputs idle silence, and 3, 4 and 5 play until
 * remainingSamples runs out and then stop, glide or retrigger the voice mid-block. state tracks
 * the note: 1 waiting to sound, 2 sounding, 3 stop scheduled, 0 released. start, rampVolume,
 * rampPan and stopAfter set these fields, and render consumes them and falls back to mode 0 after
 * each event.
 */
package com.jalvilix.audio.api;

import unnamed.LinkedNode;
import unnamed.ResampledAudioSource;
import unnamed.ServiceHolder;
import unnamed.SynthVoice;

public class SynthStream extends LinkedNode
{
	public SynthVoice synth;
	public int noteId;
	public int velocity;
	public int layer;
	public int voice;
	public int state;
	public int mode;
	public int remainingSamples;
	public float startValue;
	public float endValue;
	public float[] silence;
	public float[][] sourceBuffers;
	
	public SynthStream()
	{
		super();
		state = 0;
		mode = 0;
		execute();
		ResampledAudioSource engine = ServiceHolder.engine;
		silence = engine.scratch;
		// sourceBuffers receive the part of a block rendered after a scheduled event, which is
		// then copied into out.
		sourceBuffers = engine.spareChannelBuffers;
	}
	
	@Override
	public void execute()
	{
		state = 0;
		noteId = -1;
		velocity = 0;
		layer = -1;
		voice = -1;
		remainingSamples = 0;
		// Mode 2 makes render output only silence until start is called.
		mode = 2;
	}
	
	@Override
	public boolean isFinished()
	{
		return !isEnded();
	}

	@Override
	public void cancel()
	{
		// Cancelling stops a sounding note at once; a note still waiting to sound is dropped
		// through execute.
		stopAfter(0);
	}
	
	public void render(float[][] out, int numFrames)
	{
		switch (mode)
		{
		case 0:
			// A false return from renderBlock resets the stream, which ends it and switches render
			// to silence.
			if (!synth.renderBlock(out, numFrames))
				execute();
			return;
		case 1:
			if (remainingSamples >= numFrames)
			{
				for (float[] buf : out)
					System.arraycopy(silence, 0, buf, 0, numFrames);

				remainingSamples -= numFrames;
			}
			else
			{
				float[] left = out[0];
				float[] right = out[1];

				state = 2;

				// Example: numFrames 256 with 40 frames left to wait renders 216 frames, moves
				// them to 40..255 and silences 0..39. Only the first two channels are handled
				// here.
				int silentFrames = remainingSamples;
				int available = numFrames - silentFrames;

				if (!synth.renderBlock(out, available))
					execute();

				// Slide rendered audio after the silent portion
				System.arraycopy(left, 0, left, silentFrames, available);
				System.arraycopy(right, 0, right, silentFrames, available);

				// Fill the start of buffer with silence
				System.arraycopy(silence, 0, left, 0, silentFrames);
				System.arraycopy(silence, 0, right, 0, silentFrames);

				remainingSamples = 0;
				mode = 0;
			}
			return;
		case 2:
			System.arraycopy(silence, 0, out[0], 0, numFrames);
			System.arraycopy(silence, 0, out[1], 0, numFrames);
			return;
		}
		
		// Other modes (3, 4, 5) reach here, and their event fires in this block only when
		// remainingSamples is below numFrames.
		if (remainingSamples >= numFrames)
		{
			// While the note is waiting to sound (state 1), only silence is written.
			if (state == 1)
			{
				System.arraycopy(silence, 0, out[0], 0, numFrames);
				System.arraycopy(silence, 0, out[1], 0, numFrames);
			}
			else
			{
				if (!synth.renderBlock(out, numFrames))
					execute();
			}
			remainingSamples -= numFrames;
		}
		else
		{
			int framesBefore = remainingSamples;
			int remainingFrames = numFrames - framesBefore;

			// Render up to the scheduled change
			if (!synth.renderBlock(out, framesBefore))
			{
				execute();
				System.arraycopy(silence, 0, out[0], framesBefore, remainingFrames);
				System.arraycopy(silence, 0, out[1], framesBefore, remainingFrames);
				return;
			}
			
            // The event is applied exactly framesBefore frames into the block, and then the voice
            // renders the rest of the block into sourceBuffers.
            switch (mode)
            {
                case 3:
                    if (state == 2 || state == 3)
                    {
                        state = 0;
                        synth.silenceIfIdle();
                    }
                	break;
                	
                case 4:
                    synth.glideTo(startValue, endValue);
                    state = 2;
                	break;
                	
                case 5:
                    synth.noteOn(startValue, endValue, voice, -1, null, false);
                    state = 2;
                	break;
            }

			if (!synth.renderBlock(sourceBuffers, remainingFrames))
				execute();

			// Append the audio rendered after the change
			System.arraycopy(sourceBuffers[0], 0, out[0], framesBefore, remainingFrames);
			System.arraycopy(sourceBuffers[1], 0, out[1], framesBefore, remainingFrames);
			
			remainingSamples = 0;
			mode = 0;
		}
	}
	
	public void start(int noteId, float pitchHz, float pressure, int velocity, int layer, int voice, float bendNormalized, float[] cutoffCoeffs, int fadeInFrames)
	{
		this.noteId = noteId;
		this.velocity = velocity;
		this.layer = layer;
		this.voice = voice;
		
		// noteOn is called at once in both cases; a nonzero fadeInFrames only delays the audio by
		// that many silent frames through mode 1.
		if (fadeInFrames == 0)
		{
			synth.noteOn(pitchHz, pressure, voice, bendNormalized, cutoffCoeffs, true);
			state = 2;
	        mode = 0;
		}
		else
		{
			synth.noteOn(pitchHz, pressure, voice, bendNormalized, cutoffCoeffs, true);
			state = 1;
	        mode = 1;
			remainingSamples = fadeInFrames;
		}
	}
	
	public boolean isPlaying()
	{
		// A note with a pending stop (state 3) is not reported as playing.
		return state == 1 || state == 2;
	}
	
	public boolean isEnded()
	{
		return noteId == -1;
	}

	public void finish()
	{
		switch (state)
		{
		case 1:
			execute();
			break;
		case 2: case 3:
			state = 0;
			if (synth.isActive())
				synth.resetModulators();
			else
				synth.silenceIfIdle();
			break;
		default:
			if (synth.isActive())
				synth.resetModulators();
			break;
		}
		// mode is set to 0 after every branch, including the one that calls execute.
		mode = 0;
	}
	
	public void rampVolume(float targetVolume, float msPerStep, int steps)
	{
		// No event is scheduled when targetVolume equals both msPerStep and the voice's current
		// pitchHz.
		if (targetVolume == msPerStep && targetVolume == synth.pitchHz)
		{
			mode = 0;
		}
		else if (steps == 0)
		{
			synth.noteOn(targetVolume, msPerStep, voice, -1, null, false);
			state = 2;
			mode = 0;
		}
		else
		{
			this.startValue = targetVolume;
			this.endValue = msPerStep;
			// Otherwise the noteOn is deferred: in mode 5, render fires it steps frames from now.
			mode = 5;
			remainingSamples = steps;
		}
	}

	public void stopAfter(int steps)
	{
		// State 0 is left unchanged, so stopping an already released note does nothing.
		switch (state)
		{
		case 1:
			execute();
			break;
		case 2: case 3:
			if (steps == 0)
			{
				state = 0;
				synth.silenceIfIdle();
				mode = 0;
			}
			else
			{
				state = 3;
				mode = 3;
				remainingSamples = steps;
			}
			break;
		}
	}

	public void rampPan(float currentPan, float targetPan, int steps)
	{
		if (currentPan == targetPan && currentPan == synth.pitchHz)
		{
			mode = 0;
		}
		else if (steps == 0)
		{
			synth.glideTo(currentPan, targetPan);
			state = 2;
			mode = 0;
		}
		else
		{
			this.startValue = currentPan;
			this.endValue = targetPan;
			// Mode 4 makes render call glideTo steps frames from now.
			mode = 4;
			remainingSamples = steps;
		}
	}
}
