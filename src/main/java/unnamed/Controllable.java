package unnamed;

/**
 * Exposes a StreamCursor through getController.
 */
public interface Controllable {
	public StreamCursor getController();
}
