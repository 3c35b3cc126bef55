/*
 * Holds 128 parameter bytes indexed directly by setParam, so an index outside 0..127 throws, plus
 * one insert effect.
 */
package unnamed;

import com.jalvilix.audio.efx.Effect;

/**
 * Sound settings of one pad: its parameter bytes and its insert effect (null when none).
 */
public class PadEngine {

    public final byte[] params = new byte[128];
    public Effect effect;

    public Effect getEffect() {
        return effect;
    }

    public void setParam(int param, byte value) {
        params[param] = value;
    }
}
