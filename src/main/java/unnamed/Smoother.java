/*
 * The position counts frames and is wrapped or clamped once per advance call. Example: length 100,
 * position 90, advance(25): unlinked gives 100 and level 1; linked gives 15 and 0.15.
 */
package unnamed;

/**
 * Ramp over one played slice: trigger(length) restarts it, advance(frames) moves on and returns
 * the position as a level from 0 to 1. Linked, the ramp starts over at the end instead of holding
 * 1; swapped, it runs from 1 down to 0.
 */
public class Smoother {

    public boolean linked;
    public boolean swapped;
    public int length = 1;
    public int position;

    public void trigger(int length) {
        // The clamp to at least 1 keeps advance from dividing or taking a modulus by zero.
        this.length = length < 1 ? 1 : length;
        position = 0;
    }

    public float advance(int frames) {
        int pos = position + frames;
        if (pos >= length) {
            pos = linked ? pos % length : length;
        }
        position = pos;
        float level = (float) pos / length;
        return swapped ? 1f - level : level;
    }
}
