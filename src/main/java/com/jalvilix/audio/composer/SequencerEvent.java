/*
 * A sequencer event node holding status, two data bytes, channel, position, length, duration and
 * an active flag; execute clears them all to -1 or false, and isFinished reports use once status
 * differs from -1.
 */
package com.jalvilix.audio.composer;

import unnamed.LinkedNode;

public class SequencerEvent extends LinkedNode {
	
	public int channel;
	public boolean active;
	public byte status;
	public byte data1;
	public byte data2;
	public short length;
	public int position;
	public int duration;
	
	
	public SequencerEvent() {
		execute();
	}
	
	/** Resets all fields to their unset values. */
	@Override
	public void execute() {
		status = -1;
		data2 = -1;
		data1 = -1;
		channel = -1;
		duration = -1;
		position = -1;
		length = -1;
		active = false;
	}

	public void reset() {
		execute();
	}

	@Override
	public boolean isFinished() {
		return (status != -1);
	}

	@Override
	public void cancel() {
		execute();
	}
}
