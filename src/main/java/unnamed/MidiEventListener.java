package unnamed;

/**
 * One callback per MIDI message kind; every call names the source object first, then the port
 * (MidiInputReceiver) or the USB cable (UsbMidiReader) the message came in on.
 */
public interface MidiEventListener {

    void onNoteOff   (final Canvas2 source, int port, int channel, int key, int velocity);
    void onNoteOn    (final Canvas2 source, int port, int channel, int key, int velocity);
    void onPolyPressure(final Canvas2 source, int port, int channel, int key, int pressure);

    void onControlChange(final Canvas2 source, int port, int channel, int controller, int value);
    /**
     * Data entry (CC 6/38) for the selected RPN or NRPN: param and value are both 14-bit, MSB*128+LSB.
     */
    void onRpnChange (final Canvas2 source, int port, int channel, int param, int value);
    void onNrpnChange(final Canvas2 source, int port, int channel, int param, int value);
    void onProgramChange(final Canvas2 source, int port, int channel, int program);
    void onChannelPressure(final Canvas2 source, int port, int channel, int pressure);
    /**
     * Pitch bend arrives combined, 14-bit: LSB | MSB << 7, 8192 at the centre.
     */
    void onPitchBend  (final Canvas2 source, int port, int channel, int value);

    /**
     * System exclusive data comes whole through onSysEx or in pieces through onSysExChunk, each
     * with the cable it came in on.
     */
    void onSysEx(final Canvas2 source, int cable, final byte[] data);
    void onSysExChunk(final Canvas2 source, int cable, final byte[] data);

    /**
     * A single-byte system message (clock, start, continue, stop...) with its time in nanoseconds.
     */
    void onTimestamped(final Canvas2 source, int port, int status, long timestamp);

    /**
     * USB-MIDI packets with code index 0 (miscellaneous function codes) and 1 (cable events),
     * both reserved by the USB-MIDI class, passed on with their three bytes.
     */
    void onMiscFunction(final Canvas2 source, int cable, int byte1, int byte2, int byte3);
    void onCableEvent(final Canvas2 source, int cable, int byte1, int byte2, int byte3);
}
