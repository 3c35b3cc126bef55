package unnamed;

/**
 * A track of pads (a sequencer's current track when it plays pads).
 */
public class PadTrack {

    public Pad[] pads;

    public PadTrack(int padCount) {
        pads = new Pad[padCount];
        for (int i = 0; i < padCount; i++) {
            pads[i] = new Pad();
        }
    }
}
