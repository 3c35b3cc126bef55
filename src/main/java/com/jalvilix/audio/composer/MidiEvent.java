package com.jalvilix.audio.composer;

import unnamed.LinkedNode;
import unnamed.MidiPort;

/**
 * A MIDI message the sequencer holds back until its step: type (2 note, 3 control change, 4
 * program change, 5 pitch bend, 101.. system), its data, the ports and the offset in the step.
 */
public class MidiEvent extends LinkedNode {
	
	public int type;
	public int data1;
	public MidiPort port;
	public MidiPort echoPort;
	public int data2;
	public int offset;
	public int step;
	
	
	public MidiEvent() {
		execute();
	}
	
	/** Resets all fields to their unset values. */
	@Override
	public void execute() {
		type = -1;
		data1 = -1;
		port = null;
		echoPort = null;
		data2 = -1;
		offset = -1;
		step = -1;
	}

	// sent or dropped: back to the pool
	public void recycle() {
		execute();
	}

	@Override
	public boolean isFinished() {
		// An event counts as in use once type holds anything other than the -1 that execute
		// writes.
		return (type != -1);
	}

	@Override
	public void cancel() {
		execute();
	}
}
