/*
 * Single-method callback interface whose onMessage receives a MidiDeviceHolder.
 */
package unnamed;

public interface MessageListener2 {
    void onMessage(MidiDeviceHolder midiDeviceHolder);
}
