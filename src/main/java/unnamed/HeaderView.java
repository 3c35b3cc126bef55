/*
 * Plain state holder. setActive only stores the flag and triggers no redraw.
 */
package unnamed;

/**
 * The header of a control panel row: the track it shows and whether that track is running.
 */
public class HeaderView {
    public int trackIndex;
    public boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
