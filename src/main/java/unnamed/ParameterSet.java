/*
 * Mirrors the core's mix parameters in two byte arrays inherited from TileGrid: cellSize live
 * values and pitch static values. load reads values from the core through the params holder.
 * refresh writes both arrays back, creating any missing array first. saveState, restoreState and
 * loadFrom keep one saved pair of array references, so another state can be swapped in and the
 * earlier one put back; restoreState applies the saved pair once and then forgets it.
 */
package unnamed;

/**
 * The song's output track: a grid of the output core's master mix parameters. baseBytes holds the
 * live values (cellSize of them), altBytes the static ones (pitch). load reads them from the core,
 * refresh writes them back. saveState keeps the arrays so a later restore can bring them back.
 */
public class ParameterSet extends TileGrid {
    public SequencerParamHolder params;
    public AudioOutputCore core;
    // The constructor's third argument; every caller passes true
    public boolean flag;
    public byte[] savedPrimary;
    public byte[] savedSecondary;

    /**
     * core is stored twice, once as itself and once as the SequencerParamHolder that load and
     * refresh go through.
     */
    public ParameterSet(int rows, int steps, boolean live, AudioOutputCore core) {
        super(rows, steps, AudioOutputCore.MIX_PARAM_COUNT, AudioOutputCore.MIX_STATIC_COUNT);
        this.core = core;
        this.params = core;
        this.flag = live;
        // As in PatchSnapshot, the palette is the running host's event pool
        if (MidiHost.instance != null) {
            this.palette = MidiHost.instance.eventBuffer;
        }
    }

    @Override
    public void initBaseData() {
        // 0x32 is 50, the middle of the 0 to 100 range
        baseBytes = new byte[cellSize];
        java.util.Arrays.fill(baseBytes, (byte) 0x32);
    }

    @Override
    public void initAltData() {
        // Static values start at zero, as every new byte array does.
        altBytes = new byte[pitch];
    }

    @Override
    public void load() {
        // Arrays not yet created stay null
        if (params == null) return;
        if (baseBytes != null) {
            for (int i = 0; i < cellSize; i++) {
                baseBytes[i] = params.getLow(i);
            }
        }
        if (altBytes != null) {
            for (int i = 0; i < pitch; i++) {
                altBytes[i] = params.getHigh(i);
            }
        }
    }

    @Override
    public void refresh() {
        if (params == null) return;
        // Creating the arrays here means a refresh before any load writes the defaults: 50 for
        // every live parameter and 0 for every static one.
        if (baseBytes == null) initBaseData();
        if (altBytes == null) initAltData();
        for (int i = 0; i < cellSize; i++) {
            params.setParameter(i, baseBytes[i]);
        }
        for (int i = 0; i < pitch; i++) {
            params.setStaticParameter(i, altBytes[i]);
        }
    }

    /** Keeps the current values (read from the core) for restoreState. */
    public void saveState() {
        if (baseBytes == null) initBaseData();
        if (altBytes == null) initAltData();
        // load runs only after the arrays exist, so the saved pair holds the core's current
        // values.
        load();
        // The saved fields point at the same arrays as baseBytes and altBytes until copyFrom
        // replaces those.
        savedPrimary = baseBytes;
        savedSecondary = altBytes;
    }

    public boolean restoreState() {
        if (savedPrimary == null) return false;
        baseBytes = savedPrimary;
        altBytes = savedSecondary;
        // The pair is cleared before refresh, so a second restoreState returns false until
        // saveState runs again.
        clearSaved();
        refresh();
        return true;
    }

    public void clearSaved() {
        savedPrimary = null;
        savedSecondary = null;
    }

    /** Takes other's values (sharing its arrays) and writes them to the core; null resets. */
    public void applyState(ParameterSet other) {
        copyFrom(other, true);
    }

    /** As applyState, but writes to the core only when apply is set (the song is the live one). */
    public void copyFrom(ParameterSet other, boolean apply) {
        // A null other, or one missing an array, gets fresh defaults for that array instead of
        // sharing it.
        if (other == null || other.baseBytes == null) {
            initBaseData();
        } else {
            baseBytes = other.baseBytes;
        }
        if (other == null || other.altBytes == null) {
            initAltData();
        } else {
            altBytes = other.altBytes;
        }
        if (apply) {
            refresh();
        }
    }

    /** As applyState, but first saves the state it replaces unless one is saved already. */
    public void loadFrom(ParameterSet other) {
        // Only the first loadFrom after a restore records the state. Several loadFrom calls in a
        // row therefore still restore to the state from before the first one.
        if (savedPrimary == null) {
            saveState();
        }
        applyState(other);
    }
}
