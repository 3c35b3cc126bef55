package unnamed;

/**
 * A track's step cells, one row per voice.
 */
public class StepGrid {

    public StepCell[][] cells;
}
