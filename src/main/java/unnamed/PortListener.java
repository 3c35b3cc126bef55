/*
 * Callback told when a MidiOutputBase port is added or removed.
 */
package unnamed;

public interface PortListener
{
    void onAdded(final MidiOutputBase p0);
    
    void onRemoved(final MidiOutputBase p0);
}
