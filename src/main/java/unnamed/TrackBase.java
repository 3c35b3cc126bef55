/*
 * Abstract grid base that owns two ParamEffect tracks, built in init through the subclass's
 * createTrack. Each overridden grid operation runs the TileGrid version first and then repeats the
 * call on both tracks. Static tables fill once at class load: six step sizes with their names, and
 * a 59-entry option table of labels and ordering. stepIndex selects a step size, and computeHits
 * uses it to add a random offset to a threshold-scaled hit count.
 */
package unnamed;

public abstract class TrackBase extends TileGrid {

    /**
     * labels and indexes are indexed by option value, and codes by registration position. Each
     * option below is registered at its own position, so codes and indexes both work out as
     * identity maps.
     */
    public static final String[] labels = new String[59];

    public static final int[] codes          = new int[59];
    public static final int[] indexes        = new int[59];
    /**
     * Index 0 means OFF (size 0); indexes 1 to 5 hold beat fractions that computeHits multiplies
     * by beats.
     */
    public static final float[] stepSizes    = new float[6];
    public static final String[] stepNames   = new String[6];

    static {
        int idx = 0;

        setStepInfo(0,  0.0f,        "OFF");
        setStepInfo(1,  0.03125f,    "1/32 Step");
        setStepInfo(2,  0.041666668f,"1/24 Step");
        setStepInfo(3,  0.0625f,     "1/16 Step");
        setStepInfo(4,  0.083333336f,"1/12 Step");
        setStepInfo(5,  0.125f,      "1/8 Step");
        idx = registerEntry(idx, 0,  "ALL");
        idx = registerEntry(idx, 1,  "PRE");
        idx = registerEntry(idx, 2,  "PRE not");
        idx = registerEntry(idx, 3,  "1st only");
        idx = registerEntry(idx, 4,  "1st not");
        idx = registerEntry(idx, 5,  "5%");
        idx = registerEntry(idx, 6,  "10%");
        idx = registerEntry(idx, 7,  "15%");
        idx = registerEntry(idx, 8,  "20%");
        idx = registerEntry(idx, 9,  "25%");
        idx = registerEntry(idx, 10, "30%");
        idx = registerEntry(idx, 11, "35%");
        idx = registerEntry(idx, 12, "40%");
        idx = registerEntry(idx, 13, "45%");
        idx = registerEntry(idx, 14, "50%");
        idx = registerEntry(idx, 15, "55%");
        idx = registerEntry(idx, 16, "60%");
        idx = registerEntry(idx, 17, "65%");
        idx = registerEntry(idx, 18, "70%");
        idx = registerEntry(idx, 19, "75%");
        idx = registerEntry(idx, 20, "80%");
        idx = registerEntry(idx, 21, "85%");
        idx = registerEntry(idx, 22, "90%");
        idx = registerEntry(idx, 23, "95%");
        idx = registerEntry(idx, 24, "1st:2");
        idx = registerEntry(idx, 25, "2nd:2");
        idx = registerEntry(idx, 26, "1st:3");
        idx = registerEntry(idx, 27, "2nd:3");
        idx = registerEntry(idx, 28, "3rd:3");
        idx = registerEntry(idx, 29, "1st:4");
        idx = registerEntry(idx, 30, "2nd:4");
        idx = registerEntry(idx, 31, "3rd:4");
        idx = registerEntry(idx, 32, "4th:4");
        idx = registerEntry(idx, 33, "1st:5");
        idx = registerEntry(idx, 34, "2nd:5");
        idx = registerEntry(idx, 35, "3rd:5");
        idx = registerEntry(idx, 36, "4th:5");
        idx = registerEntry(idx, 37, "5th:5");
        idx = registerEntry(idx, 38, "1st:6");
        idx = registerEntry(idx, 39, "2nd:6");
        idx = registerEntry(idx, 40, "3rd:6");
        idx = registerEntry(idx, 41, "4th:6");
        idx = registerEntry(idx, 42, "5th:6");
        idx = registerEntry(idx, 43, "6th:6");
        idx = registerEntry(idx, 44, "1st:7");
        idx = registerEntry(idx, 45, "2nd:7");
        idx = registerEntry(idx, 46, "3rd:7");
        idx = registerEntry(idx, 47, "4th:7");
        idx = registerEntry(idx, 48, "5th:7");
        idx = registerEntry(idx, 49, "6th:7");
        idx = registerEntry(idx, 50, "7th:7");
        idx = registerEntry(idx, 51, "1st:8");
        idx = registerEntry(idx, 52, "2nd:8");
        idx = registerEntry(idx, 53, "3rd:8");
        idx = registerEntry(idx, 54, "4th:8");
        idx = registerEntry(idx, 55, "5th:8");
        idx = registerEntry(idx, 56, "6th:8");
        idx = registerEntry(idx, 57, "7th:8");
        registerEntry(idx, 58, "8th:8");
    }

    /**
     * Writes the option at position i and the reverse mapping at index option, then returns i + 1
     * so calls can chain. An option or position above 58 throws ArrayIndexOutOfBoundsException. A
     * repeated option overwrites its label and reverse index, but codes keeps both positions.
     */
    public static int registerEntry(int i, int option, String label) {
        codes[i]          = option;
        indexes[option]  = i;
        labels[option]   = label;
        return i + 1;
    }

    public static void setStepInfo(int step, float stepSize, String stepName) {
        stepSizes[step] = stepSize;
        stepNames[step] = stepName;
    }

    // Abstract TrackBase methods
    public abstract void    setLevel(int value);
    public abstract void    setValue(int param, int value);
    public abstract void    setActive(boolean active);
    public abstract void    setOption(int option);
    public abstract boolean isAvailable(int engineId, int operator);
    public abstract String  getDefaultName();
    public abstract ParamEffect createTrack(int engineId, int channel, int key, int flags, EfxProvider provider);

    public AudioModule   settings;
    /**
     * Always holds exactly two tracks once init has run, one per provider slot.
     */
    public ParamEffect[] tracks;

    /**
     * Set true by reset and by permuteChannel ops 0 and 1; no method here clears it.
     */
    public boolean needsRefresh = true;
    /**
     * Must stay within 0 to 5 to index stepSizes; 0 turns off the random offset in computeHits.
     */
    public int     stepIndex = 0;
    public boolean pending = false;

    public String customLabel = null;
    public Object context;

    // Track state kept with the song: shown in the mixer, saved in song files
    public boolean active;
    public boolean armed;
    public boolean soloed;
    public boolean muted;
    public boolean locked;
    // Changed since its preset was loaded
    public boolean modified;
    public int color;
    public String presetName;
    public String customName;

    /**
     * init runs inside this constructor, before any subclass field initialisers, so a createTrack
     * override must not rely on subclass fields.
     */
    public TrackBase(int engineId, int channel, int key, int modulation, int flags, AudioModule settings, SampleBuffers[] sampleBuffers) {
        super(engineId, channel, key, modulation, flags);
        init(engineId, channel, settings, sampleBuffers);
    }

    public TrackBase(int engineId, int channel, int key, int queue, AudioModule settings, SampleBuffers[] sampleBuffers) {
        super(engineId, channel, key, queue);
        init(engineId, channel, settings, sampleBuffers);
    }

    @Override
    public void resize(int rows, int queueSize, int bufferSize, int mode, float tempo, int step, int maxStep, float tiltFactor) {
        super.resize(rows, queueSize, bufferSize, mode, tempo, step, maxStep, tiltFactor);
        for (ParamEffect t : tracks) {
            t.resize(rows, queueSize, bufferSize, mode, tempo, step, maxStep, tiltFactor);
        }
    }

    /**
     * The tracks receive null in place of entries. Ops 0 and 1 also reset the refresh flag and
     * step index, param clears pending, and panX drops the custom label.
     */
    @Override
    public void permuteChannel(int op, boolean b, boolean param, boolean panX, int[] entries) {
        super.permuteChannel(op, b, param, panX, entries);
        for (ParamEffect t : tracks) {
            t.permuteChannel(op, b, param, panX, null);
        }
        if (op == 0 || op == 1) {
            needsRefresh = true;
            stepIndex    = 0;
        }
        if (param) {
            pending = false;
        }
        if (panX) {
            customLabel = null;
        }
    }

    /** Copies of the first length slots of row. */
    public static NoteSlot[] copyRow(NoteSlot[] row, int length) {
        // length must not exceed row.length, and a null slot in that range throws
        // NullPointerException.
        NoteSlot[] copies = new NoteSlot[length];
        for (int i = 0; i < length; i++) {
            copies[i] = row[i].copy();
        }
        return copies;
    }

    @Override
    public void copyRowTo(int srcRow, int dstRow, int mask) {
        super.copyRowTo(srcRow, dstRow, mask);
        for (ParamEffect t : tracks) {
            t.copyRowTo(srcRow, dstRow, mask);
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (ParamEffect t : tracks) {
            t.reset();
        }
        needsRefresh = true;
        stepIndex    = 0;
    }

    @Override
    public void setActiveRows(int rows) {
        super.setActiveRows(rows);
        for (ParamEffect t : tracks) {
            t.setActiveRows(rows);
        }
    }

    /**
     * With the global flag set, tracks only sync from the host and nothing is pushed; advanceAll
     * always pushes.
     */
    public void processAll() {
        if (AudioModule.globalFlag) {
            for (ParamEffect t : tracks) {
                t.syncWithHost();
            }
            return;
        }
        for (ParamEffect t : tracks) {
            t.pushToHost();
        }
    }

    public void advanceAll() {
        for (ParamEffect t : tracks) {
            t.pushToHost();
        }
    }

    /**
     * settings must be non-null here, although init accepts a null settings.
     */
    public void setVolume(float volume) {
        settings.setVolume(volume);
        for (ParamEffect t : tracks) {
            t.setHostValue(volume);
        }
    }

    public void setRate(float ratio) {
        for (ParamEffect t : tracks) {
            t.setHostOutput(ratio);
        }
    }

    public void onInit() {
        // no-op base; override in subclasses
    }

    public void onPause() {
        // no-op base; override in subclasses
    }

    public void onStop() {
        // no-op base; override in subclasses
    }

    public String getDisplayName() {
        // An empty custom label counts as unset and falls back to the default name.
        if (customLabel != null && customLabel.length() > 0) {
            return customLabel;
        }
        return getDefaultName();
    }

    /**
     * Only the tracks are reset; this object's needsRefresh, stepIndex, pending and customLabel
     * stay as they are.
     */
    public void resetAll() {
        for (ParamEffect t : tracks) {
            t.permuteChannel(0, true, true, true, null);
        }
    }

    public void finishAll() {
        for (ParamEffect t : tracks) {
            t.markDirty();
        }
    }

    public abstract void prepare();

    public void shutdown() {
        for (ParamEffect t : tracks) {
            t.flushDirty();
        }
    }

    public void stopAll() {
        if (!AudioModule.globalFlag) {
            for (ParamEffect t : tracks) {
                t.releaseResources();
            }
        }
    }

    /**
     * Cycles through 0..5 without changing stepIndex; for example, 5 gives 0.
     */
    public int nextIndex() {
        int next = stepIndex + 1;
        if (next > 5) {
            return 0;
        }
        return next;
    }

    /**
     * Example with beats 96, threshold 16, stepIndex 3 (0.0625) and roll 0.5: the base is
     * (int)(96*0.0625) = 6, and the offset is (int)(6*0.6667) = 4. The result is then 16*96/32 + 4
     * = 52, under the limit 96 - 3 = 93. A roll above 0.75 gives offset 0 and the result 48.
     */
    public int computeHits(byte threshold, int beats) {
        int offset = 0;
        if (stepIndex != 0) {
            float stepSize = stepSizes[stepIndex];
            float roll     = TileGrid.random.nextFloat();
            // Random offset scaled by the step size, only for rolls up to 0.75
            if (roll <= 0.75f) {
                // roll * 1.3333334 maps rolls from 0 to 0.75 onto a factor from 0 to 1, so the
                // offset ranges from 0 to the full step.
                offset = (int) ((int) (beats * stepSize) * (roll * 1.3333334f));
            }
            if (threshold > 0) {
                // The beats - beats/32 cap applies only when an offset was added.
                if (offset > 0) {
                    int result = threshold * beats / 32 + offset;
                    int limit  = beats - beats / 32;
                    if (result > limit) {
                        return limit;
                    }
                    return result;
                }
                return beats * threshold / 32;
            }
            return offset;
        }
        // With stepIndex 0 there is no randomness; a zero or negative threshold gives 0.
        if (threshold > 0) {
            return beats * threshold / 32;
        }
        return 0;
    }

    /** Builds a NoteSlot[] copy up to count entries; sets null entries for the rest. */
    public static NoteSlot[] copySlots(NoteSlot[] arr, int count) {
        // count must not exceed arr.length. The result is as long as arr, not count.
        NoteSlot[] tmp = new NoteSlot[arr.length];
        for (int i = 0; i < count; i++) {
            tmp[i] = arr[i].copy();
        }
        return tmp;
    }

    /**
     * context is copied only from a non-null settings. A non-null settings needs at least two
     * providers, and non-null sampleBuffers needs at least two entries.
     */
    public void init(int engineId, int channel, AudioModule settings, SampleBuffers[] sampleBuffers) {
        this.settings = settings;
        if (settings != null) {
            context = settings.context;
        }

        int variant;
        // TrackStateBase is tested first, so a class of both kinds gets variant 0. The variant is
        // passed to createTrack as its flags, with key fixed at 2.
        if (this instanceof TrackStateBase) {
            variant = 0;
        } else if (this instanceof NoteGridEditor) {
            variant = 1;
        } else {
            variant = -1;
        }

        tracks = new ParamEffect[2];
        for (int i = 0; i < 2; i++) {
            EfxProvider provider = (settings != null) ? settings.providers[i] : null;
            ParamEffect track = createTrack(engineId, channel, 2, variant, provider);
            if (sampleBuffers != null) {
                track.buffers = sampleBuffers[i];
            }
            tracks[i] = track;
        }
    }

    /**
     * The first note (step value 14) stored in row row of a height-row grid, scanning width steps,
     * or -128 when none is stored (or row lies beyond the grid).
     */
    public byte getRootNote(int row, int height, int width) {
        // -128 marks an empty step. For example, markers[14] values -128, -128, 5 across the
        // columns give 5.
        if (row > height - 1) {
            return -128;
        }
        for (int column = 0; column < width; column++) {
            byte note = cells[row][column].markers[14];
            if (note != -128) {
                return note;
            }
        }
        return -128;
    }

    /**
     * Copies cell (row, column) to the same column of every other row whose bit is set in mask
     * (bit 0 for row 0), as copyCellsToSelected does for a flag array.
     */
    public void updateCell(int row, int column, int mask) {
        // Example: mask 5 (binary 101) selects rows 0 and 2. Java masks an int shift to 5 bits, so
        // a row i of 32 or more tests bit i - 32.
        int rows = cells.length;
        boolean[] selected = new boolean[rows];
        for (int i = 0; i < rows; i++) {
            selected[i] = (mask & (1 << i)) != 0;
        }
        copyCellsToSelected(row, rows, column, selected);
    }
}
