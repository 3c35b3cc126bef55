package unnamed;

/**
 * One callback per MIDI message kind; every call names the source object first.
 */
public interface MidiEventListener {

    void onNoteOff   (final Canvas2 source, int channel, int key, int velocity, int extra);
    void onNoteOn    (final Canvas2 source, int channel, int key, int velocity, int extra);
    void onAftertouch(final Canvas2 source, int channel, int key, int pressure, int extra);

    void onControlChange(final Canvas2 source, int channel, int controller, int value);
    void onProgramChange(final Canvas2 source, int channel, int program, int bank, int extra);
    void onChannelPressure(final Canvas2 source, int channel, int pressure, int zero1, int extra);
    /**
     * Pitch bend arrives as its two 7-bit halves, LSB and MSB, not combined.
     */
    void onPitchBend  (final Canvas2 source, int channel, int lsb, int msb, int extra);

    /**
     * System exclusive data comes whole through onSysEx or in pieces through onSysExChunk, each
     * with an offset.
     */
    void onSysEx(final Canvas2 source, int offset, final byte[] data);
    void onSysExChunk(final Canvas2 source, int offset, final byte[] data);

    void onTimestamped       (final Canvas2 source, int channel, int msb, int value);
    void onTimeCode       (final Canvas2 source, int channel, int msb, int value);
    void onSongPosition   (final Canvas2 source, int msb, int lsb, int zero1, int extra);

    void onStart        (final Canvas2 source, int channel, int msb, int lsb, int extra);

    void onRealtime    (final Canvas2 source, int channel, int msb, long timestamp);
}
