package unnamed;

/**
 * One oscillator's samples in a synth part, one per row. The sample of the active row is the one
 * the part's voice plays.
 */
public class SampleSlot {
    public int activeRow;
    public ViewStateHolder[] samples;

    /**
     * Makes row the active one and hands its sample state to the voice.
     */
    public void activate(int row) {
        activeRow = row;
        samples[row].commit();
    }
}
