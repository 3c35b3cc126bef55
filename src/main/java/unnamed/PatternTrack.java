/*
 * Links a pattern grid to an AudioModule's parameters and to a Sequencer that receives UI updates.
 * baseBytes mirror the module's low parameters (cellSize of them) and altBytes its high ones
 * (pitch of them). load copies module values into the arrays and refresh pushes the arrays back
 * into the module. The cell methods send a cell's markers to the sequencer and, in sendNotes,
 * queue pooled SequencerEvents on a stream cursor.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

public class PatternTrack extends TileGrid {
    /**
     * Saved copies of baseBytes and altBytes. Restoring swaps these arrays in, then clears the
     * backup fields.
     */
    public byte[] backupB;
    public byte[] backupC;
    public Sequencer uiUpdater;
    public AudioModule patternData;

    public PatternTrack(int rows, int columns, AudioModule patternData, Sequencer uiUpdater) {
        super(rows, columns, 1, 0);
        this.uiUpdater = uiUpdater;
        this.patternData = patternData;
        // Event objects for sendNotes are drawn from the module's event buffer through this
        // palette.
        this.palette = patternData.eventBuffer;
    }

    /**
     * Returns false when no backup exists, so the caller can fall back to reading current values
     * from the module.
     */
    private boolean restoreBackup() {
        if (this.backupB != null) {
            this.baseBytes = this.backupB;
            this.altBytes = this.backupC;
            clearBackup();
            return true;
        }
        return false;
    }

    /**
     * Arrays allocated here start at zero, so on first use refresh writes zeros into the module.
     */
    public void prepareAndApply() {
        if (this.baseBytes == null) {
            initBaseData();
        }
        if (this.altBytes == null) {
            initAltData();
        }
        refresh();
    }

    public void restoreOrReset() {
        if (!restoreBackup()) {
            load();
        }
    }

    /**
     * Sends every current module value for the given cell to the sequencer: low parameters as
     * pitch bends, high parameters as channel pressure.
     */
    public void syncUiCells(int row, int col) {
        Sequencer cursorCtrl = this.uiUpdater;
        int baseCount = this.cellSize;
        for (int j = 0; j < baseCount; j++) {
            cursorCtrl.sendPitchBend(j, this.patternData.getLow(j), row, col);
        }
        int altCount = this.pitch;
        for (int pitchVal = 0; pitchVal < altCount; pitchVal++) {
            cursorCtrl.sendChannelPressure(pitchVal, this.patternData.getHigh(pitchVal), row, col);
        }
    }

    public void clearBackup() {
        this.backupB = null;
        this.backupC = null;
    }

    /**
     * The flag only picks which release method the palette runs before the new events are queued.
     */
    public void sendNotes(StreamCursor cursor, int row, int col, boolean allowRecursive) {
        if (allowRecursive) {
            this.palette.releaseFinished();
        } else {
            this.palette.releaseFinishedReverse();
        }
        // Out-of-range rows or columns, and missing rows or cells, are skipped silently.
        if (row >= 0 && row < this.cells.length) {
            NoteSlot[] slotRows = this.cells[row];
            if (slotRows != null && col >= 0 && col < slotRows.length) {
                NoteSlot slotCell = slotRows[col];
                if (slotCell != null) {
                    int channel = this.patternData.partIndex;
                    Sequencer cursorCtrl = this.uiUpdater;
                    for (int k = 0; k < slotCell.markers.length; k++) {
                        byte d = slotCell.markers[k];
                        // Marker bytes equal to -128 are skipped. Any other value is sent and
                        // queued as an event with status 3, position k, data1 the value and the
                        // module's part index as channel.
                        if (d != -128) {
                            cursorCtrl.sendPitchBend(k, d, row, col);
                            SequencerEvent midiEvent = (SequencerEvent) this.palette.tryObtain();
                            // If the pool has no event to give, the pitch bend is still sent but
                            // nothing is queued for that marker.
                            if (midiEvent != null) {
                                midiEvent.status = 3;
                                midiEvent.position = k;
                                midiEvent.data1 = d;
                                midiEvent.channel = channel;
                                cursor.source.add(midiEvent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * cells[row][col] must exist, since its marker count is read without a check. Each marker's
     * value comes from findPreviousByte over the start..end range, and -128 results are skipped.
     */
    public void applyMarkers(int row, int col, int start, int end) {
        Sequencer cursorCtrl = this.uiUpdater;
        int length = this.cells[row][col].markers.length;
        for (int k = 0; k < length; k++) {
            byte val = findPreviousByte(k, row, col, start, end);
            if (val != -128) {
                this.patternData.setParameter(k, val);
                cursorCtrl.sendPitchBend(k, val, row, col);
            }
        }
    }

    /**
     * Pushes baseBytes into the module's parameters and altBytes into its static parameters. Both
     * arrays must exist and be at least cellSize and pitch long.
     */
    @Override
    public void refresh() {
        for (int i = 0; i < this.cellSize; i++) {
            this.patternData.setParameter(i, this.baseBytes[i]);
        }
        for (int j = 0; j < this.pitch; j++) {
            this.patternData.setStaticParameter(j, this.altBytes[j]);
        }
    }

    /**
     * Each array is filled only if it already exists. load never allocates, so a null array stays
     * null.
     */
    @Override
    public void load() {
        if (this.baseBytes != null) {
            for (int i = 0; i < this.cellSize; i++) {
                this.baseBytes[i] = this.patternData.getLow(i);
            }
        }
        if (this.altBytes != null) {
            for (int j = 0; j < this.pitch; j++) {
                this.altBytes[j] = this.patternData.getHigh(j);
            }
        }
    }

    @Override
    public void initBaseData() {
        this.baseBytes = new byte[this.cellSize];
        this.baseBytes[0] = 0;
    }

    @Override
    public void initAltData() {
        this.altBytes = new byte[this.pitch];
    }
}
