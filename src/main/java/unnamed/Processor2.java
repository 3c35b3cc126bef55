package unnamed;

/**
 * Base type for processors; the registered implementations are listed in {@link #implementations}.
 */
public abstract class Processor2 {

    /**
     * Each implementation is one instance, created when the class loads and shared by all callers.
     */
    public static Processor2[] implementations = {
	    new NullTextRenderer()
    };
    
    public abstract Object convert(CodebookInfo info, BitReader stream);

    public abstract Object execute(NodeContext context, Bounds bounds, Object value);

    public abstract void handle(Object value);

}
