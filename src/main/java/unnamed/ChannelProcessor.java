/*
 * Base for processors that handle a run of pixels for one indexed channel.
 */
package unnamed;

public abstract class ChannelProcessor {
	public int index;
	public IntTable owner;
	
	public abstract void process(BitReader2 pixelData,
									   int startX, int length, Element coords, int[] srcBuffers);
}
