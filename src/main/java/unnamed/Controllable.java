package unnamed;

/**
 * Exposes a PlayContext through getController.
 */
public interface Controllable {
	public PlayContext getController();
}
