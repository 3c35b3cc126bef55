/*
 * Holds the state of a track whose cell grid plays through the RollAudioSource kept in settings.
 * Two byte arrays hold the track parameters, baseBytes sized cellSize and altBytes sized pitch,
 * while a SampleEntry and its SampleLoader describe the bound sample. Push methods copy the arrays
 * into the audio source and pull methods copy them back, so a pull must precede any change of
 * sample and a push must follow it to keep values across the swap. A pending snapshot lets a
 * sample play on the output without replacing currentSnapshot until commitPending or
 * restorePending resolves it.
 */
package unnamed;

public abstract class TrackStateBase extends TrackBase implements SampleSlotOwner {

    /**
     * Sample bound to the track; getDefaultName reads its name, so it must be set before a name is
     * asked for outside MIDI mode.
     */
    public SampleEntry currentSnapshot;
    /**
     * Non-null only between setPendingSnapshot and commitPending or restorePending; processAll
     * also clears it.
     */
    public SampleEntry pendingSnapshot;
    /**
     * Loader for the bound sample; prepare clears it after releasing this owner from the pool.
     */
    public SampleLoader session;
    /**
     * Reset to 0 with dirty set when channel 0 or 1 is permuted, the track is reset or its state
     * is cleared.
     */
    public int lastIndex;
    public boolean dirty;
    /**
     * Parameter 15 lives here instead of in the audio source: push copies baseBytes[15] into it
     * and pull copies it back.
     */
    public byte lastOutput;
    /**
     * Set by finishAll and consumed by the next shutdown, which flushes the gate once.
     */
    public boolean pendingUpdate;
    /**
     * True after processAll and false after stopAll; while true, bindSlot reruns processAll so a
     * newly bound sample reaches the output.
     */
    public boolean needsSync;
    // Set while the track plays MIDI out instead of its sample
    public boolean midiMode;

    /**
     * initBaseData writes indices up to 32 and initAltData up to 13, so cellSize must be at least
     * 33 and pitch at least 14.
     */
    public TrackStateBase(int numSteps, int numVoices, AudioModule device, SampleBuffers[] databanks) {
        super(numSteps, numVoices, 33, 14, device, databanks);
        this.lastIndex = 0;
        this.pendingUpdate = false;
        this.needsSync = false;
        this.dirty = true;
        this.lastOutput = 0;
    }

    /**
     * Only channels 0 and 1 reset the step position and mark the track dirty; any other index gets
     * only the base behaviour.
     */
    @Override
    public void permuteChannel(int i, boolean x, boolean b, boolean y, int[] length) {
        super.permuteChannel(i, x, b, y, length);
        if (i != 0 && i != 1) {
            return;
        }
        this.lastIndex = 0;
        this.dirty = true;
    }

    /** Pushes the arrays to the live parameters. */
    @Override
    public void refresh() {
        pushAllParams();
    }

    /** Reads the live parameters back into the arrays. */
    @Override
    public void load() {
        pullAllParams();
    }

    /** Restarts the step state, as a new track has it. */
    public void clearState() {
        this.lastIndex = 0;
        this.pendingUpdate = false;
        this.needsSync = false;
        this.dirty = true;
    }

    /**
     * Unlike clearState, this leaves pendingUpdate and needsSync untouched.
     */
    @Override
    public void reset() {
        super.reset();
        this.lastIndex = 0;
        this.dirty = true;
    }

    /**
     * Routes the session to the output and pushes every parameter. The gate settings (high 8 and
     * 10) and the rate are sampled before the push and compared after it, and any difference
     * flushes the gate. For example, if high 8 was 0 and altBytes[8] is 1, the gate is flushed.
     */
    @Override
    public void processAll() {
        super.processAll();
        // Retrieve setup messages.
        boolean attempt, prevMuting;
        RollAudioSource redirector = (RollAudioSource) this.settings;

        // Check if the configuration sample has changed.
        attempt = redirector.getHigh(8) == 1;
        prevMuting = redirector.getHigh(10) == 1;
        float msrUnits = redirector.getRate();

        // Send the setup messages.
        if (this.baseBytes == null) {
            // The arrays are created on first use so the push below never sees null.
            this.initBaseData();
        }
        if (this.altBytes == null) {
            this.initAltData();
        }

        // Setup the sample.
        if (AppLimits.allowPatternChangeSampleOverlap) {
            // swapOutput is used when samples may overlap across pattern changes; otherwise
            // setOutput is used.
            redirector.swapOutput(this.session);
        } else {
            redirector.setOutput(this.session);
        }

        // Apply the saved parameters.
        this.pushAllParams();

        // Check if the configuration sample should be reseted.
        if ((this.altBytes[8] == 1) != attempt || ((redirector.getHigh(10) == 1) != prevMuting) || (redirector.getRate() != msrUnits)) {
            redirector.flushGate();
        }

        // Commit the variables.
        this.pendingSnapshot = null;
        // Marks the output as in sync, so later bindSlot calls re-route new samples.
        this.needsSync = true;
    }

    /**
     * Pushes only the PARAM_IDS subsets, not every parameter, after making sure both arrays exist.
     */
    @Override
    public void advanceAll() {
        super.advanceAll();
        RollAudioSource messageHandler = (RollAudioSource) this.settings;

        // Send the setup messages.
        if (this.baseBytes == null) {
            this.initBaseData();
        }
        if (this.altBytes == null) {
            this.initAltData();
        }

        // Change the track parameters locations.
        this.pushTrackParams();
    }

    /**
     * Adopts whatever sample the output controller holds as session before pulling, so a sample
     * swapped in while running is kept.
     */
    @Override
    public void stopAll() {
        super.stopAll();
        this.session = ((RollAudioSource) this.settings).outputCtrl.sample;
        this.pullAllParams();
        // Update the status variables.
        this.needsSync = false;
    }

    /**
     * Resets every cell in the stepSubDivisions by measureSubDivisions corner of the grid; both
     * counts must fit the cells array.
     */
    @Override
    public void setValue(int stepSubDivisions, int measureSubDivisions) {
        for (int i = 0; i < stepSubDivisions; ++i) {
            for (int j = 0; j < measureSubDivisions; ++j) {
                this.cells[i][j].resetAll();
            }
        }
    }

    /**
     * In MIDI mode this shows a label padded with thin spaces; otherwise currentSnapshot must be
     * non-null.
     */
    @Override
    public String getDefaultName() {
        return this.midiMode ? "[\u2009MIDI\u2009]" : this.currentSnapshot.sampleName;
    }

    /**
     * True as soon as any cell in the given corner is locked, and false for zero counts.
     */
    @Override
    public boolean isAvailable(int stepSubDivisions, int measureSubDivisions) {
        NoteSlot[][] grid = this.cells;
        for (int i = 0; i < stepSubDivisions; ++i) {
            for (int j = 0; j < measureSubDivisions; ++j) {
                if (grid[i][j].locked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Session and snapshot are stored before processAll runs, so the rerun routes the new sample.
     */
    @Override
    public void bindSlot(SampleLoader voice, SampleEntry snapshot) {
        this.session = voice;
        this.currentSnapshot = snapshot;

        // Set the values again.
        if (this.needsSync) {
            this.processAll();
        }
    }

    @Override
    public SampleEntry getSlot() {
        return this.currentSnapshot;
    }

    /**
     * With AudioModule.globalFlag set, only the ids in the PARAM_REMAP lists are sent; otherwise
     * every index below cellSize and pitch is sent. Both arrays must be non-null here. Index 15 of
     * baseBytes is never sent and goes to lastOutput instead.
     */
    public void pushAllParams() {
        if (AudioModule.globalFlag) {
            // Restore parameters.
            for(int id : RollAudioSource.PARAM_REMAP_A) {
                if (id == 15) {
                    this.lastOutput = this.baseBytes[id];
                } else {
                    this.settings.setParameter(id, this.baseBytes[id]);
                }
            }
            for(int id : RollAudioSource.PARAM_REMAP_B) {
                this.settings.setStaticParameter(id, this.altBytes[id]);
            }
        } else {
            // Restore parameters.
            for(int i = 0; i < this.cellSize; ++i) {
                if (i == 15) {
                    this.lastOutput = this.baseBytes[i];
                } else {
                    this.settings.setParameter(i, this.baseBytes[i]);
                }
            }
            for(int i = 0; i < this.pitch; ++i) {
                this.settings.setStaticParameter(i, this.altBytes[i]);
            }
        }
    }

    /**
     * Releases this owner's samples from the pool and drops the loader; a load call or bindSlot
     * must supply a new one.
     */
    @Override
    public void prepare() {
        SamplePool.releaseOwner(this);
        this.session = null;
    }

    /**
     * Any tempo change flushes the gate immediately.
     */
    @Override
    public void setRate(float rate) {
        super.setRate(rate);
        RollAudioSource redirector = (RollAudioSource) this.settings;
        redirector.setTempo(rate);
        redirector.flushGate();
    }

    @Override
    public void finishAll() {
        super.finishAll();
        this.pendingUpdate = true;
    }

    /**
     * Mirror of pushAllParams, reading getLow into baseBytes and getHigh into altBytes. Unlike the
     * push, it skips an array that is still null, and index 15 is taken from lastOutput.
     */
    public void pullAllParams() {
        if (AudioModule.globalFlag) {
            if (this.baseBytes != null) {
                for (int id : RollAudioSource.PARAM_REMAP_A) {
                    if (id == 15) {
                        this.baseBytes[id] = this.lastOutput;
                    } else {
                        this.baseBytes[id] = this.settings.getLow(id);
                    }
                }
            }
            if (this.altBytes != null) {
                for (int id : RollAudioSource.PARAM_REMAP_B) {
                    this.altBytes[id] = this.settings.getHigh(id);
                }
            }
        } else {
            if (this.baseBytes != null) {
                for (int i = 0; i < this.cellSize; ++i) {
                    if (i == 15) {
                        this.baseBytes[i] = this.lastOutput;
                    } else {
                        this.baseBytes[i] = this.settings.getLow(i);
                    }
                }
            }
            if (this.altBytes != null) {
                for (int i = 0; i < this.pitch; ++i) {
                    this.altBytes[i] = this.settings.getHigh(i);
                }
            }
        }
    }

    /**
     * The flag is not read: every call stops the streams.
     */
    @Override
    public void setActive(boolean b) {
        ((RollAudioSource) this.settings).stopStreams();
    }

    @Override
    public void shutdown() {
        super.shutdown();
        // Clearing the flag first means repeated shutdowns flush only once per finishAll.
        if (this.pendingUpdate) {
            this.pendingUpdate = false;
            ((RollAudioSource) this.settings).flushGate();
        }
    }

    /**
     * Steps every base parameter by value within a per-index range: 7, 15 and 28 run 0..7, 10 runs
     * 0..8, 9 runs -1..2, and 6, 8 and 13 run 0..1, each wrapping to its low end when passed.
     * Other indices bounce off 100 and are clamped at 0: 95 plus 10 gives 105, so 95 minus 10,
     * which is 85, is stored.
     */
    @Override
    public void setLevel(int value) {
        if (this.baseBytes == null) {
            this.initBaseData();
        }

        // Check the new values.
        byte newValue;
        for(int i = 0; i < this.cellSize; ++i) {
            switch(i) {
                case 28:
                case 7:
                    newValue = (byte) (this.baseBytes[i] + value);
                    if (newValue > 7) {
                        newValue = 0;
                    }
                    this.baseBytes[i] = newValue;
                    break;
                case 10:
                    newValue = (byte) (this.baseBytes[i] + value);
                    if (newValue > 8) {
                        newValue = 0;
                    }
                    this.baseBytes[i] = newValue;
                    break;
                case 9:
                    newValue = (byte) (this.baseBytes[i] + value);
                    // Example: 2 plus 1 is 3, past the top, so it wraps to -1, the value
                    // initBaseData starts with.
                    if (newValue > 2) {
                        newValue = -1;
                    }
                    this.baseBytes[i] = newValue;
                    break;
                case 13:
                case 6:
                case 8:
                    newValue = (byte) (this.baseBytes[i] + value);
                    if (newValue > 1) {
                        newValue = 0;
                    }
                    this.baseBytes[i] = newValue;
                    break;
                case 15: {
                    newValue = (byte) (this.baseBytes[i] + value);
                    if (newValue > 7) {
                        newValue = 0;
                    }
                    this.baseBytes[i] = newValue;
                    break;
                }
                default:
                    newValue = (byte) (this.baseBytes[i] + value);
                    if (newValue > 100) {
                        newValue = (byte) (this.baseBytes[i] - value);
                    }
                    if (newValue < 0) {
                        newValue = 0;
                    }
                    this.baseBytes[i] = newValue;
                    break;
            }
        }
    }

    /**
     * Steps each alt parameter by value: indices 0 to 8, 11 and 12 toggle between 0 and 1, 10
     * cycles 0..2, 9 cycles 0..6, and 13 is always forced to 0. Other indices bounce off 100 and
     * clamp at 0 as in setLevel.
     */
    @Override
    public void setOption(int value) {
        if (this.altBytes == null) {
            this.initAltData();
        }

        // Check the new values.
        byte newValue;
        for(int i = 0; i < this.pitch; ++i) {
            switch(i) {
                case 11:
                case 12:
                case 8:
                case 6:
                case 7:
                case 5:
                case 4:
                case 3:
                case 2:
                case 1:
                case 0: {
                    newValue = (byte) (this.altBytes[i] + value);
                    if (newValue > 1) {
                        newValue = 0;
                    }
                    this.altBytes[i] = newValue;
                    break;
                }
                case 13:
                    this.altBytes[i] = 0;
                    break;
                case 10:
                    newValue = (byte) (this.altBytes[i] + value);
                    if (newValue > 2) {
                        newValue = 0;
                    }
                    this.altBytes[i] = newValue;
                    break;
                case 9:
                    newValue = (byte) (this.altBytes[i] + value);
                    if (newValue > 6) {
                        newValue = 0;
                    }
                    this.altBytes[i] = newValue;
                    break;
                default:
                    newValue = (byte) (this.altBytes[i] + value);
                    if (newValue > 100) {
                        newValue = (byte) (this.altBytes[i] - value);
                    }
                    if (newValue < 0) {
                        newValue = 0;
                    }
                    this.altBytes[i] = newValue;
                    break;
            }
        }
    }

    /**
     * A target of -128 means there is no per-step value, so parameter 0 of the track is used
     * instead. When the sign matches the direction asked for (non-negative for max, negative for
     * min), the level is full at 127. Otherwise a gain is scaled by 127 and rounded: a gain of 0.5
     * gives 63.5 + 0.5, which truncates to 64.
     */
    public int getScaledLevel(boolean max, byte target) {
        float gain;
        if (target == -128) {
            byte primary = this.settings.getLow(0);
            if (primary >= 0 && max || primary < 0 && !max) {
                return 127;
            }
            gain = ((RollAudioSource) this.settings).divisionGain;
        } else {
            if (target >= 0 && max || target < 0 && !max) {
                return 127;
            }
            gain = ((RollAudioSource) this.settings).byteToDepth(target);
        }
        return (int) (gain * 127f + 0.5f);
    }

    /**
     * Needs both arrays non-null; advanceAll ensures this before calling.
     */
    public void pushTrackParams() {
        // Setup the buffers.
        RollAudioSource voice = (RollAudioSource) this.settings;

        for (int id : RollAudioSource.PARAM_IDS_A) {
            voice.setParameter(id, this.baseBytes[id]);
        }
        for (int id : RollAudioSource.PARAM_IDS_B) {
            voice.setStaticParameter(id, this.altBytes[id]);
        }
    }

    /**
     * Mirror of pushTrackParams; a null array is skipped.
     */
    public void pullTrackParams() {
        if (this.baseBytes != null) {
            for (int id : RollAudioSource.PARAM_IDS_A) {
                this.baseBytes[id] = this.settings.getLow(id);
            }
        }
        if (this.altBytes != null) {
            for (int id : RollAudioSource.PARAM_IDS_B) {
                this.altBytes[id] = this.settings.getHigh(id);
            }
        }
    }

    /**
     * Does nothing without a pending snapshot. Otherwise it pulls the live parameters, commits the
     * pool's temporary samples and loads currentSnapshot back onto the output. A full loadSample
     * runs when its id differs from the pending one, and the internal path runs when they match.
     * Parameters are pushed again after the load so they survive the swap.
     */
    public void commitPending() {
        if (this.pendingSnapshot == null) {
            return;
        }
        // Commit pending mutations.
        this.pullAllParams();
        SamplePool.commitTempSamples();

        // Reload the current sample.
        SampleLoader voice = this.pendingSnapshot == null || this.currentSnapshot == null || !this.pendingSnapshot.sampleId.equals(this.currentSnapshot.sampleId) ? SamplePool.loadSample(this, this.currentSnapshot, false, null) : SamplePool.loadSampleInternal(this, this.currentSnapshot, false, false, true, null);
        ((RollAudioSource) this.settings).outputCtrl.sample = voice;

        // Load the parameters.
        this.pushAllParams();
        this.pendingSnapshot = null;
    }

    /**
     * Makes the pending sample the current one and adopts the output's loader as session.
     * Temporary samples are cleared if the pool already has that sample loaded, and committed
     * otherwise.
     */
    public void restorePending() {
        if (this.pendingSnapshot == null) {
            return;
        }
        this.currentSnapshot = this.pendingSnapshot;
        this.pendingSnapshot = null;

        // Reuse the current sample.
        this.session = ((RollAudioSource) this.settings).outputCtrl.sample;

        // Clean the pool.
        if (SamplePool.isLoaded(this.currentSnapshot.sampleId)) {
            SamplePool.clearTempSamples();
        } else {
            SamplePool.commitTempSamples();
        }
    }

    /**
     * Returns -128 when the row is at or past maxLocked, or when none of the first maxAvailable
     * cells in the row holds a value. Example: with maxLocked 4, row 4 returns -128 without
     * scanning.
     */
    public byte findFirstOutput(int row, int maxLocked, int maxAvailable) {
        // Avoid expensive calculations.
        if (row > maxLocked - 1) {
            return -128;
        }
        NoteSlot[][] cells = this.cells;

        // Find the first available output.
        for (int j = 0; j < maxAvailable; ++j) {
            // A value of -128 in marker 14 means the cell has nothing, so the scan moves on.
            byte output = cells[row][j].markers[14];
            // Finish when the first available output has been found.
            if (output != -128) {
                return output;
            }
        }
        return -128;
    }

    /**
     * Resets both arrays to defaults but keeps indices 0, 9 and 15 of baseBytes and index 7 of
     * altBytes from the live values. It also sets 1 and 27 to 100 instead of the default 85. Both
     * arrays must already exist, because they are read right after the pull.
     */
    public void reapplyPreserved() {
        this.pullAllParams();

        // Save some parameters.
        byte volume = this.baseBytes[0];
        byte invChance = this.baseBytes[9];
        byte output = this.baseBytes[15];
        byte formula = this.altBytes[7];

        this.initBaseData();

        // Set standard values.
        this.baseBytes[1] = 100;
        this.baseBytes[27] = 100;

        // Restore the previous parameters.
        this.baseBytes[0] = volume;
        this.baseBytes[9] = invChance;
        this.baseBytes[15] = output;
        this.initAltData();
        this.altBytes[7] = formula;
    }

    /**
     * Same defaults as reapplyPreserved, but nothing is kept and index 0 is 0 instead of 10.
     */
    public void resetToDefaults() {
        this.initBaseData();
        this.baseBytes[1] = 100;
        this.baseBytes[27] = 100;
        this.baseBytes[0] = 0;
        this.initAltData();
    }

    /**
     * Live parameters and each effect's state are read back before the new sample loads; then
     * processAll routes the sample and pushes them again.
     */
    public void setSnapshot(SampleEntry snapshot, ValueListener loadCallback) {
        // Apply the mutations.
        this.pullAllParams();

        for (ParamEffect st : this.tracks) {
            st.load();
        }

        this.session = SamplePool.loadSample(this, snapshot, false, loadCallback);
        this.currentSnapshot = snapshot;

        this.processAll();
    }

    /**
     * Loads the snapshot straight onto the output controller, leaving session and currentSnapshot
     * on the old sample. The pull before and the push after carry the parameters over the swap.
     */
    public void setPendingSnapshot(SampleEntry snapshot, ValueListener cb) {
        this.pullAllParams();
        ((RollAudioSource) this.settings).outputCtrl.sample = SamplePool.loadSample(this, snapshot, false, true, cb);
        this.pushAllParams();
        this.pendingSnapshot = snapshot;
    }

    /**
     * Binds the sample without routing it to the output or touching the parameters.
     */
    public void loadSnapshot(SampleEntry snapshot) {
        this.session = SamplePool.loadSample(this, snapshot, false, null);
        this.currentSnapshot = snapshot;
    }

    /**
     * Like loadSnapshot, but passes true as the third argument and forwards the callback.
     */
    public void loadSnapshotWithTs(SampleEntry snapshot, ValueListener popup) {
        this.session = SamplePool.loadSample(this, snapshot, true, popup);
        this.currentSnapshot = snapshot;
    }

    /**
     * Allocates a fresh array, discarding earlier values; index 9 starts at -1, the low end of its
     * setLevel range, and 1 and 27 start at 85.
     */
    @Override
    public void initBaseData() {
        this.baseBytes = new byte[this.cellSize];
        this.baseBytes[0] = 10;
        this.baseBytes[4] = 100;
        this.baseBytes[3] = 0;
        this.baseBytes[1] = 85;
        this.baseBytes[31] = 0;
        this.baseBytes[27] = 85;
        this.baseBytes[5] = 0;
        this.baseBytes[32] = 0;
        this.baseBytes[2] = 0;
        this.baseBytes[6] = 0;
        this.baseBytes[7] = 0;
        this.baseBytes[8] = 0;
        this.baseBytes[16] = 50;
        this.baseBytes[9] = -1;
        this.baseBytes[10] = 0;
        this.baseBytes[11] = 50;
        this.baseBytes[12] = 25;
        this.baseBytes[13] = 0;
        this.baseBytes[14] = 60;
        this.baseBytes[15] = 0;
        this.baseBytes[17] = 0;
        this.baseBytes[18] = 0;
        this.baseBytes[19] = 0;
        this.baseBytes[20] = 50;
        this.baseBytes[21] = 0;
        this.baseBytes[22] = 0;
        this.baseBytes[23] = 100;
        this.baseBytes[24] = 0;
        this.baseBytes[25] = 0;
        this.baseBytes[26] = 0;
        this.baseBytes[28] = 0;
        this.baseBytes[29] = 30;
        this.baseBytes[30] = 50;
    }

    /**
     * Allocates a fresh zeroed array, discarding earlier values.
     */
    @Override
    public void initAltData() {
        this.altBytes = new byte[this.pitch];
        this.altBytes[0] = 0;
        this.altBytes[1] = 0;
        this.altBytes[7] = 0;
        this.altBytes[12] = 0;
        this.altBytes[2] = 0;
        this.altBytes[3] = 0;
        this.altBytes[4] = 0;
        this.altBytes[5] = 0;
        this.altBytes[6] = 0;
        this.altBytes[13] = 0;
        this.altBytes[9] = 0;
        this.altBytes[8] = 0;
        this.altBytes[10] = 0;
        this.altBytes[11] = 0;
    }

}
