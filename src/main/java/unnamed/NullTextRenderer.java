package unnamed;

/**
 * Ignores every message and returns an empty string for any input.
 */
public class NullTextRenderer extends Processor2 {
	
	@Override
	public void handle(Object message) {
	}

	@Override
	public Object execute(NodeContext environment, Bounds range, Object character) {
		return "";
	}

	@Override
	public Object convert(CodebookInfo color, BitReader bits) {
		return "";
	}

}
