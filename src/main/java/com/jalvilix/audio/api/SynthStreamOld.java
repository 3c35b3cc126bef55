/*
 * Holds the note bookkeeping for a SynthVoice without rendering any audio; noteId -1 marks the
 * stream ended, and execute resets all fields to that state.
 */
package com.jalvilix.audio.api;

import unnamed.LinkedNode;
import unnamed.SynthVoice;

public class SynthStreamOld extends LinkedNode
{
	public SynthVoice synth;
	public int noteId;
	public int velocity;
	public int layer;
	public int voice;
	public boolean sustaining;
	
	public SynthStreamOld()
	{
		super();
		execute();
	}
	
	@Override
	public void execute()
	{
		sustaining = false;
		noteId = -1;
		velocity = 0;
		layer = -1;
		voice = -1;
	}
	
	@Override
	public boolean isFinished()
	{
		return !isEnded();
	}

	@Override
	public void cancel()
	{
		// Only a sustaining note is silenced, so a second cancel does nothing.
		if (sustaining)
		{
			sustaining = false;
			synth.silenceIfIdle();
		}
	}
	
	public boolean isEnded()
	{
		return noteId == -1;
	}
}
