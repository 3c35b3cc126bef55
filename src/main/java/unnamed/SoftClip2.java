/*
 * Mixes two samples and passes the sum through the cubic curve 1.1x - 0.2x³, clamped beyond ±1.25.
 */
package unnamed;

public abstract class SoftClip2 {
    public static final float softClip(float input1, float input2) {
        // With inputs 1 and 1, the mix is 1.5 * 0.6896551 ≈ 1.034, and the curve gives about
        // 0.917.
        float mixed = (input1 * 0.75f + input2 * 0.75f) * 0.6896551f;
        if (mixed <= -1.25f) {
            // 0.984375 is the curve's value at 1.25 (1.375 - 0.390625), so the clamp meets the
            // curve without a jump.
            return -0.984375f;
        } else if (mixed >= 1.25f) {
            return 0.984375f;
        } else {
            return 1.1f * mixed - 0.2f * mixed * mixed * mixed;
        }
    }

    // soft clip a weighted mix of two inputs, scaled down when the summed gains are positive
    public static final float softClipMix(float input1, float gain1, float input2, float gain2) {
        // Gains 1 and 1 give gainStage 1.6 and the weighted sum is divided by it; gains summing to
        // 0 or less leave the sum undivided.
        float gainStage = 1 + 0.3f * (gain1 + gain2);
        float mixed = gainStage > 1 ? (input1 * gain1 + input2 * gain2) / gainStage : input1 * gain1 + input2 * gain2;
        if (mixed <= -1.25f) {
            return -0.984375f;
        } else if (mixed >= 1.25f) {
            return 0.984375f;
        } else {
            return 1.1f * mixed - 0.2f * mixed * mixed * mixed;
        }
    }
}
