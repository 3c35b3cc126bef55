/*
 * Turns a grid of note slots into parameter messages and pooled sequencer events for one part.
 * playNote handles one step at a time. It recycles finished events, sends each set parameter of
 * the addressed slot to MidiHost.instance and queues matching parameter events on the cursor. It
 * then decides whether a note fires and queues a note event built by buildNoteEvent. lastOutput,
 * lastStateFlag and lastTieFlag carry state from one step to the next. resetState, copyFrom,
 * refreshCell and sendParams push the stored state out again.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

import java.util.NoSuchElementException;

public class Entity extends TrackStateBase {
    public byte channel;
    public boolean chokeEnabled;
    /**
     * Sent as flag 29 by sendParams; nothing in this class changes it.
     */
    public boolean sustainFlag = false;
    /**
     * Sent as flag 28 by sendParams; nothing in this class changes it.
     */
    public boolean sostenutoFlag = false;
    /**
     * Tie state given to the most recent note; the random path reads it so that a randomly fired
     * note right after a tied note is never tied.
     */
    public boolean lastTieFlag = false;
    /**
     * Outcome of the latest trigger decision, read by slot phases 1 and 2 on a later step.
     */
    public boolean lastStateFlag = false;

    public Entity(int i, int i2, AudioModule audioModule, SampleBuffers[] sampleBuffersArr) {
        super(i, i2, audioModule, sampleBuffersArr);
    }

    /**
     * Builds a note event whose duration is forced to 0, optionally recycling finished pool
     * entries first. A NoSuchElementException or NullPointerException raised while building is
     * swallowed and yields null, as do a muted entity and an empty pool.
     */
    public SequencerEvent createEvent(boolean releaseFirst, int offset, int partId, byte velocity) {
        if (releaseFirst) {
            palette.releaseFinishedReverse();
        }
        SequencerEvent e = null;
        try {
            e = buildNoteEvent(offset, partId, velocity);
        } catch (NoSuchElementException | NullPointerException nsee) {}
        if (e != null) {
            e.duration = 0;
        }
        return e;
    }

    /**
     * Marks partId in the current pattern before the muted check, so a muted entity still marks it
     * and only the event is withheld.
     */
    public final SequencerEvent buildNoteEvent(int offset, int partId, byte velocity) {
        MidiHost.instance.currentPattern.markPart(partId);
        if (muted) {
            return null;
        }
        // Returns null rather than allocating when the pool has nothing to hand out; every caller
        // checks for null before queueing.
        SequencerEvent ev = (SequencerEvent) palette.tryObtain();
        if (ev == null) {
            return null;
        }
        // Status 0 distinguishes these events from the status 3 parameter events queued by
        // playNote.
        ev.status = 0;
        ev.channel = settings.partIndex;
        // The velocity goes into position, the field that parameter events use for the parameter
        // index.
        ev.position = velocity;
        // lastOutput picks how offset is split. For values 1 to 7, data1 = offset / (data2 + 1),
        // so lastOutput 2 with offset 48 gives data1 12 and data2 3. The byte cast wraps quotients
        // above 127, so offset 300 with lastOutput 1 gives 150, stored as -106. Values outside 0
        // to 7 leave data1 and data2 unwritten here.
        switch (lastOutput) {
            case 0:
                ev.data1 = -1;
                ev.data2 = -1;
                break;
            case 1:
                ev.data1 = (byte) (offset / 2);
                ev.data2 = 1;
                break;
            case 2:
                ev.data1 = (byte) (offset / 4);
                ev.data2 = 3;
                break;
            case 3:
                ev.data1 = (byte) (offset / 3);
                ev.data2 = 2;
                break;
            case 4:
                ev.data1 = (byte) (offset / 5);
                ev.data2 = 4;
                break;
            case 5:
                ev.data1 = (byte) (offset / 6);
                ev.data2 = 5;
                break;
            case 6:
                ev.data1 = (byte) (offset / 7);
                ev.data2 = 6;
                break;
            case 7:
                ev.data1 = (byte) (offset / 8);
                ev.data2 = 7;
                break;
        }
        return ev;
    }

    /**
     * Processes one step for the slot at cells[startIndex][limit]: sends its parameters, may fire
     * a note, then lets each parameter track send its own events. An out-of-range index, a null
     * row or a null slot ends the call after the pool cleanup.
     */
    public void playNote(StreamCursor cursor, int startIndex, int limit, boolean restart, boolean noteOn, boolean lockStep, int offset, int partId, boolean override, int midiPartId, boolean forceImmediate) {
            ObjectPool palette = this.palette;
            // Finished events go back to the pool in forward order under lockStep and in reverse
            // order otherwise. This runs before the bounds checks, so it happens even when the
            // slot is missing.
            if (lockStep) {
                palette.releaseFinished();
            } else {
                palette.releaseFinishedReverse();
            }
            if (startIndex >= 0) {
                NoteSlot[][] table = this.cells;
                if (startIndex < table.length) {
                    NoteSlot[] slotRow = table[startIndex];
                    if (slotRow != null && limit >= 0 && limit < slotRow.length) {
                        NoteSlot slot = slotRow[limit];
                        if (slot != null) {
                            PlaybackEngine playbackEngine = MidiHost.instance;
                            // note value comes from parameter 14, level from parameter 0
                            byte noteValue = -128;
                            byte levelValue = -128;
                            // With globalFlag set, only the indexes listed in
                            // RollAudioSource.PARAM_REMAP_A are read, and the extra mix control
                            // for parameters 2 and 27 is not sent.
                            if (AudioModule.globalFlag) {
                                for (int param : RollAudioSource.PARAM_REMAP_A) {
                                    byte value = slot.markers[param];
                                    // -128 marks an unset marker, which is skipped entirely.
                                    if (value != -128) {
                                        // Parameter 15 updates lastOutput before any note event is
                                        // built below, so buildNoteEvent already uses the new
                                        // split; it gets no parameter-change event.
                                        if (param == 15) {
                                            this.lastOutput = value;
                                            playbackEngine.sendParam(midiPartId, param, value, startIndex, limit, forceImmediate);
                                        } else {
                                            if (param != 0) {
                                                if (param != 14) {
                                                    playbackEngine.sendParam(midiPartId, param, value, startIndex, limit, forceImmediate);
                                                } else {
                                                    noteValue = value;
                                                }
                                            } else {
                                                playbackEngine.sendParam(midiPartId, param, value, startIndex, limit, forceImmediate);
                                                levelValue = value;
                                            }
                                            // Every set parameter other than 15 is also recorded
                                            // as a status 3 event, if the pool has one free. This
                                            // includes 14, which is not sent as a parameter. The
                                            // index goes in position and the value in data1.
                                            SequencerEvent e = (SequencerEvent) this.palette.tryObtain();
                                            if (e != null) {
                                                e.status = 3;
                                                e.position = param;
                                                e.data1 = value;
                                                e.channel = this.settings.partIndex;
                                                cursor.source.add(e);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Walks every marker index in order; handling matches the remapped
                                // loop except for the extra mix control below.
                                for (int param = 0, length = slot.markers.length; param < length; param++) {
                                    byte value = slot.markers[param];
                                    if (value != -128) {
                                        if (param == 15) {
                                            this.lastOutput = value;
                                            playbackEngine.sendParam(midiPartId, param, value, startIndex, limit, forceImmediate);
                                        } else {
                                            if (param != 0) {
                                                if (param != 14) {
                                                    playbackEngine.sendParam(midiPartId, param, value, startIndex, limit, forceImmediate);
                                                    // Parameters 2 and 27 are also sent as a track mix
                                                    // control whose id comes from ParamIdTable.
                                                    if (param == 2 || param == 27) {
                                                        playbackEngine.sendControl(ParamIdTable.getTrackMixParamId(param, midiPartId), value, startIndex, limit, forceImmediate);
                                                    }
                                                } else {
                                                    noteValue = value;
                                                }
                                            } else {
                                                playbackEngine.sendParam(midiPartId, param, value, startIndex, limit, forceImmediate);
                                                levelValue = value;
                                            }
                                            SequencerEvent e2 = (SequencerEvent) this.palette.tryObtain();
                                            if (e2 != null) {
                                                e2.status = 3;
                                                e2.position = param;
                                                e2.data1 = value;
                                                e2.channel = this.settings.partIndex;
                                                cursor.source.add(e2);
                                            }
                                        }
                                    }
                                }
                            }
                            // Nothing fires when noteOn is false, although the parameters above
                            // have already been sent.
                            if (noteOn) {
                                // override forces the note at velocity 127, ignoring the slot's
                                // lock and phase. The tie comes from slot.dirty and the duration
                                // is zero.
                                if (override) {
                                    SequencerEvent e3 = buildNoteEvent(offset, midiPartId, (byte) 127);
                                    // sendNoteValue runs even when buildNoteEvent returned null,
                                    // for example when muted, so only the queued event is skipped.
                                    sendNoteValue(noteValue, slot.dirty, levelValue, (byte) 127, midiPartId, startIndex, limit, forceImmediate);
                                    this.lastTieFlag = slot.dirty;
                                    if (e3 != null) {
                                        e3.active = this.lastTieFlag;
                                        e3.duration = 0;
                                        cursor.source.add(e3);
                                    }
                                } else {
                                    // A random flip is drawn only when restart is set and
                                    // lastIndex is positive; otherwise it is false and no random
                                    // number is consumed.
                                    boolean nextBoolean = (this.lastIndex > 0 && restart) ? TileGrid.random.nextBoolean() : false;
                                    // The step is considered when exactly one of slot.locked and
                                    // the flip is true. A locked slot goes through its phase test,
                                    // an unlocked slot plays on a flip, and a locked slot that
                                    // also flips is skipped.
                                    if (slot.locked ^ nextBoolean) {
                                        // decides whether the step plays, from its condition or the random flip
                                        boolean trigger;
                                        // Phase 0 and any phase above 58 leave trigger true.
                                        // Phases 1 and 2 follow or invert the previous decision,
                                        // and phases 3 and 4 compare stepCounter with 0.
                                        if (!nextBoolean) {
                                            trigger = true;
                                            switch (slot.phase) {
                                                case 1:
                                                    trigger = this.lastStateFlag;
                                                    break;
                                                case 2:
                                                    trigger = !this.lastStateFlag;
                                                    break;
                                                case 3:
                                                    trigger = playbackEngine.stepCounter == 0;
                                                    break;
                                                case 4:
                                                    trigger = playbackEngine.stepCounter > 0;
                                                    break;
                                                // Phases 5 to 23 fire with probability (phase - 4) *
                                                // 5 percent, so phase 5 is 5% and phase 23 is 95%.
                                                case 5:
                                                    trigger = TileGrid.random.nextFloat() < 0.05f;
                                                    break;
                                                case 6:
                                                    trigger = TileGrid.random.nextFloat() < 0.1f;
                                                    break;
                                                case 7:
                                                    trigger = TileGrid.random.nextFloat() < 0.15f;
                                                    break;
                                                case 8:
                                                    trigger = TileGrid.random.nextFloat() < 0.2f;
                                                    break;
                                                case 9:
                                                    trigger = TileGrid.random.nextFloat() < 0.25f;
                                                    break;
                                                case 10:
                                                    trigger = TileGrid.random.nextFloat() < 0.3f;
                                                    break;
                                                case 11:
                                                    trigger = TileGrid.random.nextFloat() < 0.35f;
                                                    break;
                                                case 12:
                                                    trigger = TileGrid.random.nextFloat() < 0.4f;
                                                    break;
                                                case 13:
                                                    trigger = TileGrid.random.nextFloat() < 0.45f;
                                                    break;
                                                case 14:
                                                    trigger = TileGrid.random.nextFloat() < 0.5f;
                                                    break;
                                                case 15:
                                                    trigger = TileGrid.random.nextFloat() < 0.55f;
                                                    break;
                                                case 16:
                                                    trigger = TileGrid.random.nextFloat() < 0.6f;
                                                    break;
                                                case 17:
                                                    trigger = TileGrid.random.nextFloat() < 0.65f;
                                                    break;
                                                case 18:
                                                    trigger = TileGrid.random.nextFloat() < 0.7f;
                                                    break;
                                                case 19:
                                                    trigger = TileGrid.random.nextFloat() < 0.75f;
                                                    break;
                                                case 20:
                                                    trigger = TileGrid.random.nextFloat() < 0.8f;
                                                    break;
                                                case 21:
                                                    trigger = TileGrid.random.nextFloat() < 0.85f;
                                                    break;
                                                case 22:
                                                    trigger = TileGrid.random.nextFloat() < 0.9f;
                                                    break;
                                                case 23:
                                                    trigger = TileGrid.random.nextFloat() < 0.95f;
                                                    break;
                                                // Phases 24 to 58 each pick one residue of
                                                // stepCounter, with moduli 2 through 8 in turn.
                                                // Phase 35 fires when stepCounter % 5 == 2, for
                                                // example at step 7, and phase 51 fires on every
                                                // eighth step from 0.
                                                case 24:
                                                    trigger = playbackEngine.stepCounter % 2 == 0;
                                                    break;
                                                case 25:
                                                    trigger = playbackEngine.stepCounter % 2 == 1;
                                                    break;
                                                case 26:
                                                    trigger = playbackEngine.stepCounter % 3 == 0;
                                                    break;
                                                case 27:
                                                    trigger = playbackEngine.stepCounter % 3 == 1;
                                                    break;
                                                case 28:
                                                    trigger = playbackEngine.stepCounter % 3 == 2;
                                                    break;
                                                case 29:
                                                    trigger = playbackEngine.stepCounter % 4 == 0;
                                                    break;
                                                case 30:
                                                    trigger = playbackEngine.stepCounter % 4 == 1;
                                                    break;
                                                case 31:
                                                    trigger = playbackEngine.stepCounter % 4 == 2;
                                                    break;
                                                case 32:
                                                    trigger = playbackEngine.stepCounter % 4 == 3;
                                                    break;
                                                case 33:
                                                    trigger = playbackEngine.stepCounter % 5 == 0;
                                                    break;
                                                case 34:
                                                    trigger = playbackEngine.stepCounter % 5 == 1;
                                                    break;
                                                case 35:
                                                    trigger = playbackEngine.stepCounter % 5 == 2;
                                                    break;
                                                case 36:
                                                    trigger = playbackEngine.stepCounter % 5 == 3;
                                                    break;
                                                case 37:
                                                    trigger = playbackEngine.stepCounter % 5 == 4;
                                                    break;
                                                case 38:
                                                    trigger = playbackEngine.stepCounter % 6 == 0;
                                                    break;
                                                case 39:
                                                    trigger = playbackEngine.stepCounter % 6 == 1;
                                                    break;
                                                case 40:
                                                    trigger = playbackEngine.stepCounter % 6 == 2;
                                                    break;
                                                case 41:
                                                    trigger = playbackEngine.stepCounter % 6 == 3;
                                                    break;
                                                case 42:
                                                    trigger = playbackEngine.stepCounter % 6 == 4;
                                                    break;
                                                case 43:
                                                    trigger = playbackEngine.stepCounter % 6 == 5;
                                                    break;
                                                case 44:
                                                    trigger = playbackEngine.stepCounter % 7 == 0;
                                                    break;
                                                case 45:
                                                    trigger = playbackEngine.stepCounter % 7 == 1;
                                                    break;
                                                case 46:
                                                    trigger = playbackEngine.stepCounter % 7 == 2;
                                                    break;
                                                case 47:
                                                    trigger = playbackEngine.stepCounter % 7 == 3;
                                                    break;
                                                case 48:
                                                    trigger = playbackEngine.stepCounter % 7 == 4;
                                                    break;
                                                case 49:
                                                    trigger = playbackEngine.stepCounter % 7 == 5;
                                                    break;
                                                case 50:
                                                    trigger = playbackEngine.stepCounter % 7 == 6;
                                                    break;
                                                case 51:
                                                    trigger = playbackEngine.stepCounter % 8 == 0;
                                                    break;
                                                case 52:
                                                    trigger = playbackEngine.stepCounter % 8 == 1;
                                                    break;
                                                case 53:
                                                    trigger = playbackEngine.stepCounter % 8 == 2;
                                                    break;
                                                case 54:
                                                    trigger = playbackEngine.stepCounter % 8 == 3;
                                                    break;
                                                case 55:
                                                    trigger = playbackEngine.stepCounter % 8 == 4;
                                                    break;
                                                case 56:
                                                    trigger = playbackEngine.stepCounter % 8 == 5;
                                                    break;
                                                case 57:
                                                    trigger = playbackEngine.stepCounter % 8 == 6;
                                                    break;
                                                case 58:
                                                    trigger = playbackEngine.stepCounter % 8 == 7;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            trigger = nextBoolean;
                                        }

                                        // Stored only when this branch is entered, so steps
                                        // skipped by the lock test keep the earlier value for
                                        // phases 1 and 2.
                                        this.lastStateFlag = trigger;
                                        if (trigger) {
                                            SequencerEvent e4 = buildNoteEvent(offset, midiPartId, slot.level);
                                            // On a random fire a previous tie is cleared,
                                            // otherwise a coin flip decides. A normally fired note
                                            // takes its tie from slot.dirty.
                                            if (nextBoolean) {
                                                if (this.lastTieFlag) {
                                                    this.lastTieFlag = false;
                                                } else {
                                                    this.lastTieFlag = TileGrid.random.nextBoolean();
                                                }
                                            } else {
                                                this.lastTieFlag = slot.dirty;
                                            }
                                            sendNoteValue(noteValue, this.lastTieFlag, levelValue, slot.level, midiPartId, startIndex, limit, forceImmediate);
                                            if (e4 != null) {
                                                e4.active = this.lastTieFlag;
                                                // Unlike the override path, the duration comes from
                                                // computeHits on the slot's cycle and partId, while
                                                // the event itself was built for midiPartId.
                                                e4.duration = computeHits(slot.cycle, partId);
                                                cursor.source.add(e4);
                                            }
                                        }
                                    }
                                }
                            }
                            // Per-track note events go out only without globalFlag, and each track
                            // is passed its own index.
                            if (!AudioModule.globalFlag) {
                                for (int i = 0, length = this.tracks.length; i < length; i++) {
                                    ((ParameterSequencer) this.tracks[i]).sendNoteEvents(cursor, startIndex, limit, lockStep, i, midiPartId, forceImmediate);
                                }
                            }
                        }
                    }
                }
            }
        }

    /**
     * Reinitialises both byte tables. With sendEvents it also clears state and resends every
     * parameter and flag to partId through sendAll.
     */
    public void resetState(boolean sendEvents, int partId) {
        initBaseData();
        initAltData();
        if (sendEvents) {
            clearState();
            sendAll(partId);
        }
    }

    /**
     * Takes src's byte tables by reference, so in-place changes to those arrays are visible
     * through both entities. A null table on src is replaced by a fresh one here, and a null src
     * behaves like resetState.
     */
    public void copyFrom(final TrackStateBase src, boolean sendEvents, int partId) {
        if (src == null) {
            resetState(sendEvents, partId);
        }
        else {
            final byte[] baseData = src.baseBytes;
            if (baseData != null)
                baseBytes = baseData;
            else
                initBaseData();

            final byte[] altData = src.altBytes;
            if (altData != null)
                altBytes = altData;
            else
                initAltData();

            if (sendEvents) {
                clearState();
                sendAll(partId);
            }
        }
    }

    /**
     * Recomputes each parameter of cell row/col from findPreviousByte and pushes it out without
     * the immediate flag. cells[row][col] must exist, since its marker count sets the loop bound.
     */
    public void refreshCell(int row, int col, int loopMeasure, int sampleRepeats, int loopIndex) {
        int parCount = cells[row][col].markers.length;
        for (int idx = 0 ; idx < parCount; idx++) {
            byte newVal = findPreviousByte(idx, row, col, loopMeasure, sampleRepeats);
            if (newVal != -128) {
                // Parameter 15 goes to lastOutput and every other found value is stored in
                // settings; parameter 14 is stored but not sent.
                if (idx == 15)
                    lastOutput = newVal;
                else
                    settings.setParameter(idx, newVal);
                if (idx != 14) {
                    MidiHost.instance.sendParam(loopIndex, idx, newVal, row, col, false);
                    if (idx == 2 || idx == 27) MidiHost.instance.sendControl(ParamIdTable.getTrackMixParamId(idx, loopIndex), newVal, row, col, false);
                }
            }
        }
        // Each parameter track then refreshes its own events, given its index and the same loop
        // values.
        for (int i = 0, fccCount = tracks.length; i < fccCount; i++)
            ((ParameterSequencer) tracks[i]).updateAllEvents(row, col, loopMeasure, sampleRepeats, i, loopIndex);
    }

    /**
     * Applies permuteChannel with a null last argument, then resends the full state to
     * destinationId.
     */
    public void triggerCell(int cellIndex, boolean reuseVelocity, boolean isMuted, boolean isAnchored, int destinationId) {
        permuteChannel(cellIndex, reuseVelocity, isMuted, isAnchored, null);
        sendAll(destinationId);
    }

    /**
     * An unset note value (-128) falls back to stored low parameter 14. The velocity is averaged
     * with getScaledLevel using integer division, so velocity 127 and a scaled level of 64 give
     * 191 / 2 = 95.
     */
    public void sendNoteValue(byte value, boolean dirty, byte level, byte velocity, int outputChannel, int row, int col, boolean immediate) {
        if (value == -128) value = settings.getLow(14);
        int v = (velocity + getScaledLevel(dirty, level))/2;
        MidiHost.instance.sendNote(outputChannel, value, (byte) v, row, col, immediate);
    }

    /**
     * Every track is a ParameterSequencer created with a fixed 2; the third argument is not used.
     */
    @Override
    public ParamEffect createTrack(int row, int col, int unused, int padId, EfxProvider preset) {
        return new ParameterSequencer(row, col, 2, padId, preset);
    }

    /**
     * Sends the full state with row and column both -1.
     */
    public void sendAll(int partId) {
        sendParams(-1, -1, partId);
    }

    /**
     * Sends low parameters 0 to cellSize - 1 except 14, taking slot 15 from lastOutput instead of
     * settings. It then sends high parameters 0 to pitch - 1, five flags and each track's events,
     * all with the immediate flag set.
     */
    public void sendParams(int row, int col, int partId) {
        final SequencerParamHolder holder = settings;
        final PlaybackEngine pe = MidiHost.instance;
        for (int i = 0, parCount = cellSize; i < parCount; i++) {
            if (i == 14) continue;
            if (i == 15)
                pe.sendParam(partId, i, lastOutput, row, col, true);
            else {
                pe.sendParam(partId, i, holder.getLow(i), row, col, true);
                // Parameters 2 and 27 also go out as track mix controls, as in playNote and
                // refreshCell.
                if (i == 2 || i == 27) pe.sendControl(ParamIdTable.getTrackMixParamId(i, partId), holder.getLow(i), row, col, true);
            }
        }
        for (int i = 0, parCount = pitch; i < parCount; i++)
            pe.sendHighParam(partId, i, holder.getHigh(i), row, col, true);

        // lastIndex is cast to byte, so values outside -128 to 127 wrap before sending.
        pe.sendFlag(partId, 13, (byte) lastIndex, row, col, true);
        pe.sendFlag(partId, 14, (byte) (dirty ? 1 : 0), row, col, true);
        pe.sendFlag(partId, 27, (byte) (locked ? 1 : 0), row, col, true);
        pe.sendFlag(partId, 29, (byte) (sustainFlag ? 1 : 0), row, col, true);
        pe.sendFlag(partId, 28, (byte) (sostenutoFlag ? 1 : 0), row, col, true);
        for (int i = 0, fccCount = tracks.length; i < fccCount; i++)
            ((ParameterSequencer) tracks[i]).sendEvents(row, col, i, partId);
    }
}
