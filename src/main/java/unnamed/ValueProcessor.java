/*
 * Declares the abstract value-processor operations (state creation and setting, sample processing,
 * node processing and finishing) and exposes a public static array holding a FirstProcessor at
 * index 0 and a SecondProcessor at index 1.
 */
package unnamed;

/**
 * Common base of the value processors; {@link #processors} holds one instance
 * of each implementation.
 */
public abstract class ValueProcessor {

    public abstract void setState(Object state);

    public abstract Object createState(BlockDecoder decoder, Object state, Object width);

    public abstract int processSamples(BlockDecoder decoder, Object state,
                                       Object processor, float[] samples);

    public abstract Object processNode(NodeContext codebookInfo, Bounds bounds,
                                       Object v);

    public abstract Object finishNode(CodebookInfo codebook, BitReader in);

    public static ValueProcessor[] processors = {
        new FirstProcessor(),
        new SecondProcessor(),
    };

}
