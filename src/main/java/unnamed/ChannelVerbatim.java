/*
 * Reads block.count raw samples of bps bits each into the channel state's verbatim array, then
 * copies the same count to the state's output array; wastedBits goes only to the superclass.
 */
package unnamed;

public class ChannelVerbatim extends ItemCount {
	public int[] verbatimSamples;

	public ChannelVerbatim(BitReader2 biReader, Element block, ChannelState channelState, int bps, int wastedBits) {
		super(block, wastedBits);
		this.verbatimSamples = channelState.getVerbatimSamples();
		int i;
		for (i = 0; i < block.count; ++i) {
			this.verbatimSamples[i] = biReader.readBits(bps);
		}
		System.arraycopy(this.verbatimSamples, 0, channelState.getOutput(), 0, block.count);
	}

	@Override
	public String toString() {
		return "ChannelVerbatim: WastedBits=" + count;
	}
}
