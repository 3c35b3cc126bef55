/*
 * ParamEffect subclass that keeps the low and high parameter bytes (baseBytes, altBytes) in step
 * with the host engine. copyFrom, resetToDefault and initFrom replace those bytes and can then
 * call syncWithHost followed by sendAllEvents. sendNoteEvents replays one cell's marker bytes for
 * a track and row and queues a pooled SequencerEvent for each on the stream cursor.
 * updateAllEvents gets each value from findPreviousByte, stores it on the host and sends it. A
 * byte of -128 means no value throughout.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

/**
 * Pushes effect parameter values (low bytes, high bytes and the selected effect index) to
 * MidiHost.instance. hostType 0, 1 or 2 chooses the engine calls, and hostSubType 0 or 1 refines
 * type 2. Any other type or subtype sends nothing.
 */
public class ParameterSequencer extends ParamEffect {
    public ParameterSequencer(int username_index, int password_index, int method_id, EfxProvider host2) {
        super(username_index, password_index, method_id, host2);
    }

    public ParameterSequencer(int slot_count, int backgroundColor, int textColor, int backgroundAlpha, EfxProvider host2) {
        super(slot_count, backgroundColor, textColor, backgroundAlpha, host2);
    }

    /**
     * Syncs and resends only when restoreSavedState returns true; otherwise nothing is sent.
     */
    public void refreshIfEnabled(int trackIndex, int rowIndex) {
        if (restoreSavedState()) {
            syncWithHost();
            sendAllEvents(trackIndex, rowIndex);
        }
    }

    /**
     * Passes -1 as step and beat; trackIndex becomes index2, which indexes the ParamIdTable
     * arrays, and rowIndex becomes index3.
     */
    public void sendAllEvents(int trackIndex, int rowIndex) {
        sendEvents(-1, -1, trackIndex, rowIndex);
    }

    /**
     * Sends low values for slots 0..cellSize-1 and high values for slots 0..pitch-1, then one
     * control carrying the selected index. index2 picks the id from the table for the current
     * type, so it must be within that table. Nothing is sent when the host has no effect.
     */
    public void sendEvents(int step, int beat, int index2, int index3) {
        EfxProvider host2 = this.host;
        if (host2.hasEffect()) {
            PlaybackEngine engine = MidiHost.instance;
            int type = this.hostType;
            if (type == 0) {
                for (int i = 0; i < this.cellSize; i++) {
                    engine.sendLowEvent(i, host2.getLow(i), index2, step, beat);
                }
                for (int i = 0; i < this.pitch; i++) {
                    engine.sendPanEvent(i, host2.getHigh(i), index2, step, beat);
                }
                // The byte cast keeps only the low 8 bits, so a selected index of 200 is sent as
                // -56.
                engine.sendControl(ParamIdTable.fxTypeIds[index2], (byte) host2.getSelectedIndex(), step, beat, true);
            } else if (type == 1) {
                for (int i = 0; i < this.cellSize; i++) {
                    engine.sendNoteOn(i, host2.getLow(i), index2, step, beat);
                }
                for (int i = 0; i < this.pitch; i++) {
                    engine.sendNoteOff(i, host2.getHigh(i), index2, step, beat);
                }
                engine.sendControl(ParamIdTable.sumFxTypeIds[index2], (byte) host2.getSelectedIndex(), step, beat, true);
            } else if (type == 2) {
                // index3 is used only by the type 2 calls.
                int subType = this.hostSubType;
                if (subType == 0) {
                    for (int i = 0; i < this.cellSize; i++) {
                        engine.sendFxLow(index3, i, host2.getLow(i), index2, step, beat, true);
                    }
                    for (int i = 0; i < this.pitch; i++) {
                        engine.sendFxHigh(index3, i, host2.getHigh(i), index2, step, beat, true);
                    }
                    engine.sendFxSelect(index3, ParamIdTable.insFxTypeIds[index2], (byte) host2.getSelectedIndex(), step, beat, true);
                } else if (subType == 1) {
                    for (int i = 0; i < this.cellSize; i++) {
                        engine.sendChannelEvent(index3, i, host2.getLow(i), index2, step, beat, true);
                    }
                    for (int i = 0; i < this.pitch; i++) {
                        engine.sendSustain(index3, i, host2.getHigh(i), index2, step, beat, true);
                    }
                    engine.sendExpression(index3, ParamIdTable.insFxTypeIds[index2], (byte) host2.getSelectedIndex(), step, beat, true);
                }
            }
        }
    }

    /**
     * Releases finished pool objects first, forward when initial is true and in reverse otherwise,
     * even if nothing is sent afterwards. track and row are bounds-checked against cells and a
     * null slot is skipped, so an out-of-range position sends nothing. track and row take the
     * places where sendEvents passes step and beat.
     */
    public void sendNoteEvents(StreamCursor streamCursor, int track, int row, boolean initial, int index2, int index3, boolean highRate) {
        ObjectPool objectPool = this.palette;
        if (initial) {
            objectPool.releaseFinished();
        } else {
            objectPool.releaseFinishedReverse();
        }
        if (this.host.hasEffect() && track >= 0 && track < this.cells.length) {
            NoteSlot[] rowSlots = this.cells[track];
            if (rowSlots != null && row >= 0 && row < rowSlots.length && rowSlots[row] != null) {
                NoteSlot slot = rowSlots[row];
                int i = 0;
                // Each counter is used by only one branch.
                int j = 0;
                if (this.hostType == 0) {
                    while (i < slot.markers.length) {
                        byte value = slot.markers[i];
                        if (value != -128) {
                            MidiHost.instance.sendLowEvent(i, value, index2, track, row);
                            // When the pool yields null, the host call is still made but no
                            // SequencerEvent is queued.
                            SequencerEvent stepEvent = (SequencerEvent) objectPool.tryObtain();
                            if (stepEvent != null) {
                                // Status 3 events record the marker index as position, the byte as
                                // data1 and the host's part index as channel.
                                stepEvent.status = 3;
                                stepEvent.position = i;
                                stepEvent.data1 = value;
                                stepEvent.channel = this.host.partIndex;
                                streamCursor.source.add(stepEvent);
                            }
                        }
                        i++;
                    }
                } else if (this.hostType == 1) {
                    while (j < slot.markers.length) {
                        byte value = slot.markers[j];
                        if (value != -128) {
                            MidiHost.instance.sendNoteOn(j, value, index2, track, row);
                            SequencerEvent stepEvent = (SequencerEvent) objectPool.tryObtain();
                            if (stepEvent != null) {
                                stepEvent.status = 3;
                                stepEvent.position = j;
                                stepEvent.data1 = value;
                                stepEvent.channel = this.host.partIndex;
                                streamCursor.source.add(stepEvent);
                            }
                        }
                        j++;
                    }
                } else if (this.hostType == 2) {
                    if (this.hostSubType == 0) {
                        while (i < slot.markers.length) {
                            byte value = slot.markers[i];
                            if (value != -128) {
                                // highRate is forwarded only by the type 2 branches.
                                MidiHost.instance.sendFxLow(index3, i, value, index2, track, row, highRate);
                                SequencerEvent stepEvent = (SequencerEvent) objectPool.tryObtain();
                                if (stepEvent != null) {
                                    stepEvent.status = 3;
                                    stepEvent.position = i;
                                    stepEvent.data1 = value;
                                    stepEvent.channel = this.host.partIndex;
                                    streamCursor.source.add(stepEvent);
                                }
                            }
                            i++;
                        }
                    } else if (this.hostSubType == 1) {
                        while (j < slot.markers.length) {
                            byte value = slot.markers[j];
                            if (value != -128) {
                                MidiHost.instance.sendChannelEvent(index3, j, value, index2, track, row, highRate);
                                SequencerEvent stepEvent = (SequencerEvent) objectPool.tryObtain();
                                if (stepEvent != null) {
                                    stepEvent.status = 3;
                                    stepEvent.position = j;
                                    stepEvent.data1 = value;
                                    stepEvent.channel = this.host.partIndex;
                                    streamCursor.source.add(stepEvent);
                                }
                            }
                            j++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Type 1 looks up the "Equalizer (2-Band)" effect and sets fixed primary parameters. Other
     * types rebuild both arrays and overlay the saved bytes, so savedPrimary and savedSecondary
     * must hold at least cellSize and pitch entries.
     */
    public final void resetToDefault(boolean send, int trackIndex, int rowIndex) {
        if (this.hostType == 1) {
            this.index = this.host.findEffectIndex("Equalizer (2-Band)");
            setPrimaryParams(50, 50, true, 0, 100);
            initAltData();
        } else {
            initBaseData();
            initAltData();
            for (int i = 0; i < this.cellSize; i++) {
                this.baseBytes[i] = this.savedPrimary[i];
            }
            for (int i = 0; i < this.pitch; i++) {
                this.altBytes[i] = this.savedSecondary[i];
            }
        }
        if (send) {
            syncWithHost();
            sendAllEvents(trackIndex, rowIndex);
        }
    }

    /**
     * A null source falls back to the defaults. Arrays are assigned by reference, so both effects
     * share the same byte arrays afterwards; only missing arrays are rebuilt.
     */
    public void copyFrom(ParamEffect paramEffect, boolean send, int trackIndex, int rowIndex) {
        if (paramEffect == null) {
            resetToDefault(send, trackIndex, rowIndex);
            return;
        }
        byte[] sourceLow = paramEffect.baseBytes;
        if (sourceLow != null) {
            this.baseBytes = sourceLow;
        } else {
            initBaseData();
        }
        byte[] sourceHigh = paramEffect.altBytes;
        if (sourceHigh != null) {
            this.altBytes = sourceHigh;
        } else {
            initAltData();
        }
        this.index = paramEffect.index;
        if (send) {
            syncWithHost();
            sendAllEvents(trackIndex, rowIndex);
        }
    }

    /**
     * Saves state once, before the first copy, so a later resetToDefault has saved bytes to
     * restore.
     */
    public void initFrom(ParamEffect paramEffect, int trackIndex, int rowIndex) {
        if (this.savedPrimary == null) {
            saveState();
        }
        copyFrom(paramEffect, true, trackIndex, rowIndex);
    }

    /**
     * cells[track][row] is indexed without the checks sendNoteEvents makes, so track and row must
     * be valid and the slot non-null. context and groupID are passed only to findPreviousByte.
     * Each found value is set on the host before it is sent, and type 2 passes false as the final
     * flag.
     */
    public void updateAllEvents(int track, int row, int context, int groupID, int index2, int index3) {
        if (this.host.hasEffect()) {
            int length = this.cells[track][row].markers.length;
            int type = this.hostType;
            if (type == 0) {
                int i = 0;
                while (i < length) {
                    byte value = findPreviousByte(i, track, row, context, groupID);
                    if (value != -128) {
                        this.host.setParameter(i, value);
                        MidiHost.instance.sendLowEvent(i, value, index2, track, row);
                    }
                    i++;
                }
            } else if (type == 1) {
                int i = 0;
                while (i < length) {
                    byte value = findPreviousByte(i, track, row, context, groupID);
                    if (value != -128) {
                        this.host.setParameter(i, value);
                        MidiHost.instance.sendNoteOn(i, value, index2, track, row);
                    }
                    i++;
                }
            } else if (type == 2) {
                if (this.hostSubType == 0) {
                    int i = 0;
                    while (i < length) {
                        byte value = findPreviousByte(i, track, row, context, groupID);
                        if (value != -128) {
                            this.host.setParameter(i, value);
                            MidiHost.instance.sendFxLow(index3, i, value, index2, track, row, false);
                        }
                        i++;
                    }
                } else if (this.hostSubType == 1) {
                    int i = 0;
                    while (i < length) {
                        byte value = findPreviousByte(i, track, row, context, groupID);
                        if (value != -128) {
                            this.host.setParameter(i, value);
                            MidiHost.instance.sendChannelEvent(index3, i, value, index2, track, row, false);
                        }
                        i++;
                    }
                }
            }
        }
    }

    @Override
    public void initBaseData() {
        super.initBaseData();
        // Byte 2 becomes 1 for type 1 and 0 otherwise, so baseBytes needs at least three entries.
        this.baseBytes[2] = (byte) (this.hostType != 1 ? 0 : 1);
    }
}
