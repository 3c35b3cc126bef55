/*
 * Binds the byte arrays baseBytes and altBytes inherited from TileGrid to an effect on an
 * EfxProvider host. refresh pushes both arrays to the host and load pulls them back, while
 * loadIndex uses the slotValues and slotFlags buffers to carry parameters from the outgoing effect
 * to the newly selected one. The shift methods step every entry using per-position wrap or clamp
 * rules. saveState and restoreSavedState keep one snapshot of both arrays and the index. Host may
 * be null at construction, but the other methods that reach host dereference it.
 */
package unnamed;

public abstract class ParamEffect extends TileGrid {
    /**
     * Selected effect slot on the host; -1 means none is selected, and shiftSecondaryParams wraps
     * back to it.
     */
    public int index = -1;
    public byte[] savedPrimary, savedSecondary;
    public EfxProvider host;
    /**
     * Set by markDirty and cleared by flushDirty, so several changes cost only one host reset.
     */
    public boolean dirty = false;
    public int savedIndex;

    public final int hostType;
    public final int hostSubType;
    public byte[] slotValues;
    public byte[] slotFlags;

    public ParamEffect(int id, int glIdx, int type, EfxProvider host) {
        this(id, glIdx, type, -1, host);
    }

    public ParamEffect(int id, int glIdx, int type, int subType, EfxProvider host) {
        super(id, glIdx, 5, 5);
        this.host = host;
        if (null != this.host) {
            palette = host.eventBuffer;
        }
        slotValues = new byte[this.cellSize];
        slotFlags = new byte[this.pitch];
        // Type 2 requires a subtype; the four-argument constructor always passes -1, so building
        // type 2 through it fails here with a NullPointerException from throw null.
        if (type == 2 && subType == -1) {
            AudioModule.error("ERROR: Unknown insEfxHostType!");
            throw null;
        }
        hostType = type;
        hostSubType = subType;
    }

    @Override
    public void permuteChannel(final int dir, boolean reset,
                                  boolean clear, boolean paste,
                                  int[] seedValues) {
        super.permuteChannel(dir, reset, clear, paste, seedValues);
        // On reset, drop the selected effect index
        if (reset) {
            index = -1;
            // loadIndex first pulls the outgoing effect's parameters into the slot buffers, then
            // selects -1 and pushes those buffers to the host.
            loadIndex(index);
        }

    }

    public void syncWithHost() {

        // Remember the sub and master enabled state and the master level
        // before the refresh
        if (!(EngineState.enabled && hostType == 2)) {
            boolean isUIEnabled = host.hasEffect();
            boolean wasSubEnabled = isUIEnabled ? ParamEffect.this.host.getHigh(0) == 1 : false;
            boolean wasMstrEnabled = isUIEnabled ? ParamEffect.this.host.getHigh(2) == 1 : false;
            float wasMstrVol = isUIEnabled ? ParamEffect.this.host.paramSet.getLevel() : 0.0f;

            // refresh reads both arrays unconditionally, so they must be given defaults first.
            if (null == baseBytes) initBaseData();
            if (null == altBytes) initAltData();
            ParamEffect.this.host.selectEffect(index);

            refresh();
            // refresh has just copied host flags 0..2 into altBytes, so these values describe the
            // host state after selecting index.
            boolean isSubEnabled = isUIEnabled ? altBytes[0] == (byte) 1 : false;
            boolean isMstrEnabled = isUIEnabled ? altBytes[2] == (byte) 1 : false;
            float mstrVol = isUIEnabled ? ParamEffect.this.host.paramSet.getLevel() : 0.0f;

            // Reset the effect when the master is enabled and something changed
            if (isMstrEnabled && (isSubEnabled != wasSubEnabled
                    || !wasMstrEnabled
                    || mstrVol != wasMstrVol)) {
                // For example, a master that was off and is now on triggers a reset, while a
                // master that stays on with the same sub flag and level triggers none.
                ParamEffect.this.host.resetEffect();
            }
        }
    }

    public void setHostValue(float value) {
        host.setGain(value);
    }

    public void pushToHost() {
        // The slot buffers hold whatever pullFromHost last took, so the previous effect's
        // parameters are written to the newly selected one.
        for (int i = 0; i < cellSize; i++) {
            host.setEffectParam(i, slotValues[i]);
        }
        for (int i = 0; i < pitch; i++) {
            host.setStaticParameter(i, slotFlags[i]);
            if (i == 0 || i == 1 || i == 2)
                slotFlags[i] = host.getHigh(i);
        }
    }
    public void saveState() {
        // load first refreshes index and the live arrays from the host, so the snapshot matches
        // the host's current state.
        load();
        // The snapshot holds copies, since load and the shifts write into the live arrays in place.
        savedPrimary = baseBytes == null ? null : baseBytes.clone();
        savedSecondary = altBytes == null ? null : altBytes.clone();
        savedIndex = index;
    }
    public void pullFromHost() {
        for (int i = 0; i < cellSize; i++) {
            slotValues[i] = host.getLow(i);
        }
        for (int i = 0; i < pitch; i++) {
            slotFlags[i] = host.getHigh(i);
        }
    }
    public void restoreOrLoad() {
        if (!restoreSavedState()) {
            load();
        }
    }
    public void clearSavedState() {
        savedPrimary = null;
        savedSecondary = null;
        savedIndex = -1;
    }
    public void setPrimaryParams(int a, int b, boolean c, int d, int e) {
        // Replaces baseBytes with a fresh array and stores c as the toggle at index 2; because it
        // writes positions 0..4, cellSize must be at least 5.
        baseBytes = new byte[cellSize];
        baseBytes[0] = (byte) a;
        baseBytes[1] = (byte) b;
        baseBytes[2] = (byte) (c ? 0x01 : 0x00);
        baseBytes[3] = (byte) d;
        baseBytes[4] = (byte) e;
    }

    public void setSecondaryParams(boolean a, boolean b, boolean c, int d) {
        altBytes = new byte[pitch];
        altBytes[0] = (byte) (a ? 0x01 : 0x00);
        altBytes[1] = (byte) (b ? 0x01 : 0x00);
        altBytes[2] = (byte) (c ? 0x01 : 0x00);
        altBytes[3] = (byte) d;
        altBytes[4] = (byte) 0;
    }

    public void loadIndex(int next) {
        // Save the current params if an effect is loaded.
        if (host.hasEffect()) {
            // Without a loaded effect, the slot buffers keep their previous contents and are
            // pushed unchanged.
            pullFromHost();
        }
        // Load next effect index.
        host.selectEffect(next);
        pushToHost();
    }

    public void setHostOutput(float v) {
        // Unlike setHostValue, this writes the gain field directly and then resets the effect.
        host.gain = v;
        host.resetEffect();
    }

    public boolean restoreSavedState() {
        if (savedPrimary != null) {
            // The snapshot arrays become the live arrays without a copy, and clearSavedState drops
            // the saved references, so a second restore returns false.
            baseBytes = savedPrimary;
            altBytes = savedSecondary;
            index = savedIndex;
            clearSavedState();
            return true;
        }
        return false;
    }

    public void markDirty() {
        dirty = true;
    }

    public void flushDirty() {
        if (dirty) {
            dirty = false;
            // For example, three markDirty calls followed by flushDirty produce exactly one
            // resetEffect, and a second flush produces none.
            host.resetEffect();
        }
    }

    public void shiftPrimaryParams(int distance) {
        if (null == baseBytes) initBaseData();
        for (int i = 0; i < cellSize; i++) {
            byte value = (byte) (baseBytes[i] + distance);
            // Index 2 is a toggle
            if (i == 2) {
                // Position 2 is a toggle: 0 plus 1 gives 1, and 1 plus 1 gives 2, which wraps to
                // 0.
                baseBytes[i] = value > 0x01 ? (byte) 0x00 : value;
            } else {
                // Overshooting 100 reflects the step instead: 50 shifted by 60 gives 110, so 50
                // minus 60 is tried, giving -10, which the next line clamps to 0.
                if (value > 0x64) value = (byte) (baseBytes[i] - distance);
                // Clamp at zero.
                if (value < 0x00) value = 0x00;
                baseBytes[i] = value;
            }
        }
    }

    public void shiftSecondaryParams(int distance) {
        if (null == altBytes) initAltData();
        for (int i = 0; i < pitch; i++) {
            byte value = (byte) (altBytes[i] + distance);
            if (i == 0 || i == 1 || i == 2) {
                altBytes[i] = value > 0x01 ? (byte) 0x00 : value;
            } else if (i == 3) {
                // Position 3 cycles through 0..6: 6 plus 1 gives 7, which becomes 0.
                altBytes[i] = value > 0x06 ? (byte) - 0x00 : value;
            } else if (i == 4) {
                altBytes[i] = value > 0x01 ? (byte) 0x00 : value;
            } else {
                if (value > 0x64) value = (byte) (altBytes[i] - distance);
                // Clamp at zero.
                if (value < 0x00) value = 0x00;
                altBytes[i] = value;
            }
        }
        index += distance;
        // Past the last slot reported by EfxProvider.getSlotIndex(hostType), the index falls back
        // to -1; if that method returns 4, index 3 plus 1 becomes -1.
        index = (index > EfxProvider.getSlotIndex(hostType) - 1) ? -1 : index;
    }

    @Override
    public void refresh() {
        for (int i = 0; i < cellSize; i++) {
            host.setEffectParam(i, baseBytes[i]);
        }
        for (int i = 0; i < pitch; i++) {
            host.setStaticParameter(i, altBytes[i]);
            if (i == 0 || i == 1 || i == 2)
                altBytes[i] = host.getHigh(i);
        }
    }

    @Override
    public void load() {
        // Only arrays that already exist are refilled; null arrays stay null, so refresh still
        // needs initBaseData and initAltData to have run.
        index = host.getSelectedIndex();
        if (baseBytes != null) {
            for (int i = 0; i < cellSize; i++) {
                baseBytes[i] = host.getLow(i);
            }
        }
        if (altBytes != null) {
            for (int i = 0; i < pitch; i++) {
                altBytes[i] = host.getHigh(i);
            }
        }
    }

    @Override
    public void initBaseData() {
        baseBytes = new byte[cellSize];
        // The defaults are 0x32 (50) at positions 0, 1, 3 and 4, with the toggle at position 2
        // off.
        baseBytes[0] = 0x32;
        baseBytes[1] = 0x32;
        baseBytes[2] = 0x00;
        baseBytes[3] = 0x32;
        baseBytes[4] = 0x32;
    }

    @Override
    public void initAltData() {
        altBytes = new byte[pitch];
        altBytes[0] = 0x00;
        altBytes[1] = 0x00;
        altBytes[2] = 0x00;
        altBytes[3] = 0x00;
        altBytes[4] = 0x00;
    }

    /** Lets the host's effect drop its pending tails, as AudioModule.releaseResources does. */
    public void releaseResources() {
        if (host != null && host.getActiveEffect() != null) {
            host.getActiveEffect().resetCountdowns();
        }
    }

    /** The mixer page's reset: parameter param goes back to its base value in every bar. */
    public void resetParameter(int param) {
        restoreBase(param);
    }

    /**
     * The mixer page's randomize: random offsets on parameter param over the allocated bars, with
     * the limits the send effects' randomize uses (Mixer.renderMidiB).
     */
    public void randomizeParameter(int param) {
        int bars = 0;
        // Bars are counted as the leading non-null cells; the first null cell ends the count even
        // if later cells are set.
        while (bars < cells.length && cells[bars] != null) {
            bars++;
        }
        jitter(param, bars, colCount, AppLimits.randomRangePercent, AppLimits.lowerPercent, AppLimits.upperPercent,
                false, 0, null);
    }
}
