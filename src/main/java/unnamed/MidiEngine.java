/*
 * Stores one tempo per step of a TileGrid and applies it to a SequencerBase. configure and refresh
 * set it on the engine directly, while loadSample queues it for playback as an event taken from
 * the engine's own pool. load goes the other way, copying the engine's current tempo into
 * baseBytes. Create the arrays through applyGain before any refresh.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

/**
 * Step data of the global track, the engine's own values. Like the snapshot of the other engine
 * (PatchSnapshot), each cell holds the tempo as a short in markers 0 and 1 (hi-res parameter 0
 * of SequencerBase); -32640 (two -128 bytes) marks a step that does not set it.
 */
public class MidiEngine extends TileGrid {
    public SequencerBase engine;

    public MidiEngine(int rows, int columns, SequencerBase engine) {
        super(rows, columns, 2, 0);
        this.engine = engine;
        // Without an engine the palette stays unset, and loadSample reads it.
        if (engine != null) {
            this.palette = engine.eventBuffer;
        }
    }

    /** Fills any missing array with defaults, then applies the stored values to the engine. */
    public void applyGain() {
        // A fresh baseBytes holds the unset marker, so the refresh that follows leaves the
        // engine's tempo as it is.
        if (baseBytes == null) {
            initBaseData();
        }
        if (altBytes == null) {
            initAltData();
        }
        refresh();
    }

    /** The tempo in force at the step (the last one set at or before it) goes to the engine. */
    public void configure(int row, int column, int rows, int columns) {
        // A -32640 result leaves the engine's tempo untouched.
        short tempo = findPreviousShort(0, row, column, rows, columns);
        if (tempo != -32640) {
            engine.setHiresParameter(0, tempo);
        }
    }

    /** Queues a hi-res event for a tempo set at the step. */
    public void loadSample(StreamCursor sink, int row, int column, boolean forward) {
        ObjectPool palette = this.palette;
        if (forward) {
            // Finished events go back to the pool before tryObtain below asks for one.
            palette.releaseFinished();
        } else {
            palette.releaseFinishedReverse();
        }
        // An out-of-range index, or a null row or slot, queues nothing.
        if (row < 0 || row >= cells.length || cells[row] == null || column < 0 || column >= cells[row].length) return;
        NoteSlot slot = cells[row][column];
        if (slot == null) return;
        // Only this step's own value is read, not a carried one, so playback queues an event only
        // on steps that set a tempo, while configure applies the carried value.
        short tempo = slot.readShort(0);
        if (tempo == -32640) return;
        SequencerEvent event = (SequencerEvent) palette.tryObtain();
        // With no free event the change is dropped.
        if (event != null) {
            event.status = 4;
            event.position = 0;
            event.length = tempo;
            event.channel = engine.partIndex;
            sink.source.add(event);
        }
    }

    /** The global track holds no samples or voices, so there is nothing to release. */
    public void clearAll() {
    }

    public void assignSlot(int from, int to, int mask) {
        copyRowTo(from, to, mask);
    }

    public void setStep(int rows) {
        setActiveRows(rows);
    }

    @Override
    public void refresh() {
        // Both arrays must exist; applyGain makes sure of it.
        short tempo = ShortFloatCodec.combineBytes(baseBytes[0], baseBytes[1]);
        if (tempo != -32640) {
            engine.setHiresParameter(0, tempo);
        }
    }

    @Override
    public void load() {
        // Arrays not created yet are left alone.
        if (baseBytes != null) {
            // Split low byte first, matching refresh's combineBytes(baseBytes[0], baseBytes[1]);
            // swapping the two would misread the tempo.
            short tempo = ShortFloatCodec.toShort(engine.getTempo());
            baseBytes[0] = ShortFloatCodec.lowByte(tempo);
            baseBytes[1] = ShortFloatCodec.highByte(tempo);
        }
    }

    @Override
    public void initBaseData() {
        // Two -128 bytes make -32640, the unset value.
        baseBytes = new byte[cellSize];
        baseBytes[0] = -128;
        baseBytes[1] = -128;
    }

    @Override
    public void initAltData() {
        // Java zero-fills the new array, so every alternate value starts at 0, unlike the base
        // array's unset marker.
        altBytes = new byte[pitch];
    }
}
