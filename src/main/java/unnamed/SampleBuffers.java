/*
 * Holds three byte buffers of equal length, which are filled with -128 when constructed and on
 * each call to clearBuffers.
 */
package unnamed;

public class SampleBuffers {

    public byte[] tertiary;
    public byte[] secondary;
    public byte[] primary;

    public SampleBuffers(int coreSamples) {
        primary = new byte[coreSamples];
        secondary = new byte[coreSamples];
        tertiary = new byte[coreSamples];
        clearBuffers();
    }

    public void clearBuffers() {
		// Uses primary's length for all three, so the arrays must stay the same size; replacing
		// one with a shorter array breaks the loop.
		int length = primary.length;
        for (int i = 0; i < length; i++) {
            // -128 is the lowest byte value.
            primary[i] = -128;
            secondary[i] = -128;
            tertiary[i] = -128;
        }
    }
}
