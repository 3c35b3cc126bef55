/*
 * Holds a float table read as one cycle, with in-place transforms and lookup by a phase from 0 to
 * 1 through linear interpolation.
 */
package unnamed;

public class WaveTable {
    public float[] samples;
    public float lastIndex;

    public static float[] scratch;

    public WaveTable(float[] samples) {
        this.samples = samples;
        // Computed only here, so interpolate stays correct only while samples keeps this length;
        // applyCurve keeps it.
        this.lastIndex = samples.length - 1;
    }

    /**
     * Synchronized because every call shares the static scratch buffer. A positive by rotates
     * right, so by 1 turns a,b,c,d into d,a,b,c, and -1 is taken as 3; by must lie between -length
     * and length.
     */
    public synchronized static WaveTable rotate(WaveTable wt, int by) {
        if (by == 0) return wt;
        if (WaveTable.scratch == null || wt.length() > WaveTable.scratch.length) {
            WaveTable.scratch = new float[wt.length()];
        }

        float[] data = wt.getSamples();
        if (by < 0) by += data.length;

        // Copy the leading part into the scratch buffer
        System.arraycopy(data, 0, WaveTable.scratch, 0, data.length - by);
        // Move the trailing part to the start of the data array
        System.arraycopy(data, data.length - by, data, 0, by);
        // Put the leading part back after it
        System.arraycopy(WaveTable.scratch, 0, data, by, data.length - by);
        return wt;
    }

    public static WaveTable centerAmplitude(WaveTable wt) {
        wt.scale(0.5f);
        wt.addOffset(0.5f);
        return wt;
    }

    /**
     * Both branches give 2*at minus the sample, so at 0 turns 0.3 into -0.3.
     */
    public void reflect(float at) {
        for (int i = 0; i < samples.length; i++) {
            if (samples[i] > at) {
                float overshoot = samples[i] - at;
                samples[i] = at - overshoot;
            } else {
                float overshoot = at - samples[i];
                samples[i] = at + overshoot;
            }
        }
    }

    public float[] getSamples() {
        return samples;
    }

    public void reflectAtZero() {
        reflect(0);
    }

    public void normalize() {
        float maxval = Float.MIN_VALUE;
        for (int i = 0; i < samples.length; i++) {
            if (Math.abs(samples[i]) > maxval) {
                maxval = Math.abs(samples[i]);
            }
        }

        scale(1.0f / maxval);
    }

    public void addOffset(float amount) {
        for (int i = 0; i < samples.length; i++) {
            samples[i] += amount;
        }
    }

    public void scale(float by) {
        for (int i = 0; i < samples.length; i++) {
            samples[i] *= by;
        }
    }

    public int length() {
        return samples.length;
    }

    /**
     * The index is value times lastIndex, so with 5 samples 0.625 gives 2.5, halfway between
     * samples 2 and 3. The end index wraps to 0, so 1.0 returns the last sample with fraction 0;
     * value must stay within 0 to 1.
     */
    public float interpolate(float value) {
        float index = value * lastIndex;
        int startIndex = (int) index;
        int endIndex = (startIndex + 1 >= samples.length) ? (startIndex + 1 - samples.length) : (startIndex + 1);
        float fraction = index - (float) startIndex;
        float base = samples[startIndex];
        return base + ((samples[endIndex] - base) * fraction);
    }

    public void applyCurve(float min, float zeroLocation) {
        int count = samples.length;
        float[] result = new float[count];
        // Results go into a new array so every lookup reads the untouched table. With 4 samples,
        // min 0.25 and zeroLocation 0.5, the phases read are 0, 0.125, 0.25 and 0.625.
        for (int i = 0; i < count; i++) {
            float index = i / (float) count;
            if (index <= zeroLocation) {
                result[i] = interpolate((index / zeroLocation) * min);
            } else {
                float slopeRemain = 1.0f - zeroLocation;
                result[i] = interpolate(((1.0f - ((1.0f - index) / slopeRemain)) * (1.0f - min)) + min);
            }
        }
        this.samples = result;
    }
}
