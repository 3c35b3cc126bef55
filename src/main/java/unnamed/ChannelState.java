/*
 * Allocates two int arrays of the given size once; the getters return those same arrays rather
 * than copies, so callers write into them.
 */
package unnamed;

/**
 * Buffers of one channel while a frame is decoded: the decoded samples and the residual.
 */
public class ChannelState {
    public int[] output;
    public int[] residual;

    public ChannelState(int size) {
        output = new int[size];
        residual = new int[size];
    }

    public int[] getOutput() {
        return output;
    }

    /**
     * The residual array is what this getter returns.
     */
    public int[] getVerbatimSamples() {
        return residual;
    }
}
