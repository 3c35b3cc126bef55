package unnamed;

/**
 * A step button of the dispatcher row (dispatchers). ControlPanel2 reads no member of it in this commit.
 */
public class Dispatcher {
}
