/*
 * A sequencer track that turns the markers of one grid cell into parameter sends, note sends and
 * pooled SequencerEvents. playStep() frees finished events and sends each set marker through the
 * Sequencer, logging it as a status-3 event. Then recording, the lock/random gate and the marker's
 * phase decide whether a note goes out, paired with an event from createEvent(); child NoteTrack2
 * tracks emit their own events after that. lastOutput, set by marker 15, picks how createEvent()
 * maps a step index to a position. applyStepParams() and sendAllParams() push stored values
 * without notes.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

import java.util.NoSuchElementException;

public class NoteTrack extends TrackStateBase {
	
	/**
	 * Receives every send of the track; the constructor also makes it the sink of each child
	 * track.
	 */
	public Sequencer params;
	public IndexCallback clock;
	public boolean noteOn = false;
	/**
	 * Outcome of the last phase check; phases 1 and 2 are judged against it.
	 */
	public boolean stepActive = false;
	// The steps the track plays on: the swung ones (true) or the straight ones (false, as a new
	// track has it)
	public boolean sideFlag = false;
	// Sampler voice slots of the track; this variant's drum module (RollAudioSource) keeps its
	// voices itself, so a track holds none
	public VoiceSlot[] voices = new VoiceSlot[0];
	// Play mode of the track, set from the panel (ControlPanel2.setUnitByte)
	public byte mode;
	
	/**
	 * Every child in tracks must be a NoteTrack2, or the cast throws ClassCastException.
	 */
	public NoteTrack(int id, int size, AudioModule grid, SampleBuffers[] sampleTracks, Sequencer seq, IndexCallback clock) {
		super(id, size, grid, sampleTracks);
		this.params = seq;
		this.clock = clock;
		for (int i = 0, n = tracks.length; i < n; i ++) {
			NoteTrack2 sampleTrack = (NoteTrack2) tracks[i];
			sampleTrack.sink = seq;
		}
	}
	
	/**
	 * The clock is told of the channel before the mute check, so it hears of a step even when no
	 * event results. Returns null when muted or when the pool is empty. lastOutput picks the
	 * divisor and data1: 1 divides by 2 with data1 1, 2 by 4 with 3, and 3 by 3 with 2. Values 4
	 * to 7 divide by lastOutput+1 with data1 = lastOutput; for index 10 and lastOutput 2 the
	 * position is 2. Any other value keeps what the pooled event already held.
	 */
	public final SequencerEvent createEvent(int index, byte velocity) {
		clock.onIndexSelected(params.channel);
		if (muted) return null;
		var event = (SequencerEvent) palette.tryObtain();
		if (event == null) return null;
		event.status = 0;
		event.channel = settings.partIndex;
		event.data2 = velocity;
		switch (lastOutput) {
		case 0:
			event.position = -1; event.data1 = -1;
			break;
		case 1:
			event.position = index / 2; event.data1 = 1;
			break;
		case 2:
			event.position = index / 4; event.data1 = 3;
			break;
		case 3:
			event.position = index / 3; event.data1 = 2;
			break;
		case 4:
			event.position = index / 5; event.data1 = 4;
			break;
		case 5:
			event.position = index / 6; event.data1 = 5;
			break;
		case 6:
			event.position = index / 7; event.data1 = 6;
			break;
		case 7:
			event.position = index / 8; event.data1 = 7;
			break;
		}
		return event;
	}
	
	public void playStep(StreamCursor ctx, int row, int col, boolean readOnly, boolean useAutomation, boolean relative, int stepDelay, int swing, boolean recording, boolean picking) {
		var eventQueue = this.palette;
		if (relative) {
			eventQueue.releaseFinished();
		} else {
			eventQueue.releaseFinishedReverse();
		}
		// An out-of-range or missing cell returns quietly, after the pool has already been swept.
		if (row < 0 || row >= cells.length || cells[row] == null || col < 0 || col >= cells[row].length) return;
		NoteSlot marker = cells[row][col];
		if (marker == null) return;
		var params = this.params;
		int channel = params.channel;
		// -128 marks an unset marker; oct and key stay -128 when the cell has none.
		byte oct = -128, key = -128;
		// The global path walks only the refs in PARAM_REMAP_A and sends no sustain. Further down
		// it also skips the child tracks.
		if (AudioModule.globalFlag) {
			for (int ref : RollAudioSource.PARAM_REMAP_A) {
				byte value = marker.markers[ref];
				if (value == -128) continue;
				// Marker 15 only sets lastOutput and is sent, but logs no event. Marker 14 is kept
				// for the note and logged, but not sent.
				if (ref == 15) {
					lastOutput = value;
					params.sendPitch(channel, ref, value, row, col, picking);
					continue;
				} else if (ref == 0) {
					params.sendPitch(channel, ref, value, row, col, picking);
					key = value;
				} else if (ref == 14) {
					oct = value;
				} else {
					params.sendPitch(channel, ref, value, row, col, picking);
				}
				// A status-3 event carries the marker index in position and its value in data1; it
				// is dropped when the pool is empty.
				var e = (SequencerEvent) palette.tryObtain();
				if (e != null) {
					e.status = 3;
					e.position = ref;
					e.data1 = value;
					e.channel = settings.partIndex;
					ctx.source.add(e);
				}
			}
		} else {
			for (int ref = 0, n = marker.markers.length; ref < n; ref ++) {
				byte value = marker.markers[ref];
				if (value == -128) continue;
				if (ref == 15) {
					lastOutput = value;
					params.sendPitch(channel, ref, value, row, col, picking);
					continue;
				} else if (ref == 0) {
					params.sendPitch(channel, ref, value, row, col, picking);
					key = value;
				} else if (ref == 14) {
					oct = value;
				} else {
					params.sendPitch(channel, ref, value, row, col, picking);
					// Markers 2 and 27 also go out as a sustain on their mix parameter id.
					if (ref == 2 || ref == 27) {
						params.sendSustain(ParamIdTable.getTrackMixParamId(ref, channel), value, row, col, picking);
					}
				}
				var e = (SequencerEvent) palette.tryObtain();
				if (e != null) {
					e.status = 3;
					e.position = ref;
					e.data1 = value;
					e.channel = settings.partIndex;
					ctx.source.add(e);
				}
			}
		}
		// Without automation the step sends parameters only, never a note.
		if (useAutomation) {
			// Recording ignores lock and phase: the gate follows marker.dirty, velocity is 127 and
			// the event's duration is 0.
			if (recording) {
				var event = createEvent(stepDelay, (byte) 127);
				byte velocity = (byte) 127;
				sendNote(oct, marker.dirty, key, velocity, channel, row, col, picking);
				noteOn = marker.dirty;
				if (event != null) {
					event.active = noteOn;
					event.duration = 0;
					ctx.source.add(event);
				}
			} else {
				// A random flip happens only when lastIndex is above 0 and readOnly is set.
				boolean active;
				if (lastIndex > 0 && readOnly) {
					active = TileGrid.random.nextBoolean();
				} else {
					active = false;
				}
				// Because of the XOR, a locked cell goes on to the note logic unless flipped, and
				// an unlocked cell only when flipped.
				if (marker.locked ^ active) {
					boolean available = true;
					byte phase = marker.phase;
					// The phase is checked only without a flip; phase 0, or any phase above 58,
					// keeps available true. Phases 3 and 4 split the first cycle from later ones.
					// Phases 5 to 23 fire with a chance of (phase - 4) * 5 %, so phase 9 is 25 %.
					// Phases 24 to 58 test cycleCounter against a modulus from 2 to 8; for
					// example, 30 means cycleCounter % 4 == 1, which holds on cycles 1, 5 and 9.
					if (!active) {
						switch (phase) {
							case 1: available = stepActive; break;
							case 2: available = !stepActive; break;
							case 3: available = (params.cycleCounter == 0); break;
							case 4: available = (params.cycleCounter > 0); break;
							case 5: available = (TileGrid.random.nextFloat() < 0.05f); break;
							case 6: available = (TileGrid.random.nextFloat() < 0.1f); break;
							case 7: available = (TileGrid.random.nextFloat() < 0.15f); break;
							case 8: available = (TileGrid.random.nextFloat() < 0.2f); break;
							case 9: available = (TileGrid.random.nextFloat() < 0.25f); break;
							case 10: available = (TileGrid.random.nextFloat() < 0.3f); break;
							case 11: available = (TileGrid.random.nextFloat() < 0.35f); break;
							case 12: available = (TileGrid.random.nextFloat() < 0.4f); break;
							case 13: available = (TileGrid.random.nextFloat() < 0.45f); break;
							case 14: available = (TileGrid.random.nextFloat() < 0.5f); break;
							case 15: available = (TileGrid.random.nextFloat() < 0.55f); break;
							case 16: available = (TileGrid.random.nextFloat() < 0.6f); break;
							case 17: available = (TileGrid.random.nextFloat() < 0.65f); break;
							case 18: available = (TileGrid.random.nextFloat() < 0.7f); break;
							case 19: available = (TileGrid.random.nextFloat() < 0.75f); break;
							case 20: available = (TileGrid.random.nextFloat() < 0.8f); break;
							case 21: available = (TileGrid.random.nextFloat() < 0.85f); break;
							case 22: available = (TileGrid.random.nextFloat() < 0.9f); break;
							case 23: available = (TileGrid.random.nextFloat() < 0.95f); break;
							case 24: available = (params.cycleCounter % 2 == 0); break;
							case 25: available = (params.cycleCounter % 2 == 1); break;
							case 26: available = (params.cycleCounter % 3 == 0); break;
							case 27: available = (params.cycleCounter % 3 == 1); break;
							case 28: available = (params.cycleCounter % 3 == 2); break;
							case 29: available = (params.cycleCounter % 4 == 0); break;
							case 30: available = (params.cycleCounter % 4 == 1); break;
							case 31: available = (params.cycleCounter % 4 == 2); break;
							case 32: available = (params.cycleCounter % 4 == 3); break;
							case 33: available = (params.cycleCounter % 5 == 0); break;
							case 34: available = (params.cycleCounter % 5 == 1); break;
							case 35: available = (params.cycleCounter % 5 == 2); break;
							case 36: available = (params.cycleCounter % 5 == 3); break;
							case 37: available = (params.cycleCounter % 5 == 4); break;
							case 38: available = (params.cycleCounter % 6 == 0); break;
							case 39: available = (params.cycleCounter % 6 == 1); break;
							case 40: available = (params.cycleCounter % 6 == 2); break;
							case 41: available = (params.cycleCounter % 6 == 3); break;
							case 42: available = (params.cycleCounter % 6 == 4); break;
							case 43: available = (params.cycleCounter % 6 == 5); break;
							case 44: available = (params.cycleCounter % 7 == 0); break;
							case 45: available = (params.cycleCounter % 7 == 1); break;
							case 46: available = (params.cycleCounter % 7 == 2); break;
							case 47: available = (params.cycleCounter % 7 == 3); break;
							case 48: available = (params.cycleCounter % 7 == 4); break;
							case 49: available = (params.cycleCounter % 7 == 5); break;
							case 50: available = (params.cycleCounter % 7 == 6); break;
							case 51: available = (params.cycleCounter % 8 == 0); break;
							case 52: available = (params.cycleCounter % 8 == 1); break;
							case 53: available = (params.cycleCounter % 8 == 2); break;
							case 54: available = (params.cycleCounter % 8 == 3); break;
							case 55: available = (params.cycleCounter % 8 == 4); break;
							case 56: available = (params.cycleCounter % 8 == 5); break;
							case 57: available = (params.cycleCounter % 8 == 6); break;
							case 58: available = (params.cycleCounter % 8 == 7); break;
						}
					}
					// Stored even when false, so the next phase 1 or 2 step sees the skip.
					stepActive = available;
					if (stepActive) {
						// The event is taken before the gate is known; its velocity is the marker
						// level.
						var event = createEvent(stepDelay, marker.level);
						byte velocity = marker.level;
						// A flipped step turns a sounding note off, or else turns one on at
						// random; a normal step follows marker.dirty.
						if (active) {
							if (noteOn) {
								noteOn = false;
							} else {
								noteOn = TileGrid.random.nextBoolean();
							}
						} else {
							noteOn = marker.dirty;
						}
						sendNote(oct, noteOn, key, velocity, channel, row, col, picking);
						if (event != null) {
							event.active = noteOn;
							// The duration comes from computeHits on the marker's cycle and the
							// swing.
							event.duration = computeHits(marker.cycle, swing);
							ctx.source.add(event);
						}
					}
				}
			}
		}
		if (! AudioModule.globalFlag) {
			for (int i = 0, n = tracks.length; i < n; i ++) {
				NoteTrack2 sampleTrack = (NoteTrack2) tracks[i];
				sampleTrack.emitEvents(ctx, row, col, relative, i, picking);
			}
		}
	}
	
	/**
	 * row and col must name an existing cell, since marker.markers is read without playStep's
	 * checks. Values come from findPreviousByte, not from the cell itself. Unlike playStep, marker
	 * 15 is also sent, and marker 14 is stored in settings but not sent. No events or notes are
	 * made.
	 */
	public void applyStepParams(int row, int col, int cycle, int swing) {
		var params = this.params;
		int channel = params.channel;
		var marker = cells[row][col];
		for (int ref = 0, n = marker.markers.length; ref < n; ref ++) {
			byte value = findPreviousByte(ref, row, col, cycle, swing);
			if (value == -128) continue;
			if (ref == 15) {
				lastOutput = value;
			} else {
				settings.setParameter(ref, value);
			}
			if (ref == 14) continue;
			params.sendPitch(channel, ref, value, row, col, false);
			if (ref == 2 || ref == 27) {
				params.sendSustain(ParamIdTable.getTrackMixParamId(ref, channel), value, row, col, false);
			}
		}
		for (int i = 0, n = tracks.length; i < n; i ++) {
			NoteTrack2 sampleTrack = (NoteTrack2) tracks[i];
			sampleTrack.applyEdits(row, col, cycle, swing, i);
		}
	}
	
	/**
	 * An unset octave (-128) falls back to the stored one. control averages the velocity and the
	 * scaled level, so 100 and 60 give 80.
	 */
	public void sendNote(byte octParam, boolean gate, byte pitchContainer, byte controlContainer, int channel, int row, int col, boolean picking) {
		byte oct = octParam == -128 ? settings.getLow(14) : octParam;
		int level = getScaledLevel(gate, pitchContainer);
		byte control = (byte) ((controlContainer + level) / 2);
		params.sendNoteEvent(channel, oct, control, row, col, picking);
	}
	
	/**
	 * length is not used here.
	 */
	@Override
	public ParamEffect createTrack(int id, int size, int length, int channel, EfxProvider provider) {
		return new NoteTrack2(id, size, 2, channel, provider, null);
	}
	
	/**
	 * Resends the whole stored state with picking true. That covers every low parameter below
	 * cellSize except 14, marker 15 from lastOutput, and sustain for 2 and 27. It then sends one
	 * bend per high value below pitch, five flags on fixed ids, and each child's parameters.
	 */
	public void sendAllParams(int row, int col) {
		SequencerParamHolder params = settings;
		var event = this.params;
		int channel = event.channel;
		for (int ref = 0, n = cellSize; ref < n; ref ++) {
			if (ref == 14) continue;
			else if (ref == 15) {
				event.sendPitch(channel, ref, lastOutput, row, col, true);
			} else {
				event.sendPitch(channel, ref, params.getLow(ref), row, col, true);
				if (ref == 2 || ref == 27) {
					event.sendSustain(ParamIdTable.getTrackMixParamId(ref, channel), params.getLow(ref), row, col, true);
				}
			}
		}
		for (int ref = 0, n = pitch; ref < n; ref ++) {
			event.sendBend(channel, ref, params.getHigh(ref), row, col, true);
		}
		event.sendVibrato(channel, 13, ((byte) lastIndex), row, col, true);
		event.sendVibrato(channel, 14, ((byte) (dirty ? 1 : 0)), row, col, true);
		event.sendVibrato(channel, 27, ((byte) (locked ? 1 : 0)), row, col, true);
		event.sendVibrato(channel, 29, ((byte) (event.recording ? 1 : 0)), row, col, true);
		event.sendVibrato(channel, 28, ((byte) (event.startedFlag ? 1 : 0)), row, col, true);
		for (int i = 0, n = tracks.length; i < n; i ++) {
			NoteTrack2 sampleTrack = (NoteTrack2) tracks[i];
			sampleTrack.writeParams(row, col, i);
		}
	}
	
	/** Input monitoring starts: what the track's module sounds stops. */
	public void enterMonitoring() {
		settings.reset();
	}

	/** Input monitoring ends: the track's parameters go back to its module. */
	public void exitMonitoring() {
		refresh();
	}

	/**
	 * Unlike playStep, the reverse sweep runs when relative is true, and there is no sweep
	 * otherwise. An empty pool that throws NoSuchElementException gives null; a returned event has
	 * duration 0.
	 */
	public SequencerEvent createEventSafe(boolean relative, int index, byte velocity) {
		if (relative) {
			this.palette.releaseFinishedReverse();
		}
		SequencerEvent event = null;
		try {
			event = createEvent(index, velocity);
		} catch (NoSuchElementException e) {}
		if (event != null) {
			event.duration = 0;
		}
		return event;
	}

}
