/*
 * Records every MidiEventListener callback as one text line in arrival order, so a test can
 * compare what the MIDI layer dispatched with expected strings. Callbacks may come from another
 * thread, so add and list share the recorder's lock. await polls list from the test thread until
 * enough lines have come or the wait runs out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Test listener: each MIDI event as a line, e.g. "on 1 0 60 100" (port, channel, key, velocity). */
public class MidiEventRecorder implements MidiEventListener {
    /**
     * Guarded by this object's lock; only add writes it and only list reads it.
     */
    private final List<String> events = new ArrayList<>();

    public synchronized List<String> list() {
        // A copy, so the caller can iterate while callbacks keep adding.
        return new ArrayList<>(events);
    }

    /** Waits up to two seconds for count events. */
    public List<String> await(int count) throws InterruptedException {
        // At most 200 polls 10 ms apart; it returns whatever has arrived even if that is fewer
        // than count, so the caller must check the size.
        for (int i = 0; i < 200 && list().size() < count; i++) Thread.sleep(10);
        return list();
    }

    synchronized void add(String kind, int... v) {
        StringBuilder sb = new StringBuilder(kind);
        for (int x : v) sb.append(' ').append(x);
        events.add(sb.toString());
    }

    public void onNoteOff(Canvas2 s, int port, int ch, int key, int vel) { add("off", port, ch, key, vel); }
    public void onNoteOn(Canvas2 s, int port, int ch, int key, int vel) { add("on", port, ch, key, vel); }
    public void onPolyPressure(Canvas2 s, int port, int ch, int key, int p) { add("poly", port, ch, key, p); }
    public void onControlChange(Canvas2 s, int port, int ch, int cc, int value) { add("cc", port, ch, cc, value); }
    public void onRpnChange(Canvas2 s, int port, int ch, int param, int value) { add("rpn", port, ch, param, value); }
    public void onNrpnChange(Canvas2 s, int port, int ch, int param, int value) { add("nrpn", port, ch, param, value); }
    public void onProgramChange(Canvas2 s, int port, int ch, int program) { add("program", port, ch, program); }
    public void onChannelPressure(Canvas2 s, int port, int ch, int p) { add("pressure", port, ch, p); }
    public void onPitchBend(Canvas2 s, int port, int ch, int value) { add("bend", port, ch, value); }
    /**
     * Whole messages and chunks both record as "sysex" with the cable and the byte count, so a
     * test cannot tell them apart.
     */
    public void onSysEx(Canvas2 s, int cable, byte[] data) { add("sysex", cable, data.length); }
    public void onSysExChunk(Canvas2 s, int cable, byte[] data) { add("sysex", cable, data.length); }
    public void onTimestamped(Canvas2 s, int port, int status, long t) { add("system", port, status); }
    public void onMiscFunction(Canvas2 s, int cable, int b1, int b2, int b3) { add("misc", cable, b1, b2, b3); }
    public void onCableEvent(Canvas2 s, int cable, int b1, int b2, int b3) { add("cable", cable, b1, b2, b3); }
}
