/*
 * Residue decoder that returns 0 without decoding when there are no channels or every nonZero
 * entry is 0; otherwise it defers to ResidueCodec.decodeSingle.
 */
package unnamed;

public class SkipDecoder extends ResidueCodec {
    public SkipDecoder() {
    }

    @Override
    public int decode(BlockDecoder blockDecoder, Object object, float[][] data, int[] nonZero, int channels) {
        int channel;
        for (channel = 0; channel < channels && nonZero[channel] == 0; ++channel) {
        }
        if (channel == channels) {
            return 0;
        }
        return ResidueCodec.decodeSingle(blockDecoder, object, data, channels);
    }
}
