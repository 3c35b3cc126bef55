/*
 * Sends one track's parameter values to a Sequencer. sendParamValues pushes every low and high
 * value. playPattern sends each non-empty marker of one cell and queues a pooled SequencerEvent
 * for it in the cursor's source. sendPatternEvents writes the values findPreviousByte returns into
 * params and sends them.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

public class SequenceTrackPlayer extends ParameterSet {
	
	public Sequencer sink;

	public SequenceTrackPlayer(int patches, int composeOptions, boolean progression, AudioOutputCore source, Sequencer sink) {
		super(patches, composeOptions, progression, source);
		this.sink = sink;
	}
	
	public void sendParamValues(int patternIndex, int trackIndex) {
		SequencerParamHolder lp = params;
		Sequencer sink = this.sink;
		int lowCount = this.cellSize;
		// The loop counts come from cellSize for low values and from pitch for high values.
		for(int i = 0; i < lowCount; i++) {
			sink.sendModulation(i, lp.getLow(i), patternIndex, trackIndex);
		}
		int highCount = this.pitch;
		for(int i = 0; i < highCount; i++) {
			sink.sendVolume(i, lp.getHigh(i), patternIndex, trackIndex);
		}
	}
	
	public void playPattern(StreamCursor control, int patternIndex, int trackIndex, boolean increasing) {
		final ObjectPool pool = palette;
		// Finished pooled objects are released, forward or in reverse by direction, before any new
		// event is obtained.
		if(increasing) {
			pool.releaseFinished();
		} else {
			pool.releaseFinishedReverse();
		}
		// An out-of-range pattern or track, or a null cell, sends nothing, although the pool
		// release above has already happened.
		if(patternIndex >= 0) {
			NoteSlot[][] patterns = this.cells;
			if(patternIndex < patterns.length) {
				NoteSlot[] tracks = cells[patternIndex];
				if(tracks != null && trackIndex >= 0 && trackIndex < tracks.length) {
					NoteSlot track = tracks[trackIndex];
					if(track != null) {
						Sequencer sink = this.sink;
						int length = track.markers.length;
						for(int i = 0; i < length; i++) {
							byte value = track.markers[i];
							// -128 marks an empty entry
							if(value != -128) {
								sink.sendModulation(i, value, patternIndex, trackIndex);
								SequencerEvent event = (SequencerEvent)this.palette.tryObtain();
								// When the pool is empty the modulation is still sent, but no
								// event is queued.
								if(event != null) {
									event.status = 3;
									event.position = i;
									event.data1 = value;
									event.channel = params.partIndex;
									control.source.add(event);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void sendPatternEvents(int patternIndex, int trackIndex, int metadataX, int metadataY) {
		Sequencer sink = this.sink;
		// Unlike playPattern, this does no bounds or null checks, so both indices must be valid
		// and the cell must exist.
		int length = cells[patternIndex][trackIndex].markers.length;
		for(int i = 0; i < length; i++) {
			final byte value = findPreviousByte(i, patternIndex, trackIndex, metadataX, metadataY);
			// -128 marks an empty entry
			if(value != -128) {
				params.setParameter(i, value);
				sink.sendModulation(i, value, patternIndex, trackIndex);
			}
		}
	}
	
}
