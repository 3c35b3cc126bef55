/*
 * A Processor2 that ignores messages and returns an empty string from both execute and convert,
 * whatever the inputs.
 */
package unnamed;

import com.jcraft.jogg.Buffer;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

public class NullTextRenderer extends Processor2 {
	
	@Override
	public void handle(Object message) {
	}

	@Override
	public Object execute(DspState environment, Bounds range, Object character) {
		return "";
	}

	@Override
	public Object convert(Info color, Buffer bits) {
		return "";
	}

}
