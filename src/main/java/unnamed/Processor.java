/*
 * An abstract stage with four operations: create per-stream state from setup data, release it,
 * process one block into per-channel float arrays, and read a result from a bit reader with a
 * codebook. It also holds a shared table of three implementations.
 */
package unnamed;

public abstract class Processor {
    public abstract Object createState(NodeContext vorbis, Bounds vi, Object in);
    
    public abstract void release(Object l);

    public abstract int process(BlockDecoder vb, Object in, float[][]x, int[] nonzero, int ch);

    public abstract Object readResult(CodebookInfo book, BitReader opb);

    /**
     * The array index selects the implementation: 0 is ResidueCodec, 1 is FloorCodec and 2 is
     * ChannelCodec.
     */
    public static Processor IMPLEMENTATIONS[]={
            new ResidueCodec(),
            new FloorCodec(),
            new ChannelCodec()
    };
}
