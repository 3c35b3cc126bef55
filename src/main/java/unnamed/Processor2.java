package unnamed;

import com.jcraft.jogg.Buffer;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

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
    
    public abstract Object convert(Info info, Buffer stream);

    public abstract Object execute(DspState context, Bounds bounds, Object value);

    public abstract void handle(Object value);

}
