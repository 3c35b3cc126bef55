package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

import java.util.NoSuchElementException;
import java.util.Random;

/**
 * A {@link TrackBase} subclass for tracks that edit a two-dimensional grid of note slot tables.
 *
 * <p>This base keeps the track's parameter bytes in sync with its {@link AudioSource}, holds the
 * track's playback event buffers, can save and restore its whole state, and offers grid helpers
 * such as rotating, shifting and flipping cells, transposing, velocity randomization and
 * selection handling.
 */
public abstract class NoteGridEditor extends TrackBase {

    /** The track's two event buffers, holding {@link ViewStateHolder} events. */
    public ObjectArrayList[] buffers;

    /** Label saved by {@link #saveState()}. */
    public String savedLabel;
    /** Description saved by {@link #saveState()}. */
    public String savedDescription;
    /**
     * Parameter arrays, index map and modulation table saved by saveState. savedPrimaryBytes also
     * marks whether a saved state exists.
     */
    public byte[] savedPrimaryBytes;
    public byte[] savedSecondaryBytes;
    public int[] savedIndexMap;
    public SparseIntArray2 savedSettings;
    /** Event buffers saved by {@link #saveState()}. */
    public ObjectArrayList[] savedBuffers;

    /**
     * The index map handed to the {@link AudioSource} via {@link AudioSource#setIndexMap(int[])}
     * in {@link #refresh()} and read back in {@link #load()}. Starts as the shared default map.
     */
    public int[] indexMap            = AudioSource.DEFAULT_OFFSETS;
    /**
     * Modulation table that refresh hands to the engine as paramModulation and that load takes
     * back.
     */
    public SparseIntArray2 settings2 = AudioSource.createTableCopy();
    /** The track's label, or {@code null} if none. */
    public String label        = null;
    /** The track's description, or {@code null} if none. */
    public String description  = null;

    /**
     * Set by finishAll. shutdown then runs one full engine refresh and clears the flag.
     */
    public boolean pendingRefresh = false;
    /**
     * Set by onStop. onPause then refreshes the steps and clears the flag.
     */
    public boolean pendingUpdate = false;

    /** Creates the track and its event buffers. */
    public NoteGridEditor(int bg, int fg, int width, AudioModule owner, SampleBuffers[] samples) {
        // sizes of the base and alternate parameter sets
        super(bg, fg, 62, 66, width, owner, samples);
        // buffers has no initializer, so this call allocates both lists.
        initBuffers();
    }

    /**
     * Clears steps from a single slot table: removes entries flagged as selected (or all of them if {@code selectedOnly} is false), then flushes pending removals.
     * @param slotTable the slot table to modify, retaining unselected entries
     * @param selectedOnly if true, clears only selected entries; if false, clears all entries
     */
    public static void clearSelectedSteps(NoteSlot slotTable, boolean selectedOnly) {
        // Each pass continues at the next index after a removeAt. Passes repeat until one removes
        // nothing, so an entry a pass stepped over is still caught. Pending removals are then
        // flushed once. With selectedOnly false the table ends up empty.
        while (true) {
            boolean modified = false;

            for (int entryIndex = 0; entryIndex < slotTable.size; entryIndex++) {
                if (!selectedOnly || slotTable.flags[entryIndex]) {
                    slotTable.removeAt(entryIndex);
                    modified = true;
                }
            }

            if (!modified) {
                break;
            }
        }

        slotTable.flushPending();
    }

    /**
     * Applies selective step clearing across multiple slot tables in a range.
     * @param slotTable the array of slot tables to clear steps from
     * @param length the number of tables in the range
     * @param selectedOnly if true, clears only selected entries; if false, clears all entries
     */
    public static void clearSelectedRange(NoteSlot[] slotTable, int length, boolean selectedOnly) {
        for (int index = 0; index < length; index++) {
            clearSelectedSteps(slotTable[index], selectedOnly);
        }
    }

    /**
     * Transfers entries from one slot table to another.
     * @param sourceTable the table to read entries from
     * @param destinationTable the table to write entries to
     * @param selectedOnly if true, transfers only selected entries
     */
    public static void moveSelectedSteps(NoteSlot sourceTable, NoteSlot destinationTable, boolean selectedOnly) {
        // After each move the scan restarts from index 0, so changes removeAt makes to the
        // source's indices cannot cause an entry to be skipped. The method returns once a full
        // scan moves nothing.
        outer:
        while (true) {
            for (int sourceIndex = 0; sourceIndex < sourceTable.size; sourceIndex++) {
                if (!selectedOnly || sourceTable.flags[sourceIndex]) {
                    // The entry is read and inserted before removeAt, while its fields still sit
                    // at sourceIndex.
                    destinationTable.insert(sourceTable.weights[sourceIndex], sourceTable.keys[sourceIndex], sourceTable.levels[sourceIndex], sourceTable.times[sourceIndex], true, true);

                    sourceTable.removeAt(sourceIndex);
                    continue outer;
                }
            }

            // Pending removals are flushed only on the source; the destination is left as insert
            // left it.
            sourceTable.flushPending();
            return;
        }
    }

    /**
     * Creates an empty event buffer for a track voice.
     * @return a new, empty ObjectArrayList for holding ViewStateHolder events
     */
    public static ObjectArrayList newBuffer() {
        return new ObjectArrayList(ViewStateHolder.class, 10);
    }

    /**
     * Creates a parameter {@link SequencerEvent} for the given source key, or {@code null} if
     * none can be created; the event is given no duration.
     *
     * @param key     the source key identifying the parameter row
     * @param restart whether to reset the shared event pool before drawing from it
     */
    public SequencerEvent createEventByKey(byte key, boolean restart) {
        if (restart) {
            palette.reset();
        }

        SequencerEvent event = null;

        // Either exception thrown while building the event yields null instead of propagating.
        try {
            event = createParamEvent(key);
        }
        catch(NoSuchElementException | NullPointerException ignored) {}

        if (event != null) {
            event.duration = 0;
        }

        return event;
    }

    /**
     * Creates a note {@link SequencerEvent} for the given source key and velocity, or
     * {@code null} if none can be created; the event is given no duration.
     *
     * @param key     the source key identifying the note
     * @param value   the velocity level to apply to the note
     * @param restart whether to reset the shared event pool before drawing from it
     */
    public SequencerEvent createEventByKeyAndValue(byte key, byte value, boolean restart) {
        if (restart) {
            palette.reset();
        }

        SequencerEvent event = null;

        // Either exception thrown while building the event yields null instead of propagating.
        try {
            event = createNoteEvent(key, value);
        }
        catch(NoSuchElementException | NullPointerException ignored) {}

        if (event != null) {
            event.duration = 0;
        }

        return event;
    }

    @Override
    public void resize(int oldValue, int newValue, int currentWidth, int currentHeight, float oldLevel, int newLevel, int newFree, float newTime) {
        super.resize(oldValue, newValue, currentWidth, currentHeight, oldLevel, newLevel, newFree, newTime);

        // This is the scale factor for step weights; oldLevel is a float, so the quotient is
        // computed in float. Example: oldLevel 4, newTime 96, currentWidth 48 and newLevel 4 give
        // 384 / 192 = 2.0, so a weight of 3 becomes 6.
        float ratio = oldLevel * newTime * 1.0f / (currentWidth * newLevel);

        // Only rows below currentHeight and columns below newFree are rescaled.
        for (int rowIndex = 0; rowIndex < currentHeight; rowIndex++) {
            for (int columnIndex = 0; columnIndex < newFree; columnIndex++) {
                NoteSlot cellTable = cells[rowIndex][columnIndex];
                int entryCountInCell = cellTable.size;

                for (int entryIndex = 0; entryIndex < entryCountInCell; entryIndex++) {
                    // Adding 0.5 before the cast rounds these positive values to nearest: 2.4
                    // becomes 2 and 2.5 becomes 3.
                    short weight = (short) ((float) cellTable.weights[entryIndex] * ratio + 0.5f);

                    // Weights stay within 1..128. A weight of 100 at ratio 2 becomes 128, and a
                    // weight of 1 at ratio 0.25 casts to 0 and is raised to 1.
                    if (weight > 128) {
                        weight = 128;
                    } else if (weight < 1) {
                        weight = 1;
                    }

                    cellTable.weights[entryIndex] = weight;
                }
            }
        }
    }

    /**
     * Builds a parameter {@link SequencerEvent} for this track carrying {@code sourceKey} as its first data byte.
     * @param sourceKey the data byte identifying the parameter row
     * @return the new event, or {@code null} if the pool is exhausted
     */
    public SequencerEvent createParamEvent(byte sourceKey) {
        SequencerEvent event = (SequencerEvent) palette.obtain();

        if (event == null) {
            return null;
        }

        // Status 2 here and status 1 in createNoteEvent tell the two event kinds apart. Both kinds
        // take their channel from settings.channelId.
        event.status = 2;
        // The instrument ends the note (Instrument.onEvent reads active)
        event.active = false;
        event.data1 = sourceKey;
        event.channel = settings.channelId;

        return event;
    }

    @Override
    public void permuteChannel(int bg, boolean fg, boolean column, boolean active, int[] permutation) {
        // With fg set, the map, modulation table and label return to their defaults before the
        // base class runs. The description is kept.
        if (fg) {
            indexMap = AudioSource.DEFAULT_OFFSETS;
            settings2 = AudioSource.createTableCopy();
            label = null;
        }

        super.permuteChannel(bg, fg, column, active, permutation);
    }

    /**
     * Creates a note {@link SequencerEvent} for this track carrying the note number {@code sourceKey} and the velocity {@code targetKey}; returns {@code null} while the track is pending, or if the pool is exhausted.
     * @param sourceKey the note number to play
     * @param targetKey the velocity to use for the note
     * @return the new event, or {@code null} if unavailable
     */
    public SequencerEvent createNoteEvent(byte sourceKey, byte targetKey) {
        // While pending, no event is drawn, so the pool is left untouched.
        if (pending) {
            return null;
        }

        SequencerEvent event = (SequencerEvent) palette.obtain();

        if (event == null) {
            return null;
        }

        event.status = 1;
        event.active = true;
        event.data1 = sourceKey;
        event.data2 = targetKey;
        event.channel = settings.channelId;

        return event;
    }

    /**
     * Returns the track's label, or a {@code -} place-holder if it has none.
     */
    public String getLabel() {
        if (label != null && label.length() > 0) {
            return label;
        }

        return "-";
    }

    /**
     * Returns the first source key present in row {@code row} of this track's slot
     * grid, scanning {@code rowLength} columns of a {@code width}-row table, or
     * {@code -128} if every cell in that row is empty (or {@code row} lies beyond the
     * table's height).
     *
     * @param row       the row of the slot table to inspect
     * @param width     the height (number of rows) of the slot table
     * @param rowLength the number of columns to scan within that row
     */
    public byte firstValueAt(int row, int width, int rowLength) {
        // -128 is the "no value" result; this check covers only rows past the height.
        if (row > width-1) {
            return -128;
        }

        NoteSlot[][] stepTable = cells;

        for (int column = 0; column < rowLength; column++) {
            NoteSlot tableColumn = stepTable[row][column];

            if (tableColumn.size > 0) {
                // This is the first entry of the leftmost non-empty cell.
                return tableColumn.keys[0];
            }
        }

        return -128;
    }

    /**
     * Returns true if any slot in the track's {@code width}-row by {@code rowLength}-column grid has at least one flag set.
     * @param width the height of the slot table
     * @param rowLength the width of the slot table
     * @return true if any cell in the grid has flagged entries
     */
    public boolean hasAnySelected(int width, int rowLength) {
        NoteSlot[][] slotTable = cells;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                if (slotTable[row][column].anyFlagged()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reports whether the given event buffer currently holds any events.
     *
     * @param channel the buffer index
     */
    public boolean isBufferActive(int channel) {
        return buffers[channel].size > 0;
    }

    /**
     * Allocates the two event buffers, or clears the existing ones in place if
     * they have already been created.
     */
    public void initBuffers() {
        ObjectArrayList[] voiceEvents = buffers;

        if (voiceEvents == null) {
            voiceEvents = new ObjectArrayList[2];
            voiceEvents[0] = newBuffer();
            voiceEvents[1] = newBuffer();

            buffers = voiceEvents;
        }
        else {
            // Clearing in place keeps the same array and list objects. savedBuffers points at this
            // same array after saveState, so it is emptied too.
            for (ObjectArrayList channelEvents : voiceEvents) {
                channelEvents.clear();
            }
        }
    }

    /**
     * Inverts note values across a range of slot tables, reflecting them between their minimum and maximum.
     * @param width the width of the affected sub-grid
     * @param rowLength the height of the affected sub-grid
     * @param selectedOnly if true, inverts only selected entries; if false, inverts all entries
     */
    public void reflectValues(int width, int rowLength, boolean selectedOnly) {
        byte maximum = findMaxValue(width, rowLength, selectedOnly);
        byte minimum = findMinValue(width, rowLength, selectedOnly);

        // With no qualifying entries both extremes are -128, so nothing changes.
        if (maximum != minimum) {
            for (int row = 0; row < width; row++) {
                for (int column = 0; column < rowLength; column++) {
                    NoteSlot stepElement = cells[row][column];
                    int entryCount = stepElement.size;
                    byte[] values = stepElement.keys;
                    boolean[] flags = stepElement.flags;

                    for (int index = 0; index < entryCount; index++) {
                        if (selectedOnly && !flags[index]) {
                            continue;
                        }

                        // Each value v maps to max + min - v, which stays within [min, max]. With
                        // min 60 and max 72, 64 becomes 68 and 60 becomes 72.
                        values[index] = (byte) (maximum - values[index] + minimum);
                    }
                }
            }
        }
    }

    /**
     * Finds the maximum note value across a range of slot tables.
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     * @param selectedOnly if true, considers only selected entries; if false, considers all entries
     * @return the highest note value found, or -128 if no entries are found
     */
    public byte findMaxValue(int width, int rowLength, boolean selectedOnly) {
        // -128 doubles as "nothing found yet" and is the result when no entry qualifies.
        byte maxValue = -128;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                NoteSlot stepElement = cells[row][column];

                for (int entryIndex = 0; entryIndex < stepElement.size; entryIndex++) {
                    if (selectedOnly && !stepElement.flags[entryIndex]) {
                        continue;
                    }

                    byte maxValue_ = stepElement.keys[entryIndex];

                    // The first qualifying key always replaces the -128 start value.
                    if (maxValue == -128 || maxValue_ > maxValue) {
                        maxValue = maxValue_;
                    }
                }
            }
        }

        return maxValue;
    }

    /**
     * Finds the minimum note value across a range of slot tables.
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     * @param selectedOnly if true, considers only selected entries; if false, considers all entries
     * @return the lowest note value found, or -128 if no entries are found
     */
    public byte findMinValue(int width, int rowLength, boolean selectedOnly) {
        byte minValue = -128;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                NoteSlot stepElement = cells[row][column];

                for (int entryIndex = 0; entryIndex < stepElement.size; entryIndex++) {
                    if (selectedOnly && !stepElement.flags[entryIndex]) {
                        continue;
                    }

                    byte minValue_ = stepElement.keys[entryIndex];

                    // The -128 check lets the first key replace the start value; otherwise the
                    // start would already be the smallest byte and never change.
                    if (minValue == -128 || minValue_ < minValue) {
                        minValue = minValue_;
                    }
                }
            }
        }

        return minValue;
    }

    /**
     * {@inheritDoc}
     *
     * <p>After the base-class processing, compares a set of {@link AudioSource} parameters
     * before and after the refresh and issues the matching {@code restartArpIfSynced} /
     * {@code resetLfoPhase} calls for the parts that changed.</p>
     */
    @Override
    public void processAll() {
        super.processAll();

        AudioSource synthesizerSettings = (AudioSource) settings;

        // These are the engine's values before refresh. After refresh they are compared with what
        // this track wrote, so only the parts that changed are rebuilt.
        boolean param39Before = synthesizerSettings.getStaticParameter(39) == 1;
        boolean param42Before = synthesizerSettings.getStaticParameter(42) == 1;
        float filterEnvBefore = synthesizerSettings.getArpFrequency();

        boolean param5Before = synthesizerSettings.getStaticParameter(5) == 1;
        boolean param3Before = synthesizerSettings.getStaticParameter(3) == 1;
        float layer0Before = synthesizerSettings.getLfoRate(0);

        boolean param10Before = synthesizerSettings.getStaticParameter(10) == 1;
        boolean param8Before = synthesizerSettings.getStaticParameter(8) == 1;
        float layer1Before = synthesizerSettings.getLfoRate(1);

        boolean param15Before = synthesizerSettings.getStaticParameter(15) == 1;
        boolean param13Before = synthesizerSettings.getStaticParameter(13) == 1;
        float layer2Before = synthesizerSettings.getLfoRate(2);

        // refresh indexes both arrays and hands the map and table to the engine, so the defaults
        // must exist before it runs.
        if (baseBytes == null) {
            initBaseData();
        }

        if (altBytes == null) {
            initAltData();
        }

        if (indexMap == null) {
            indexMap = AudioSource.DEFAULT_OFFSETS;
        }

        if (settings2 == null) {
            settings2 = AudioSource.createTableCopy();
        }

        refreshEvents();

        // refresh can overwrite altBytes[0], and also the synced indices when baseBytes[1] is -2.
        // This value is therefore the one before that read-back.
        boolean param39After = altBytes[39] == 1;

        refresh();

        boolean param42After = altBytes[42] == 1;
        float filterEnvAfter = synthesizerSettings.getArpFrequency();

        boolean param5After = altBytes[5] == 1;
        boolean param3After = altBytes[3] == 1;
        float layer0After = synthesizerSettings.getLfoRate(0);

        boolean param10After = altBytes[10] == 1;
        boolean param8After = altBytes[8] == 1;
        float layer1After = synthesizerSettings.getLfoRate(1);

        boolean param15After = altBytes[15] == 1;
        boolean param13After = altBytes[13] == 1;
        float layer2After = synthesizerSettings.getLfoRate(2);

        // The step refresh runs only when flag 39 ends up on and one of its inputs moved: the
        // arp frequency, flag 42, or flag 39 itself switching on.
        if (param39After && (filterEnvAfter != filterEnvBefore || param42After != param42Before || !param39Before)) {
            synthesizerSettings.restartArpIfSynced();
        }

        // LFO n is restarted when one of its two flags or its rate changed. The flags are 5
        // and 3 for layer 0, 10 and 8 for layer 1, and 15 and 13 for layer 2.
        if (param5After != param5Before || param3After != param3Before || layer0After != layer0Before) {
            synthesizerSettings.resetLfoPhase(0);
        }

        if (param10After != param10Before || param8After != param8Before || layer1After != layer1Before) {
            synthesizerSettings.resetLfoPhase(1);
        }

        if (param15After != param15Before || param13After != param13Before || layer2After != layer2Before) {
            synthesizerSettings.resetLfoPhase(2);
        }
    }

    /**
     * Returns the total of {@code countFlagged()} across a sub-grid of slot tables.
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     * @return the total count
     */
    public int countEvents(int width, int rowLength) {
        NoteSlot[][] slotTable = cells;
        int eventCount = 0;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                // Only flagged entries are counted, not all entries.
                eventCount += slotTable[row][column].countFlagged();
            }
        }

        return eventCount;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Also makes sure both parameter arrays exist and pushes the synced parameters to the
     * {@link AudioSource}.</p>
     */
    @Override
    public void advanceAll() {
        super.advanceAll();

        AudioSource synthesizerSettings = (AudioSource) settings;

        // pushAllParams indexes both arrays, so the defaults are created first if they are
        // missing.
        if (baseBytes == null) {
            initBaseData();
        }

        if (altBytes == null) {
            initAltData();
        }

        pushAllParams();
    }

    /**
     * Applies a random velocity offset to every slot entry in a sub-grid, clamping to the range 1-127.
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     * @param bg the maximum velocity delta applied to each level
     * @return true if at least one slot table held entries
     */
    public boolean randomizeVelocities(int width, int rowLength, int bg) {
        boolean modified = false;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                NoteSlot stepElement = cells[row][column];
                byte[] levels = stepElement.levels;
                int entryCount = stepElement.size;

                // Reports whether any cell had entries, even if no level actually changed.
                if (entryCount > 0) {
                    modified = true;
                }

                for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                    byte level = levels[entryIndex];
                    // delta is uniform in -bg..bg. nextInt needs bg*2+1 to be positive, so bg must
                    // be 0 or more.
                    int delta = TileGrid.random.nextInt(bg * 2 + 1) - bg;

                    // At a bound, a push outward is turned inward and halved. Level 127 with +6
                    // becomes 124; with +1 the halved value is 0, so the level stays 127.
                    if (level == 127 && delta > 0 || level == 1 && delta < 0) {
                        delta = -delta / 2;
                    }

                    int newLevel = level + delta;

                    if (newLevel > 127) {
                        newLevel = 127;
                    } else if (newLevel < 1) {
                        newLevel = 1;
                    }

                    levels[entryIndex] = (byte) newLevel;
                }
            }
        }

        return modified;
    }

    /**
     * Populates a sub-grid of slot tables with randomly generated note events.
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     * @param column the octave for note values
     * @param randomizeRow if true, processes only the row given by {@code row}
     */
    public void fillRandomPattern(int width, int rowLength, int column, boolean randomizeRow, int row, boolean[] permutationMap) {
        int rowCount;
        int rowStart;

        if (randomizeRow) {
            rowCount = 1;
            rowStart = row;
        } else {
            rowCount = width;
            rowStart = 0;
        }

        for (int currentRow = rowStart; currentRow < rowStart + rowCount; currentRow++) {
            for (int currentColumn = 0; currentColumn < rowLength; currentColumn++) {
                NoteSlot slot = cells[currentRow][currentColumn];
                // Every visited cell is emptied first and then receives one entry with probability
                // one half.
                slot.clearEntries();

                Random random = TileGrid.random;
                boolean active = random.nextBoolean();

                if (active) {
                    short weight = (short) (random.nextInt(4) + 1);
                    // Notes fall in the 12-note block starting at (column+1)*12, so column 4 gives
                    // 60..71. The values fit a byte for columns 0..8, which reach at most 119.
                    byte note = (byte) ((column + 1) * 12 + random.nextInt(12));
                    // Levels fall in 60..120, weights in 1..4, and the time is 0.
                    byte level = (byte) (random.nextInt(61) + 60);

                    slot.add(weight, note, level, (byte) 0);
                }
            }
        }

        if (randomizeRow) {
            copyCellsToSelected(row, width, -1, permutationMap);
        }
    }

    /**
     * Scales the step timer values stored in the synthesizer settings by the ratio {@code previousValue / currentValue}.
     * @param currentValue the current machine clock rate
     * @param previousValue the previous machine clock rate
     */
    public void scaleTimes(int currentValue, int previousValue) {
        SortedIntMap valueTable = ((AudioSource) settings).noteTimer;

        for (int index = 0; index < valueTable.size; index++) {
            // Multiplication comes before division. Example: a value of 30 with previous 4 and
            // current 3 gives 120, then 40.
            valueTable.values[index] *= previousValue;
            valueTable.values[index] /= currentValue;
        }
    }

    /**
     * Releases every {@link ViewStateHolder} event held by a single buffer.
     */
    public final void releaseBuffer(ObjectArrayList buffer) {
        // The list itself is left unchanged; clearBufferAt clears it afterwards. Null elements
        // below size are skipped.
        ViewStateHolder[] events = (ViewStateHolder[]) buffer.elements;
        int eventCount = buffer.size;

        for (int eventIndex = 0; eventIndex < eventCount; eventIndex++) {
            ViewStateHolder event = events[eventIndex];

            if (event != null) {
                event.release();
            }
        }
    }

    /**
     * Releases every {@link ViewStateHolder} event held by each of the given buffers.
     */
    public final void releaseBuffers(ObjectArrayList[] buffer) {
        if (buffer != null) {
            for (ObjectArrayList perBuffer : buffer) {
                releaseBuffer(perBuffer);
            }
        }
    }

    /**
     * Stops playback and either restores saved track state or resets and reloads the track's data.
     */
    @Override
    public void stopAll() {
        super.stopAll();

        // Saved state takes priority. Without it, the buffers' events are detached and the values
        // are read back from the engine.
        if (!restoreSaved()) {
            onInit();
            load();
        }
    }

    /**
     * Releases the events in this track's buffer {@code channel} without clearing the buffer itself;
     * the array argument is not used.
     * @param buffer not used
     * @param channel the buffer index
     */
    public final void releaseBufferSlot(ObjectArrayList[] buffer, int channel) {
        // There is nothing to release before the buffers exist.
        if (buffers == null) {
            return;
        }

        releaseBuffer(buffers[channel]);
    }

    @Override
    public void onInit() {
        for (ObjectArrayList bufferList : buffers) {
            resetBuffer(bufferList);
        }
    }

    /**
     * Releases the events in buffer {@code channel} without clearing the buffer itself.
     * @param channel the buffer index to release
     */
    public void releaseBufferAt(int channel) {
        releaseBufferSlot(buffers, channel);
    }

    /**
     * Resets all cells in a sub-grid of the track's slot table array.
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     */
    @Override
    public void setValue(int width, int rowLength) {
        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                cells[row][column].resetAll();
            }
        }
    }

    /**
     * Returns a {@code [ MIDI ]} label while the track is pending, otherwise the track's label,
     * or a {@code -} place-holder if it has none.
     */
    @Override
    public String getDefaultName() {
        if (pending) {
            // The text is padded with thin spaces (U+2009).
            return "[\u2009MIDI\u2009]";
        }

        if (label != null && label.length() > 0) {
            return label;
        }

        return "-";
    }

    /**
     * Detaches and releases the event at slot {@code index} of buffer {@code buffer}
     * and removes the slot from that buffer.
     */
    public void removeEvent(int buffer, int index) {
        ViewStateHolder event = ((ViewStateHolder[]) buffers[buffer].elements)[index];
        // The event is detached before it is released, and its slot is removed afterwards. index
        // must be below the buffer's size.
        event.detach();

        event.release();

        buffers[buffer].removeAt(index);
    }

    /**
     * Reports whether any cell in the sub-grid holds at least one entry.
     */
    @Override
    public boolean isAvailable(int width, int rowLength) {
        NoteSlot[][] tableColumn = cells;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                if (tableColumn[row][column].size > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Clears the {@code selected} flag on every event in a range of slot tables.
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     */
    public void resetSteps(int width, int rowLength) {
        NoteSlot[][] stepTable = cells;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                stepTable[row][column].clearFlags();
            }
        }
    }

    /**
     * Events are detached and released first, while the buffer still lists them; clearing the list
     * comes last.
     */
    public void clearBufferAt(int channel) {
        resetBufferEvents(channel);
        releaseBufferAt(channel);

        buffers[channel].clear();
    }

    /**
     * Restores every setting and the event buffers saved by {@link #saveState}, and clears
     * the saved state; returns {@code false} if there is no saved state.
     */
    public boolean restoreSaved() {
        // A non-null savedPrimaryBytes marks that saveState ran and clearSaved has not run since.
        if (savedPrimaryBytes != null) {
            baseBytes = savedPrimaryBytes;
            altBytes = savedSecondaryBytes;
            indexMap = savedIndexMap;
            settings2 = savedSettings;
            label = savedLabel;
            description = savedDescription;
            // When the buffers in place are not the saved ones, onInit and prepare detach and
            // release those events before the saved buffers replace them.
            if (buffers != savedBuffers) {
                onInit();
                prepare();
            }

            buffers = savedBuffers;

            // false keeps the saved buffers, now live, from being released; only the saved
            // references are dropped.
            clearSaved(false);

            return true;
        }

        return false;
    }

    /**
     * Reverses the order of the cells in the sub-grid by swapping each cell's contents with
     * its mirror cell.
     * @param width the width of the affected sub-grid
     * @param rowLength the height of the affected sub-grid
     * @param selectedOnly not used
     */
    public void flipGrid(int width, int rowLength, boolean selectedOnly) {
        // Rows are paired from the outside in, and within each pair the columns run in opposite
        // directions. So cell (r, c) trades with (width-1-r, rowLength-1-c), turning the sub-grid
        // by 180 degrees.
        for (int rowStart = 0, rowEnd = width - 1; rowStart <= rowEnd; rowStart++, rowEnd--) {
            for (int columnStart = 0, columnEnd = rowLength - 1; columnStart < rowLength; columnStart++, columnEnd--) {
                // Only the middle row of an odd row count pairs with itself. Stopping once its
                // columns meet keeps each pair from being swapped back and leaves the centre cell
                // alone. Example: width 3, rowLength 4; row 1 swaps columns (0,3) and (1,2), then
                // stops at column 2.
                if (rowEnd == rowStart && columnStart >= columnEnd) {
                    break;
                }

                NoteSlot stepElement1 = cells[rowStart][columnStart];
                NoteSlot stepElement2 = cells[rowEnd][columnEnd];

                int size = stepElement1.size;
                short[] weights = stepElement1.weights;
                byte[] keys = stepElement1.keys;
                byte[] levels = stepElement1.levels;
                byte[] times = stepElement1.times;
                boolean[] flags = stepElement1.flags;

                // The size and backing arrays are swapped by reference, so whole cell contents
                // move without copying entries, and selection flags travel with them.
                stepElement1.size = stepElement2.size;
                stepElement2.size = size;
                stepElement1.weights = stepElement2.weights;
                stepElement2.weights = weights;
                stepElement1.keys = stepElement2.keys;
                stepElement2.keys = keys;
                stepElement1.levels = stepElement2.levels;
                stepElement2.levels = levels;
                stepElement1.times = stepElement2.times;
                stepElement2.times = times;
                stepElement1.flags = stepElement2.flags;
                stepElement2.flags = flags;
            }
        }
    }

    /**
     * Toggles selection state on steps either in a single row or across the entire grid.
     * @param row if negative, processes the entire sub-grid; otherwise processes only the specified row
     * @param width the sub-grid width
     * @param rowLength the sub-grid height
     * @return true if the steps were selected, false if they were deselected
     */
    public boolean toggleSteps(int row, int width, int rowLength) {
        // If every non-empty cell in the range is fully selected, or the range holds no entries,
        // the toggle clears the flags. Otherwise it selects everything.
        boolean fill = canApplyToggle(row, width, rowLength);
        NoteSlot[][] stepTable = cells;

        int columnEnd;
        int rowEnd;
        int rowStart;
        int columnStart;

        if (row >= 0) {
            columnStart = 0;
            columnEnd = rowLength;
            rowStart = row;
            rowEnd = rowStart + 1;
        } else {
            columnStart = 0;
            columnEnd = rowLength;
            rowStart = 0;
            rowEnd = width;
        }

        for (row = rowStart; row < rowEnd; row++) {
            for (int column = columnStart; column < columnEnd; column++) {
                NoteSlot stepElement = stepTable[row][column];

                if (fill) {
                    stepElement.clearFlags();
                } else {
                    stepElement.markAll();
                }
            }
        }

        return !fill;
    }

    /**
     * Pushes this track's alternate and base parameter values, its modulation table and its
     * index map to the {@link AudioSource}.
     *
     * <p>Under {@link AudioModule#legacyLayout} only the legacy index sets are written;
     * otherwise all values are written, and if {@code baseBytes[1] == -2} the synced indices
     * are first read back from the engine. Entries {@code altBytes[0]} and {@code baseBytes[3]}
     * holding {@code -2} are filled from the engine's current value before being sent.</p>
     */
    @Override
    public void refresh() {
        AudioSource audio = (AudioSource) settings;

        if (AudioModule.globalFlag) {
            // A -2 in altBytes[0] or baseBytes[3] means the engine's current value is used. That
            // value replaces the -2 in the array, so later pushes send it.
            if (altBytes[0] == -2) {
                altBytes[0] = audio.getStaticParameter(0);
            }

            // Under the legacy layout only the LEGACY index sets are written; every other value
            // keeps what the engine holds.
            for (int i : AudioSource.SHIFT_MAP_EXT) {
                audio.setStaticParameter(i, altBytes[i]);
            }

            if (baseBytes[3] == -2) {
                baseBytes[3] = audio.getParameter(3);
            }

            audio.paramModulation = settings2;

            for (int j : AudioSource.SHIFT_MAP) {
                audio.setParameter(j, baseBytes[j]);
            }

            audio.setStreamOffsets(indexMap);
        } else {
            if (altBytes[0] == -2) {
                altBytes[0] = audio.getStaticParameter(0);
            }

            // With baseBytes[1] at -2 the synced indices follow the engine. They are read back
            // before the full write, so the engine is sent its own values for them.
            boolean autoSignal = baseBytes[1] == -2;

            if (autoSignal) {
                for (int k : AudioSource.EXTRA_SHIFT_IDS) {
                    altBytes[k] = audio.getStaticParameter(k);
                }
            }

            for (int i = 0; i < pitch; i++) {
                audio.setStaticParameter(i, altBytes[i]);
            }

            if (baseBytes[3] == -2) {
                baseBytes[3] = audio.getParameter(3);
            }

            if (autoSignal) {
                for (int j : AudioSource.BASE_SHIFT_IDS) {
                    baseBytes[j] = audio.getParameter(j);
                }
            }

            audio.paramModulation = settings2;

            for (int i = 0; i < cellSize; i++) {
                audio.setParameter(i, baseBytes[i]);
            }

            audio.setStreamOffsets(indexMap);
        }
    }

    /**
     * Releases every {@link ViewStateHolder} event currently held in the track's event buffers.
     */
    @Override
    public void prepare() {
        releaseBuffers(buffers);
    }

    /**
     * Transposes a range of tables downward by {@code maximum}, optionally limited to selected entries.
     * @param width the width of the affected sub-grid
     * @param rowLength the height of the affected sub-grid
     * @param selectedOnly if true, affects only selected entries; if false, affects all entries
     * @param maximum the number of semitones to transpose downward
     */
    public void transposeDown(int width, int rowLength, boolean selectedOnly, int maximum) {
        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                NoteSlot stepElement = cells[row][column];

                for (int entryIndex = 0; entryIndex < stepElement.size; entryIndex++) {
                    if (selectedOnly && !stepElement.flags[entryIndex]) {
                        continue;
                    }

                    // There is no clamping, and byte arithmetic wraps, so -120 - 12 becomes 124.
                    stepElement.keys[entryIndex] -= maximum;
                }
            }
        }
    }

    /**
     * Propagates a rate change to this track's engine via the base class and
     * {@link AudioSource#setTempo(float)}, followed by {@link AudioSource#resetLfoPhases()}.
     */
    @Override
    public void setRate(float value) {
        super.setRate(value);

        AudioSource synthesizerSettings = (AudioSource) settings;

        synthesizerSettings.setTempo(value);
        synthesizerSettings.restartArp(true);

        synthesizerSettings.resetLfoPhases();
    }

    /**
     * Moves the entries of each cell to the previous cell in row order, the first cell wrapping to the last.
     * @param width the width of the affected sub-grid
     * @param rowLength the height of the affected sub-grid
     * @param selectedOnly if true, moves only selected entries; if false, moves all entries
     */
    public void rotateGridForward(int width, int rowLength, boolean unselectedOnly, boolean selectedOnly) {
        // Cells are visited in row order, and each hands its entries to the cell before it, which
        // has already given up its own, so no entry moves twice. The first cell is parked in a
        // copy and placed into the last cell at the end. unselectedOnly is not read, and at least
        // one row and one column are needed.
        NoteSlot buffer = null;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                if (buffer == null) {
                    // The copy holds every entry, but only the entries matching selectedOnly are
                    // cleared here and later moved out of the copy. Unselected entries therefore
                    // stay where they are.
                    buffer = cells[row][column].copy();
                    clearSelectedSteps(cells[row][column], selectedOnly);
                } else {
                    if (column > 0) {
                        moveSelectedSteps(cells[row][column], cells[row][column - 1], selectedOnly);
                    } else {
                        // At column 0 the predecessor is the last column of the previous row.
                        moveSelectedSteps(cells[row][column], cells[row - 1][rowLength - 1], selectedOnly);
                    }
                }
            }
        }

        // Example for a 2 by 3 grid: (0,1) goes to (0,0), (1,0) goes to (0,2), and the copy of
        // (0,0) lands in (1,2).
        moveSelectedSteps(buffer, cells[width - 1][rowLength - 1], selectedOnly);
    }

    /** Requests a step refresh for the next {@link #onPause()}. */
    @Override
    public void onStop() {
        pendingUpdate = true;
    }

    /**
     * Moves each row's entries one row up, the first row wrapping to the last.
     * @param width the width of the affected sub-grid
     * @param rowLength the height of the affected sub-grid
     * @param selectedOnly if true, moves only selected entries
     */
    public void shiftColumns(int width, int rowLength, boolean unselectedOnly, boolean selectedOnly) {
        NoteSlot[] buffer = null;

        // Row 0 is parked in copies and cleared, and each later row hands its entries to the row
        // above. The copies end up in the last row. Because rows are visited downward in index
        // order, each receiving row has already given up its own entries.
        for (int row = 0; row < width; row++) {
            if (buffer == null) {
                buffer = TrackBase.copyRow(cells[row], rowLength);
                clearSelectedRange(cells[row], rowLength, selectedOnly);
            } else {
                for (int column = 0; column < rowLength; column++) {
                    moveSelectedSteps(cells[row][column], cells[row - 1][column], selectedOnly);
                }
            }
        }

        for (int column = 0; column < rowLength; column++) {
            moveSelectedSteps(buffer[column], cells[width - 1][column], selectedOnly);
        }
    }

    /** Refreshes the engine's steps if a refresh was requested. */
    @Override
    public void onPause() {
        if (pendingUpdate) {
            pendingUpdate = false;

            AudioSource synthesizerSettings = (AudioSource) settings;

            synthesizerSettings.restartArpIfSynced();
        }
    }

    /**
     * Requests a full engine refresh for the next {@link #shutdown()}.
     */
    @Override
    public void finishAll() {
        super.finishAll();

        pendingRefresh = true;
    }

    /**
     * Moves each row's entries one row down, the last row wrapping to the first.
     * @param width the width of the affected sub-grid
     * @param rowLength the height of the affected sub-grid
     * @param selectedOnly if true, moves only selected entries
     */
    public void shiftRowsUp(int width, int rowLength, boolean unselectedOnly, boolean selectedOnly) {
        NoteSlot[] buffer = null;

        // Rows are visited from the last one upward. The last row is parked and cleared, each row
        // hands its entries to the row below, and the copies end up in row 0.
        for (int row = width - 1; row >= 0; row--) {
            if (buffer == null) {
                buffer = TrackBase.copyRow(cells[row], rowLength);
                clearSelectedRange(cells[row], rowLength, selectedOnly);
            } else {
                for (int column = 0; column < rowLength; column++) {
                    moveSelectedSteps(cells[row][column], cells[row + 1][column], selectedOnly);
                }
            }
        }

        for (int column = 0; column < rowLength; column++) {
            moveSelectedSteps(buffer[column], cells[0][column], selectedOnly);
        }
    }

    /** Refreshes the whole engine if a refresh was requested. */
    @Override
    public void shutdown() {
        super.shutdown();

        if (pendingRefresh) {
            pendingRefresh = false;

            AudioSource synthesizerSettings = (AudioSource) settings;
            synthesizerSettings.resetLfoPhases();
        }
    }

    /**
     * Reads the parameter values back from the {@link AudioSource}: the legacy index sets
     * under {@link AudioModule#legacyLayout}, all values otherwise, plus the modulation table
     * into {@link #settings2} and the engine's stream offsets into {@link #indexMap}.
     */
    @Override
    public void load() {
        AudioSource audio = (AudioSource) this.settings;

        // Under the legacy layout only the legacy index sets are read back, and the method ends
        // there.
        if (AudioModule.globalFlag) {
            // An array that does not exist yet is skipped, not created.
            if (altBytes != null) {
                for (int j : AudioSource.SHIFT_MAP_EXT) {
                    altBytes[j] = audio.getStaticParameter(j);
                }
            }

            // settings2 and indexMap take the engine's own objects by reference.
            settings2 = audio.paramModulation;

            if (baseBytes != null) {
                for (int k : AudioSource.SHIFT_MAP) {
                    baseBytes[k] = audio.getParameter(k);
                }
            }

            indexMap = audio.streamOffsets;

            return;
        }

        if (altBytes != null) {
            for (int i = 0; i < pitch; i++) {
                altBytes[i] = audio.getStaticParameter(i);
            }
        }

        settings2 = audio.paramModulation;

        if (baseBytes != null) {
            for (int i = 0; i < cellSize; i++) {
                baseBytes[i] = audio.getParameter(i);
            }
        }

        indexMap = audio.streamOffsets;
    }

    /** Switches the engine into active ({@code true}) or inactive ({@code false}) mode. */
    @Override
    public void setActive(boolean bg) {
        AudioSource synthesizerSettings = (AudioSource) settings;

        if (bg) {
            synthesizerSettings.releaseAll(true);
        } else {
            synthesizerSettings.stopAll(true);
        }
    }

    /**
     * Moves the entries of each cell to the next cell in row order, the last cell wrapping to the first.
     * @param width the width of the affected sub-grid
     * @param rowLength the height of the affected sub-grid
     * @param selectedOnly if true, moves only selected entries
     */
    public void rotateGridBackward(int width, int rowLength, boolean unselectedOnly, boolean selectedOnly) {
        NoteSlot buffer = null;

        // Cells are visited from the last one backward, and each hands its entries to the next
        // cell. The last cell is parked in a copy and ends up in (0,0).
        for (int row = width - 1; row >= 0; row--) {
            int widthMinus1;
            int columnStart;

            columnStart = widthMinus1 = rowLength - 1;

            for (; columnStart >= 0; columnStart--) {
                if (buffer == null) {
                    buffer = cells[row][columnStart].copy();
                    clearSelectedSteps(cells[row][columnStart], selectedOnly);
                } else {
                    if (columnStart < widthMinus1) {
                        moveSelectedSteps(cells[row][columnStart], cells[row][columnStart + 1], selectedOnly);
                    } else {
                        // At the last column the successor is column 0 of the following row.
                        moveSelectedSteps(cells[row][columnStart], cells[row + 1][0], selectedOnly);
                    }
                }
            }
        }

        moveSelectedSteps(buffer, cells[0][0], selectedOnly);
    }

    /**
     * Transposes a range of tables upward by {@code maximum}, optionally limited to selected entries.
     * @param width the width of the affected sub-grid
     * @param rowLength the height of the affected sub-grid
     * @param selectedOnly if true, affects only selected entries; if false, affects all entries
     * @param maximum the number of semitones to transpose upward
     */
    public void transposeUp(int width, int rowLength, boolean selectedOnly, int maximum) {
        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                NoteSlot stepElement = cells[row][column];

                for (int entryIndex = 0; entryIndex < stepElement.size; entryIndex++) {
                    if (selectedOnly && !stepElement.flags[entryIndex]) {
                        continue;
                    }

                    // There is no clamping, and byte arithmetic wraps, so 120 + 12 becomes -124.
                    stepElement.keys[entryIndex] += maximum;
                }
            }
        }
    }

    /**
     * Searches backward from {@code (startRow, startColumn)}, wrapping at the boundaries, for the
     * nearest cell holding {@code value}.
     * @param value the value to search for
     * @param startRow the starting row index
     * @param startColumn the starting column index
     * @param width the sub-grid width
     * @param rowLength the sub-grid height
     * @return 1 or 0 for the found entry's flag if its weight exceeds the number of cells passed
     *         without a match, otherwise -1
     */
    public int findPreviousEvent(byte value, int startRow, int startColumn, int width, int rowLength) {
        // Walks cells backward in row order from the start cell, wrapping from column 0 to the
        // previous row's last column and from row 0 to the last row. columnsAhead counts the cells
        // passed without a match, so a found entry reaches back to the start only if its weight is
        // larger. Example: start (2,5); cells (2,5) and (2,4) lack the value and (2,3) holds it
        // with weight 3. columnsAhead is 2 and 3 > 2, so the entry's flag is returned; with weight
        // 2 the result is -1.
        NoteSlot[][] stepTable = cells;
        int row = startRow;
        int columnsAhead = 0;
        boolean firstPass = true;

        while (true) {
            if (row < 0) {
                row = width - 1;
            }

            int columnStart;

            // Only the first visit of the start row begins at startColumn. A later visit begins at
            // the last column and stops on reaching startColumn again.
            if (row == startRow && firstPass) {
                columnStart = startColumn;
            } else {
                columnStart = rowLength - 1;
            }

            for (; columnStart >= 0; columnStart--) {
                // Reaching the start cell a second time means the whole sub-grid was searched
                // without a match.
                if (row == startRow && columnStart == startColumn) {
                    if (firstPass) {
                        firstPass = false;
                    } else {
                        return -1;
                    }
                }

                int entryIndex = stepTable[row][columnStart].lastIndexOf(value);

                if (entryIndex == -1) {
                    columnsAhead++;
                } else {
                    NoteSlot element = stepTable[row][columnStart];

                    if (element.weights[entryIndex] > columnsAhead) {
                        return element.flags[entryIndex] ? 1 : 0;
                    }

                    // The nearest match alone decides the result; matches further back are never
                    // looked at.
                    return -1;
                }
            }

            row--;
        }
    }

    @Override
    public void setLevel(int maximum) {
        if (baseBytes == null) {
            initBaseData();
        }

        // Base values step by maximum in the same way as setOption steps the alternate ones.
        for (int index = 0; index < cellSize; index++) {
            byte original = baseBytes[index];
            byte level = (byte) (original + maximum);

            switch (index) {
                case 28:
                case 29:
                    // Indices 28 and 29 range over 0..63; above 63 the step is taken downward, so
                    // 60 stepped by 10 becomes 50.
                    if (level > 63) {
                        level = (byte) (original - maximum);
                    }

                    if (level < 0) {
                        level = 0;
                    }

                    baseBytes[index] = level;
                    break;

                case 3:
                    // Index 3 ranges over -1..2, its default being -1; passing 2 wraps to -1. This
                    // branch has no floor.
                    if (level > 2) {
                        level = -1;
                    }

                    baseBytes[index] = level;
                    break;

                default:
                    // Range 0..100; above 100 the step is taken downward, so 90 stepped by 20
                    // becomes 70.
                    if (level > 100) {
                        level = (byte) (original - maximum);
                    }

                    if (level < 0) {
                        level = 0;
                    }

                    baseBytes[index] = level;
                    break;
            }
        }
    }

    @Override
    public void setOption(int maximum) {
        if (altBytes == null) {
            initAltData();
        }

        // Each value steps by maximum and wraps within its own range when it passes the top. Only
        // the default branch floors negative results at 0. Example: a 0..1 flag at 1 stepped by 1
        // reaches 2 and wraps to 0.
        for (int index = 0; index < pitch; index++) {
            byte original = altBytes[index];
            // The byte cast happens before the range checks, so sums beyond 127 are already
            // negative when tested.
            byte level = (byte) (original + maximum);

            switch (index) {
                case 53:
                case 48:
                case 45:
                case 44:
                case 42:
                case 39:
                case 37:
                case 36:
                case 34:
                case 30:
                case 27:
                case 24:
                case 22:
                case 18:
                case 15:
                case 12:
                case 10:
                case 7:
                case 5:
                case 2:
                case 51:
                case 50:
                case 59:
                case 62:
                case 52:
                case 60:
                case 54:
                case 55:
                    // Range 0..1.
                    if (level > 1) {
                        level = 0;
                    }

                    altBytes[index] = level;
                    break;

                case 16:
                case 17:
                case 20:
                case 21:
                case 46:
                case 47:
                case 3:
                case 8:
                case 13:
                case 32:
                case 25:
                case 61:
                case 38:
                case 43:
                    // Range 0..2.
                    if (level > 2) {
                        level = 0;
                    }

                    altBytes[index] = level;
                    break;

                case 40:
                    // Range 0..3.
                    if (level > 3) {
                        level = 0;
                    }

                    altBytes[index] = level;
                    break;

                case 29:
                case 26:
                    // Range 0..5.
                    if (level > 5) {
                        level = 0;
                    }

                    altBytes[index] = level;
                    break;

                case 31:
                case 28:
                    // Range 0..4.
                    if (level > 4) {
                        level = 0;
                    }

                    altBytes[index] = level;
                    break;

                case 1:
                case 6:
                case 11:
                    // Range 0..6.
                    if (level > 6) {
                        level = 0;
                    }

                    altBytes[index] = level;
                    break;

                case 33:
                    // Range -1..6; passing 6 wraps to -1, which is this index's default.
                    if (level > 6) {
                        level = -1;
                    }

                    altBytes[index] = level;
                    break;

                case 56:
                case 65:
                    // These indices are always set to 0, whatever the step.
                    altBytes[index] = 0;
                    break;

                case 35:
                case 58:
                    if (level > 8) {
                        level = 0;
                    }

                    altBytes[index] = level;
                    break;

                case 9:
                case 4:
                case 14:
                case 19:
                case 49:
                case 23:
                    // The stored value is ignored: the result is maximum + 1, wrapping to 1 above
                    // 16. A step of 3 gives 4 whatever was stored.
                    level = (byte) (maximum + 1);

                    if (level > 16) {
                        level = 1;
                    }

                    altBytes[index] = level;
                    break;

                case 41:
                    // Range 1..4; passing 4 wraps to 1.
                    if (level > 4) {
                        level = 1;
                    }

                    altBytes[index] = level;
                    break;

                case 57:
                    // Range 0..2.
                    if (level > 2) {
                        level = 0;
                    }

                    altBytes[index] = level;
                    break;

                default:
                    // Range 0..100; above 100 the step is taken downward instead. Example: 90
                    // stepped by 20 gives 110, so the value becomes 70.
                    if (level > 100) {
                        level = (byte) (original - maximum);
                    }

                    if (level < 0) {
                        level = 0;
                    }

                    altBytes[index] = level;
                    break;
            }
        }
    }

    /**
     * Commits every playback event held in the track's buffers.
     */
    public void refreshEvents() {
        for (ObjectArrayList buffer : buffers) {
            ViewStateHolder[] events = (ViewStateHolder[]) buffer.elements;
            int eventCount = buffer.size;

            for (int eventIndex = 0; eventIndex < eventCount; eventIndex++) {
                // Unlike releaseBuffer and resetBuffer there is no null check here, so every slot
                // below size must hold an event.
                events[eventIndex].commit();
            }
        }
    }

    public ViewStateHolder addEvent(int channel) {
        ViewStateHolder event = new ViewStateHolder((AudioSource) settings, channel);
        buffers[channel].add(event);

        return event;
    }

    /**
     * Pushes the synced alternate and base byte values into the {@link AudioSource} via {@link AudioSource#writeParam(int, byte)} and {@link AudioSource#writeBaseParam(int, byte)}.
     */
    public void pushAllParams() {
        AudioSource synthesizerSettings = (AudioSource) settings;

        // Only the synced index sets are written. Both arrays must exist, which advanceAll ensures
        // before calling this.
        for (int j : AudioSource.EXTRA_SHIFT_IDS) {
            synthesizerSettings.setStaticParameter(j, altBytes[j]);
        }

        for (int k : AudioSource.BASE_SHIFT_IDS) {
            synthesizerSettings.setParameter(k, baseBytes[k]);
        }
    }

    /**
     * Checks whether every non-empty cell in the given row, or in the whole sub-grid if
     * {@code row} is negative, has all its entries flagged.
     * @param row the row to check, or a negative value for the whole sub-grid
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     * @return true if all non-empty cells have all their entries flagged
     */
    public boolean canApplyToggle(int row, int width, int rowLength) {
        NoteSlot[][] stepTable = cells;

        if (row >= 0) {
            for (int column = 0; column < rowLength; column++) {
                NoteSlot stepElement = stepTable[row][column];

                if (stepElement.size > 0 && !stepElement.allFlagged()) {
                    return false;
                }
            }
        } else {
            for (int currentRow = 0; currentRow < width; currentRow++) {
                for (int column = 0; column < rowLength; column++) {
                    NoteSlot stepElement = stepTable[currentRow][column];

                    if (stepElement.size > 0 && !stepElement.allFlagged()) {
                        return false;
                    }
                }
            }
        }

        // This line is also reached when every cell is empty, which toggleSteps treats as a
        // deselect.
        return true;
    }

    /**
     * Saves all current track state, including parameters, index map and event buffers.
     */
    public void saveState() {
        // load runs first, so the arrays, map and table hold the engine's current values.
        load();

        // The saved fields point at the same arrays, table and buffers as the live ones. No copy
        // is made here, so later in-place edits to them also change the saved state.
        savedPrimaryBytes = baseBytes;
        savedSecondaryBytes = altBytes;

        savedIndexMap = indexMap;
        savedSettings = settings2;

        savedLabel = label;
        savedDescription = description;

        savedBuffers = buffers;
    }

    /**
     * Reads the synced parameter values from {@link AudioSource} into the alternate and base byte arrays.
     */
    public void restoreBytes() {
        AudioSource synthesizerSettings = (AudioSource) settings;

        if (altBytes != null) {
            for (int j : AudioSource.EXTRA_SHIFT_IDS) {
                altBytes[j] = synthesizerSettings.getStaticParameter(j);
            }
        }

        if (baseBytes != null) {
            for (int k : AudioSource.BASE_SHIFT_IDS) {
                baseBytes[k] = synthesizerSettings.getParameter(k);
            }
        }
    }

    /**
     * Applies weight adjustments to every slot in a range of tables.
     * @param channel the weight adjustment offset
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     */
    public void setGridChannel(int channel, int width, int rowLength) {
        NoteSlot[][] stepTable = cells;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                stepTable[row][column].adjustWeights(channel);
            }
        }
    }

    /**
     * Applies time adjustments to every slot in a range of tables.
     * @param port the time adjustment offset
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     */
    public void setGridPort(int port, int width, int rowLength) {
        NoteSlot[][] stepTable = cells;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                stepTable[row][column].adjustTimes(port);
            }
        }
    }

    /**
     * Applies level adjustments to every slot in a range of slot tables.
     * @param level the level adjustment offset
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     */
    public void setGridGroup(int level, int width, int rowLength) {
        NoteSlot[][] stepTable = cells;

        for (int row = 0; row < width; row++) {
            for (int column = 0; column < rowLength; column++) {
                stepTable[row][column].adjustLevels(level);
            }
        }
    }

    /**
     * Detaches every {@link ViewStateHolder} event held by buffer {@code channel}.
     */
    public void resetBufferEvents(int channel) {
        resetBuffer(buffers[channel]);
    }

    /**
     * Detaches every {@link ViewStateHolder} event held by a single buffer.
     */
    public final void resetBuffer(ObjectArrayList buffer) {
        ViewStateHolder[] events = (ViewStateHolder[]) buffer.elements;
        int eventCount = buffer.size;

        for (int eventIndex = 0; eventIndex < eventCount; eventIndex++) {
            ViewStateHolder event = events[eventIndex];

            if (event != null) {
                event.detach();
            }
        }
    }

    /**
     * Initializes the base parameter array with its defaults.
     */
    @Override
    public void initBaseData() {
        // The field is assigned along with the local. The writes below reach index 61, so
        // baseLength must be at least 62.
        byte[] baseData = baseBytes = new byte[cellSize];

        baseData[0] = 100;
        baseData[1] = 85;
        baseData[2] = 0;
        baseData[3] = -1;
        baseData[4] = 51;
        baseData[5] = 0;
        baseData[6] = 51;
        baseData[7] = 0;
        baseData[8] = 51;
        baseData[9] = 0;
        baseData[10] = 0;
        baseData[11] = 55;
        baseData[12] = 0;
        baseData[13] = 0;
        baseData[14] = 55;
        baseData[15] = 0;
        baseData[16] = 0;
        baseData[17] = 55;
        baseData[18] = 100;
        baseData[19] = 20;
        baseData[20] = 85;
        baseData[21] = 0;
        baseData[22] = 55;
        baseData[23] = 100;
        baseData[24] = 20;
        baseData[25] = 0;
        baseData[26] = 0;
        baseData[27] = 0;
        baseData[28] = 0;
        baseData[29] = 0;
        baseData[30] = -100;
        baseData[31] = 0;
        baseData[32] = 50;
        baseData[33] = 25;
        baseData[34] = 50;
        baseData[35] = 30;
        baseData[36] = 40;
        baseData[37] = 50;
        baseData[38] = 0;
        baseData[39] = 55;
        baseData[40] = 0;
        baseData[41] = 0;
        baseData[42] = 0;
        baseData[43] = 0;
        baseData[44] = 0;
        baseData[45] = 50;
        baseData[46] = 0;
        baseData[47] = 0;
        baseData[48] = 100;
        baseData[49] = 0;
        baseData[50] = 0;
        baseData[51] = 0;
        baseData[52] = 30;
        baseData[53] = 0;
        baseData[54] = 55;
        baseData[55] = 100;
        baseData[56] = 20;
        baseData[57] = 0;
        baseData[58] = 50;
        baseData[59] = 25;
        baseData[60] = 0;
        baseData[61] = 0;
    }

    /**
     * Removes every selected step from the cells of a sub-grid.
     * @param width the width of the sub-grid
     * @param rowLength the height of the sub-grid
     * @param flag not used
     */
    public void removeSelectedSteps(int width, int rowLength, boolean flag) {
        for(int row = 0; row < width; row++) {
            for(int column = 0; column < rowLength; column++) {
                NoteSlot stepElement = cells[row][column];
                int entryIndex = 0;
                // The index advances only when an entry is kept, so after a removeAt the same
                // index is checked again.
                while(entryIndex < stepElement.size)
                    if(stepElement.flags[entryIndex])
                        stepElement.removeAt(entryIndex);
                    else
                        entryIndex++;
            }

        }

    }

    /**
     * Initializes the alternate parameter array with its defaults.
     */
    @Override
    public void initAltData() {
        // The writes below reach index 65, so altLength must be at least 66. Indices 33 and 57
        // start at -1, and 41 and 49 start at 1, the bottom of their stepping ranges.
        byte[] altData = altBytes = new byte[pitch];

        altData[0] = 0;
        altData[1] = 0;
        altData[2] = 0;
        altData[3] = 0;
        altData[4] = 5;
        altData[5] = 0;
        altData[6] = 0;
        altData[7] = 0;
        altData[8] = 0;
        altData[9] = 6;
        altData[10] = 0;
        altData[11] = 0;
        altData[12] = 0;
        altData[13] = 0;
        altData[14] = 4;
        altData[15] = 0;
        altData[16] = 0;
        altData[17] = 0;
        altData[18] = 0;
        altData[19] = 5;
        altData[20] = 0;
        altData[21] = 0;
        altData[22] = 0;
        altData[23] = 6;
        altData[24] = 0;
        altData[25] = 0;
        altData[26] = 0;
        altData[27] = 0;
        altData[28] = 0;
        altData[29] = 0;
        altData[30] = 0;
        altData[31] = 0;
        altData[32] = 0;
        altData[33] = -1;
        altData[34] = 0;
        altData[35] = 0;
        altData[36] = 0;
        altData[37] = 0;
        altData[38] = 0;
        altData[39] = 0;
        altData[40] = 0;
        altData[41] = 1;
        altData[42] = 0;
        altData[43] = 0;
        altData[44] = 0;
        altData[45] = 0;
        altData[46] = 0;
        altData[47] = 0;
        altData[48] = 0;
        altData[49] = 1;
        altData[50] = 0;
        altData[51] = 0;
        altData[52] = 0;
        altData[53] = 0;
        altData[54] = 0;
        altData[55] = 0;
        altData[56] = 0;
        altData[57] = -1;
        altData[58] = 0;
        altData[59] = 0;
        altData[60] = 0;
        altData[61] = 0;
        altData[62] = 0;
        altData[63] = 0;
        altData[64] = 0;
        altData[65] = 0;
    }

    /**
     * Clears the saved-state fields of the track, optionally releasing the saved event buffers first.
     * @param resetBuffers if {@code true}, the saved buffers are released
     */
    public void clearSaved(boolean resetBuffers) {
        savedPrimaryBytes = null;
        savedSecondaryBytes = null;
        savedIndexMap = null;
        savedSettings = null;
        savedLabel = null;
        savedDescription = null;

        if (resetBuffers) {
            releaseBuffers(savedBuffers);
        }

        savedBuffers = null;
    }
}
