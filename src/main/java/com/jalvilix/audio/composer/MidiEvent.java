package com.jalvilix.audio.composer;

import unnamed.LinkedNode;
import unnamed.MidiAddress;

public class MidiEvent extends LinkedNode {
	
	public int channel;
	public int controller;
	public MidiAddress linkedEvent;
	public MidiAddress pairedEvent;
	public int value;
	public int velocity;
	public int tick;
	
	
	public MidiEvent() {
		execute();
	}
	
	/** Resets all fields to their unset values. */
	@Override
	public void execute() {
		channel = -1;
		controller = -1;
		linkedEvent = null;
		pairedEvent = null;
		value = -1;
		velocity = -1;
		tick = -1;
	}

	@Override
	public boolean isFinished() {
		// An event counts as finished once value holds anything other than the -1 that execute
		// writes.
		return (value != -1);
	}

	@Override
	public void cancel() {
		execute();
	}
}
