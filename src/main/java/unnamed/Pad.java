/*
 * Pairs a pad's engine with the byte selected on it; a new pad starts with nothing selected.
 */
package unnamed;

/**
 * One pad of a pad track: its engine and the value selected on it (-1 for none).
 */
public class Pad {

    public PadEngine engine = new PadEngine();
    public byte selection = -1;

    public void setSelection(byte selection) {
        this.selection = selection;
    }
}
