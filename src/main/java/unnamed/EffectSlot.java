/*
 * Stores one insert-effect slot's effect and five byte-sized switch values, read back through the
 * two getters.
 */
package unnamed;

import com.jalvilix.audio.efx.Effect;

/**
 * One insert-effect slot: its effect (null when the slot is empty) and its switch settings
 * (params 0, 1, 2 and 4 are on/off as 1/0, param 3 is a value).
 */
public class EffectSlot {

    public Effect effect;
    /**
     * The bytes are signed, so getParam returns -128..127, and an index outside 0..4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final byte[] params = new byte[5];

    public Effect getEffect() {
        return effect;
    }

    public int getParam(int index) {
        return params[index];
    }
}
