/*
 * Adds a public steps holder to TileGrid; the constructor hands length, cell count, cell size and
 * pitch straight to TileGrid.
 */
package unnamed;

/**
 * One pattern of a track's PatternSet: a grid of step cells, which the sequencer records into
 * (writeByteParam, recordByteParam), and the live step values, which steps holds.
 */
public abstract class Pattern extends TileGrid {

    public SequencerParamHolder steps;

    public Pattern(int length, int cellCount, int cellSize, int pitch) {
        super(length, cellCount, cellSize, pitch);
    }
}
