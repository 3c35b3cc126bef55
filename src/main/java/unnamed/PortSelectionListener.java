/*
 * Callback pair a listener gets when a MIDI output becomes selected or deselected.
 */
package unnamed;

/**
 * Paired callbacks for a MIDI output (port) being selected and deselected.
 */
public interface PortSelectionListener {
    void onSelected(MidiOutputBase event);

    void onDeselected(MidiOutputBase event);
}
