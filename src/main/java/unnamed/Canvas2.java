package unnamed;

/**
 * A source of MIDI input (MidiInputReceiver, UsbMidiReader): it names itself first in every
 * MidiEventListener call.
 */
public interface Canvas2 {
}
